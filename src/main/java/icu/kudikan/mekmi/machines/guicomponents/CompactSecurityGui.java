/*
 * Sends a machine's private-access flag and owner id to the client as a GUI component. Each public
 * constructor adapts one machine type into two suppliers: a flag reader and an owner reader.
 * extractData calls both on each snapshot, and TYPE's composite codec writes the boolean and then
 * an optional UUID. No parameters are needed, so the parameter codec carries only Unit.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.blockentities.CompactDistillationTowerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactHeatExchangerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactImplosionCompressorBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;

import java.util.Optional;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

public final class CompactSecurityGui
        implements GuiComponentServer<Unit, CompactSecurityGui.Data> {
    public static final GuiComponentServer.Type<Unit, Data> TYPE =
            new GuiComponentServer.Type<>(
                    ResourceLocation.fromNamespaceAndPath("mekmi", "compact_security"),
                    StreamCodec.unit(Unit.INSTANCE),
                    StreamCodec.composite(
                            ByteBufCodecs.BOOL,
                            Data::isPrivate,
                            ByteBufCodecs.optional(UUIDUtil.STREAM_CODEC),
                            Data::owner,
                            Data::new));

    /**
     * Read on each extractData call, so the sent flag tracks the machine's current setting.
     */
    private final BooleanSupplier privateAccess;
    /**
     * May yield null. extractData turns that into an empty Optional.
     */
    private final Supplier<UUID> owner;

    public CompactSecurityGui(CompactElectricBlastFurnaceBlockEntity machine) {
        // The lambda reads placedBy.placerId when it is called, not at construction, so a placer
        // set later is still picked up. The four constructors below follow the same pattern.
        this(machine::isPrivate, () -> machine.placedBy.placerId);
    }

    public CompactSecurityGui(CompactDistillationTowerBlockEntity machine) {
        this(machine::isPrivate, () -> machine.placedBy.placerId);
    }

    public CompactSecurityGui(CompactVacuumFreezerBlockEntity machine) {
        this(machine::isPrivate, () -> machine.placedBy.placerId);
    }

    public CompactSecurityGui(CompactImplosionCompressorBlockEntity machine) {
        this(machine::isPrivate, () -> machine.placedBy.placerId);
    }

    public CompactSecurityGui(CompactHeatExchangerBlockEntity machine) {
        this(machine::isPrivate, () -> machine.placedBy.placerId);
    }

    public CompactSecurityGui(CompactMekanismMenuMachine machine) {
        // Uses the machine's own menuOwnerId method rather than a placedBy field.
        this(machine::isPrivate, machine::menuOwnerId);
    }

    private CompactSecurityGui(BooleanSupplier privateAccess, Supplier<UUID> owner) {
        this.privateAccess = privateAccess;
        this.owner = owner;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        // ofNullable maps a null owner to Optional.empty(), which the optional codec can encode.
        return new Data(privateAccess.getAsBoolean(), Optional.ofNullable(owner.get()));
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    public record Data(boolean isPrivate, Optional<UUID> owner) {
        /**
         * Convenience form for a snapshot with no owner.
         */
        public Data(boolean isPrivate) {
            this(isPrivate, Optional.empty());
        }
    }
}
