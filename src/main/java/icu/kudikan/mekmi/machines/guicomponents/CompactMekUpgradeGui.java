/*
 * Connects a machine's Mekanism upgrade inventory to the menu and the client. extractData
 * snapshots the installed counts of eight upgrade kinds, the install tick counter, and copies of
 * the input and output stacks into Data. The codec sends nine VarInts and then two optional
 * stacks, in the order decode reads them back. setupMenu adds an input slot that takes whatever
 * the upgrade inventory accepts, and an output slot players can only take from. Both slots go
 * through the machine's setters.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;

import mekanism.api.Upgrade;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

public final class CompactMekUpgradeGui implements GuiComponentServer<Unit, CompactMekUpgradeGui.Data> {
    public record Data(int speed, int energy, int muffling, int anchor, int stack, int creative, int overclock, int losslessOverclock, int progress,
        ItemStack input, ItemStack output) {
        /**
         * Maps an upgrade, by its serialized name, to the synced count; only the six names listed
         * resolve, and any other name returns 0.
         */
        public int installed(Upgrade upgrade) {
            return switch (upgrade.getSerializedName()) {
                case "speed" -> speed;
                case "energy" -> energy;
                case "muffling" -> muffling;
                case "anchor" -> anchor;
                case "stack" -> stack;
                case "creative" -> creative;
                default -> 0;
            };
        }
    }

    public static final int INPUT_X = 226;
    public static final int INPUT_Y = 16;
    public static final int OUTPUT_X = 226;
    public static final int OUTPUT_Y = 36;

    public static final Type<Unit, Data> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_mek_upgrades"), StreamCodec.unit(Unit.INSTANCE),
        new StreamCodec<RegistryFriendlyByteBuf, Data>() {
            @Override
            public Data decode(RegistryFriendlyByteBuf buffer) {
                // Arguments are evaluated left to right, matching the encode order: nine counters,
                // then input, then output.
                return new Data(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Data data) {
                buffer.writeVarInt(data.speed());
                buffer.writeVarInt(data.energy());
                buffer.writeVarInt(data.muffling());
                buffer.writeVarInt(data.anchor());
                buffer.writeVarInt(data.stack());
                buffer.writeVarInt(data.creative());
                buffer.writeVarInt(data.overclock());
                buffer.writeVarInt(data.losslessOverclock());
                buffer.writeVarInt(data.progress());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, data.input());
                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, data.output());
            }
        });

    private final CompactMekUpgradeMachine machine;

    public CompactMekUpgradeGui(CompactMekUpgradeMachine machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        // Speed and energy are looked up through the Upgrade enum and the rest by name strings,
        // which must match the names mekUpgrades uses; progress carries installTicks. The stacks
        // are copied, so the snapshot does not share ItemStack objects with the live inventory.
        return new Data(machine.mekUpgrades().installed(Upgrade.SPEED), machine.mekUpgrades().installed(Upgrade.ENERGY),
            machine.mekUpgrades().installed("muffling"), machine.mekUpgrades().installed("anchor"), machine.mekUpgrades().installed("stack"),
            machine.mekUpgrades().installed("creative"), machine.mekUpgrades().installed("overclock"),
            machine.mekUpgrades().installed("lossless_overclock"), machine.mekUpgrades().installTicks(), machine.mekUpgrades().input().copy(),
            machine.mekUpgrades().output().copy());
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        // The input slot reads the live stack from the upgrade inventory and writes through
        // setMekUpgradeInput, so the machine handles each change.
        menu.addSlotToMenu(new HackySlot(INPUT_X, INPUT_Y) {
            @Override
            protected ItemStack getRealStack() {
                return machine.mekUpgrades().input();
            }

            @Override
            protected void setRealStack(ItemStack stack) {
                machine.setMekUpgradeInput(stack);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return machine.mekUpgrades().accepts(stack);
            }
        }, SlotGroup.OVERDRIVE_MODULE);
        // The output slot sits 20 pixels below the input. mayPlace returning false stops players
        // from inserting, and any write the slot makes still goes through setMekUpgradeOutput.
        menu.addSlotToMenu(new HackySlot(OUTPUT_X, OUTPUT_Y) {
            @Override
            protected ItemStack getRealStack() {
                return machine.mekUpgrades().output();
            }

            @Override
            protected void setRealStack(ItemStack stack) {
                machine.setMekUpgradeOutput(stack);
            }

            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        }, SlotGroup.OVERDRIVE_MODULE);
    }
}
