// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.Slot): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    public int getContainerSlot() {
        return slot;
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public boolean mayPlace(ItemStack stack) {
        return true;
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public ItemStack safeInsert(ItemStack stack, int max) {
        if (!stack.isEmpty() && mayPlace(stack)) {
            ItemStack current = getItem();
            int count = Math.min(Math.min(max, stack.getCount()), getMaxStackSize(stack) - current.getCount());
            if (count <= 0) {
                return stack;
            }
            if (current.isEmpty()) {
                set(stack.split(count));
            } else if (ItemStack.isSameItemSameComponents(current, stack)) {
                stack.shrink(count);
                current.grow(count);
                set(current);
            }
        }
        return stack;
    }

    /**
     * Lacks Minecraft's allowModification check, which refuses to take less than the whole stack
     * when the slot does not allow modification.
     */
    public ItemStack safeTake(int count, int decrement, Player player) {
        if (!mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(count, decrement));
        if (!taken.isEmpty()) {
            onTake(player, taken);
        }
        return taken;
    }
}
