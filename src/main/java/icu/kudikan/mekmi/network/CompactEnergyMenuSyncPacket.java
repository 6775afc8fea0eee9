/*
 * Carries an exact energy snapshot to the compact vacuum freezer menu on the client. The factory
 * of packs seven BigNumber values and one AbsoluteInteger into a CompoundTag under fixed keys. The
 * codec sends the menu id as a VarInt followed by that tag. On receipt, the handler ignores server
 * players. It applies the tag only when the client's open menu is a CompactVacuumFreezerMenu with
 * the same container id, so a snapshot for a menu that has since closed is discarded.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

public record CompactEnergyMenuSyncPacket(int menuId, CompoundTag state) implements CustomPacketPayload {
    /**
     * These key strings are the only link between what of writes and whatever reads the tag in
     * applyExactEnergySnapshot. Renaming one here without renaming it on the reading side loses
     * that value.
     */
    private static final String STORED = "stored";
    private static final String CAPACITY = "capacity";
    private static final String USAGE = "usage";
    private static final String GENERATED = "generated";
    private static final String STARTUP_STORED = "startup_stored";
    private static final String STARTUP_CAPACITY = "startup_capacity";
    private static final String MAX_OUTPUT = "max_output";
    private static final String PARALLEL = "parallel";
    public static final Type<CompactEnergyMenuSyncPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_energy_menu_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CompactEnergyMenuSyncPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CompactEnergyMenuSyncPacket::menuId,
                    ByteBufCodecs.TRUSTED_COMPOUND_TAG, CompactEnergyMenuSyncPacket::state,
                    CompactEnergyMenuSyncPacket::new);

    /**
     * A null state throws NullPointerException with the message "state". Every packet, whether
     * built by of or by the decoder, therefore holds a tag.
     */
    public CompactEnergyMenuSyncPacket {
        state = Objects.requireNonNull(state, "state");
    }

    /**
     * Each BigNumber is written with toNBT and parallel with toTag. Every argument is
     * dereferenced, so none may be null.
     */
    public static CompactEnergyMenuSyncPacket of(
            int menuId, BigNumber stored, BigNumber capacity, BigNumber usage, BigNumber generated,
            BigNumber startupStored, BigNumber startupCapacity, BigNumber maxOutput,
            AbsoluteInteger parallel) {
        CompoundTag state = new CompoundTag();
        state.put(STORED, stored.toNBT());
        state.put(CAPACITY, capacity.toNBT());
        state.put(USAGE, usage.toNBT());
        state.put(GENERATED, generated.toNBT());
        state.put(STARTUP_STORED, startupStored.toNBT());
        state.put(STARTUP_CAPACITY, startupCapacity.toNBT());
        state.put(MAX_OUTPUT, maxOutput.toNBT());
        state.put(PARALLEL, parallel.toTag());
        return new CompactEnergyMenuSyncPacket(menuId, state);
    }

    @Override public Type<CompactEnergyMenuSyncPacket> type() { return TYPE; }

    public static void handle(CompactEnergyMenuSyncPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The snapshot is only applied client-side. A ServerPlayer here means the handler is
            // running on the server, and it returns without touching any menu.
            if (context.player() instanceof ServerPlayer) return;
            var menu = context.player().containerMenu;
            // The instanceof and id checks together keep a late snapshot from being applied to a
            // different menu that reuses the screen.
            if (menu instanceof CompactVacuumFreezerMenu vacuum && vacuum.containerId == packet.menuId()) vacuum.applyExactEnergySnapshot(packet.state());
        });
    }
}
