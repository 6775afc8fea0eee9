// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.MachineMenuCommon): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.ConfigurableScreenHandler;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.inventory.SlotGroup;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;

/** Slots shared by both halves of a machine menu: player inventory, then item and fluid stacks. */
public abstract class MachineMenuCommon extends ConfigurableScreenHandler implements GuiComponent.MenuFacade {
    public final MachineGuiParameters guiParams;

    protected MachineMenuCommon(MenuType<?> type, int syncId, Inventory playerInventory, MIInventory inventory,
            MachineGuiParameters guiParams, Runnable markDirty) {
        super(type, syncId, playerInventory, inventory);
        this.guiParams = guiParams;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(playerInventory, column + row * 9 + 9, guiParams.playerInventoryX + column * 18,
                        guiParams.playerInventoryY + row * 18), SlotGroup.PLAYER_INVENTORY);
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, guiParams.playerInventoryX + column * 18, guiParams.playerInventoryY + 58),
                    SlotGroup.PLAYER_HOTBAR);
        }
        for (int i = 0; i < inventory.getItemStacks().size(); i++) {
            ConfigurableItemStack stack = inventory.getItemStacks().get(i);
            addSlot(stack.new ConfigurableItemSlot(markDirty, inventory.itemPositions.getX(i), inventory.itemPositions.getY(i),
                    s -> true), SlotGroup.CONFIGURABLE_STACKS);
        }
        for (int i = 0; i < inventory.getFluidStacks().size(); i++) {
            ConfigurableFluidStack stack = inventory.getFluidStacks().get(i);
            addSlot(stack.new ConfigurableFluidSlot(markDirty, inventory.fluidPositions.getX(i), inventory.fluidPositions.getY(i)),
                    SlotGroup.CONFIGURABLE_STACKS);
        }
    }

    @Override
    public void addSlotToMenu(Slot slot, SlotGroup group) {
        addSlot(slot, group);
    }

    @Override
    public MachineGuiParameters getGuiParams() {
        return guiParams;
    }
}
