/*
 * Client half of the upgrade GUI component. It adds an input slot and an output slot to the
 * machine menu, both backed by the input and output stacks of the synced Data record. Reads and
 * writes reach that record through the accessor mixin. A write replaces the whole record with a
 * new one in which only the touched stack differs. Only the input slot accepts placed items.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;

import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.mixin.GuiComponentClientAccessor;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

public final class CompactMekUpgradeGuiClient extends GuiComponentClient<Unit, CompactMekUpgradeGui.Data> {
    public CompactMekUpgradeGuiClient(Unit params, CompactMekUpgradeGui.Data data) {
        super(params, data);
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        // Input is added before output, so the two slots keep that order in the menu.
        menu.addSlotToMenu(new UpgradeSlot(this, true, CompactMekUpgradeGui.INPUT_X, CompactMekUpgradeGui.INPUT_Y),
                SlotGroup.OVERDRIVE_MODULE);
        menu.addSlotToMenu(new UpgradeSlot(this, false, CompactMekUpgradeGui.OUTPUT_X, CompactMekUpgradeGui.OUTPUT_Y),
                SlotGroup.OVERDRIVE_MODULE);
    }

    // Reads the synced data through the accessor mixin, falling back to an empty record
    private CompactMekUpgradeGui.Data data() {
        // A new fallback record is built on each call, so setSlot on unset data starts from
        // all-zero values.
        Object raw = ((GuiComponentClientAccessor) (Object) this).mekmi$getData();
        return raw instanceof CompactMekUpgradeGui.Data data
                ? data
                : new CompactMekUpgradeGui.Data(0, 0, 0, 0, 0, 0, 0, 0, 0, ItemStack.EMPTY, ItemStack.EMPTY);
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        return new ClientComponentRenderer() {
            @Override
            public void renderBackground(GuiGraphics graphics, int x, int y) {
            }
        };
    }

    private static final class UpgradeSlot extends HackySlot {
        private final CompactMekUpgradeGuiClient component;
        private final boolean input;

        private UpgradeSlot(CompactMekUpgradeGuiClient component, boolean input, int x, int y) {
            super(x, y);
            this.component = component;
            this.input = input;
        }

        @Override
        protected ItemStack getRealStack() {
            var data = component.data();
            // The input flag picks which of the record's two stacks this slot shows.
            return input ? data.input() : data.output();
        }

        @Override
        protected void setRealStack(ItemStack stack) {
            // Writes go back into the component's record instead of a container.
            component.setSlot(input, stack);
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            // The output slot refuses placement, and the input slot accepts any stack at this
            // level.
            return input;
        }
    }

    private void setSlot(boolean input, ItemStack stack) {
        var old = data();
        // A copy is stored, so later changes to the caller's stack don't alter the record. The
        // other nine values and the untouched stack are carried over from the old record.
        ItemStack copy = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        ((GuiComponentClientAccessor) (Object) this).mekmi$setData(input
                ? new CompactMekUpgradeGui.Data(old.speed(), old.energy(), old.muffling(), old.anchor(), old.stack(), old.creative(), old.overclock(), old.losslessOverclock(), old.progress(), copy, old.output())
                : new CompactMekUpgradeGui.Data(old.speed(), old.energy(), old.muffling(), old.anchor(), old.stack(), old.creative(), old.overclock(), old.losslessOverclock(), old.progress(), old.input(), copy));
    }
}
