/*
 * Exposes the compact blast furnace's coil inventory to the machine menu and syncs its contents to
 * the client. extractData snapshots every coil slot into a Data array. TYPE's codec writes those
 * stacks in order and reads back exactly CompactEbfGuiLayout.COIL_SLOTS of them, so the array
 * length must match that constant on both sides. setupMenu registers one menu slot per coil index
 * whose writes and removals go through the machine, so the block entity is told about changes made
 * in the menu.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class CompactCoilGui implements GuiComponentServer<Unit, CompactCoilGui.Data> {
    /**
     * Holds one stack per coil slot, indexed like the coil inventory; encode writes however many
     * entries the array has, but decode always reads COIL_SLOTS entries.
     */
    public record Data(ItemStack[] stacks) {}

    // Off-screen position of the coil slots in the menu.
    public static final int MENU_X = -1000;
    public static final int MENU_Y = -1000;

    /**
     * Params carry nothing (Unit), so only Data is encoded, using the optional-stack codec so
     * empty slots round-trip as empty stacks.
     */
    public static final Type<Unit, Data> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_coil_slot"), StreamCodec.unit(Unit.INSTANCE),
        new StreamCodec<RegistryFriendlyByteBuf, Data>() {
            @Override
            public Data decode(RegistryFriendlyByteBuf buffer) {
                ItemStack[] stacks = new ItemStack[CompactEbfGuiLayout.COIL_SLOTS];
                for (int slot = 0; slot < stacks.length; slot++) {
                    stacks[slot] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                }
                return new Data(stacks);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Data data) {
                for (ItemStack stack : data.stacks()) {
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
                }
            }
        });

    private final CompactElectricBlastFurnaceBlockEntity machine;

    public CompactCoilGui(CompactElectricBlastFurnaceBlockEntity machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        ItemStack[] stacks = new ItemStack[CompactEbfGuiLayout.COIL_SLOTS];
        for (int slot = 0; slot < stacks.length; slot++) {
            stacks[slot] = machine.coilInventory().stack(slot);
        }
        return new Data(stacks);
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        for (int slotIndex = 0; slotIndex < CompactEbfGuiLayout.COIL_SLOTS; slotIndex++) {
            final int coilSlotIndex = slotIndex;
            // Each anonymous slot captures its own coilSlotIndex copy of the loop counter, because
            // an inner class can only capture an effectively final local.
            menu.addSlotToMenu(new Slot(machine.coilInventory(), coilSlotIndex, MENU_X, MENU_Y) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return machine.coilInventory().accepts(stack);
                }

                @Override
                public int getMaxStackSize() {
                    // Coils go one per slot, so the menu never puts more than a single item into
                    // any coil slot.
                    return 1;
                }

                @Override
                public void set(ItemStack stack) {
                    // Writes go through machine.setCoilStack rather than the inherited container
                    // write, leaving storage and its side effects to the block entity.
                    machine.setCoilStack(coilSlotIndex, stack);
                }

                @Override
                public ItemStack remove(int amount) {
                    // Only a removal that actually took items calls coilInventoryChanged; an empty
                    // result, from an empty slot or a zero amount, leaves the machine untouched.
                    ItemStack removed = super.remove(amount);
                    if (!removed.isEmpty()) {
                        machine.coilInventoryChanged();
                    }
                    return removed;
                }

                @Override
                public void setChanged() {
                    // Replaces the default container notification with the machine's own
                    // coil-change hook.
                    machine.coilInventoryChanged();
                }
            }, SlotGroup.OVERDRIVE_MODULE);
        }
    }
}
