/*
 * Bridges a compression-upgrade machine to the menu and the client. It syncs the upgrade's ratio,
 * target, kit counts and progress each time extractData runs. It also adds one input slot backed
 * by the machine's upgrade inventory. The slot reads the live input stack and writes through
 * setCompressionUpgradeInput, so the machine sees every change the player makes. Data travels as
 * four VarLongs and then a VarInt, and decode must read them in that same order.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionUpgradeInventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

public final class CompactCompressionGui implements GuiComponentServer<Unit, CompactCompressionGui.Data> {
    /**
     * targetVariant is the ordinal of the chosen target enum, or -1 when none is set;
     * progressScaled is the scaled value the upgrade inventory reports.
     */
    public record Data(long currentRatio, long targetVariant, long kitsConsumed, long kitsRequired, int progressScaled) {}

    public static final int INPUT_X = 246;
    public static final int INPUT_Y = 16;
    public static final Type<Unit, Data> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_compression"), StreamCodec.unit(Unit.INSTANCE),
        new StreamCodec<RegistryFriendlyByteBuf, Data>() {
            @Override
            public Data decode(RegistryFriendlyByteBuf buffer) {
                // Java evaluates constructor arguments left to right, so these reads follow the
                // encode order field for field.
                return new Data(buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readVarLong(), buffer.readVarInt());
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Data data) {
                buffer.writeVarLong(data.currentRatio());
                buffer.writeVarLong(data.targetVariant());
                buffer.writeVarLong(data.kitsConsumed());
                buffer.writeVarLong(data.kitsRequired());
                buffer.writeVarInt(data.progressScaled());
            }
        });

    private final CompactCompressionMachine machine;

    public CompactCompressionGui(CompactCompressionMachine machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    @Override
    public Data extractData() {
        CompactCompressionUpgradeInventory<? extends Enum<?>> compression = machine.compressionUpgrades();
        // The inventory's enum type is unknown here, so only the ordinal is sent; a null target
        // maps to -1, which cannot collide with a real ordinal because ordinals start at 0.
        return new Data(compression.ratio().value(), compression.target() == null ? -1L : compression.target().ordinal(), compression.kitsConsumed(),
            compression.kitsRequired(), compression.progressScaled());
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        // Reads and writes of this slot are redirected by getRealStack and setRealStack below to
        // the machine's compression upgrade inventory.
        menu.addSlotToMenu(new HackySlot(INPUT_X, INPUT_Y) {
            @Override
            protected ItemStack getRealStack() {
                return machine.compressionUpgrades().input();
            }

            @Override
            protected void setRealStack(ItemStack stack) {
                machine.setCompressionUpgradeInput(stack);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                // Whether a stack may go in is decided by the upgrade inventory's own accepts
                // check.
                return machine.compressionUpgrades().accepts(stack);
            }
        }, SlotGroup.OVERDRIVE_MODULE);
    }
}
