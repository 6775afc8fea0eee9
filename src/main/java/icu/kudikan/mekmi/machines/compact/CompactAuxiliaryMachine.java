/*
 * Machines with template and tool inventories implement this interface and supply both inventories
 * and a change callback. The default click handler moves single items between the player's cursor
 * or inventory and an auxiliary slot. It then calls auxiliaryInventoryChanged and broadcasts the
 * full menu state. By default only the template store is enabled.
 */
package icu.kudikan.mekmi.machines.compact;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface CompactAuxiliaryMachine {
    CompactAuxiliaryInventory templateInventory();
    CompactAuxiliaryInventory toolInventory();

    default boolean hasTemplateWarehouse() { return true; }
    default boolean hasToolWarehouse() { return false; }

    void auxiliaryInventoryChanged();

    default void clickAuxiliarySlot(Player player, boolean toolWarehouse, int slot) {
        var inventory = toolWarehouse ? toolInventory() : templateInventory();
        // Out-of-range slots and a null inventory are ignored silently, with no callback or sync.
        if (inventory == null || slot < 0 || slot >= CompactAuxiliaryInventory.SLOT_COUNT) {
            return;
        }
        var carried = player.containerMenu.getCarried();
        var installed = inventory.getItem(slot);
        if (carried.isEmpty()) {
            if (!installed.isEmpty()) {
                // The installed item goes back to the player's main inventory if it fits,
                // otherwise onto the cursor, and then the slot is cleared.
                if (!returnToPlayer(player, installed)) {
                    player.containerMenu.setCarried(installed.copy());
                }
                inventory.setStack(slot, ItemStack.EMPTY);
            } else {
                // Clicking an empty slot with an empty cursor pulls the first acceptable item from
                // the player's container.
                var taken = takeFromPlayer(player, inventory);
                if (taken.isEmpty()) return;
                inventory.setStack(slot, taken);
            }
        } else {
            // Swapping into an occupied slot needs a cursor of exactly one item, so the displaced
            // item can take its place on the cursor without loss.
            if (!inventory.accepts(carried) || (!installed.isEmpty() && carried.getCount() != 1)) return;
            inventory.setStack(slot, carried.copyWithCount(1));
            if (installed.isEmpty()) {
                // Installing into an empty slot uses up one item from the carried stack.
                carried.shrink(1);
                player.containerMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            } else {
                player.containerMenu.setCarried(installed.copy());
            }
        }
        auxiliaryInventoryChanged();
        player.containerMenu.broadcastFullState();
    }

    private static ItemStack takeFromPlayer(Player player, CompactAuxiliaryInventory inventory) {
        var inv = player.getInventory();
        // This scans every slot of the player's container, while returnToPlayer scans only the
        // main items list.
        for (var index = 0; index < inv.getContainerSize(); index++) {
            var candidate = inv.getItem(index);
            if (inventory.accepts(candidate)) {
                var result = candidate.copyWithCount(1);
                candidate.shrink(1);
                inv.setItem(index, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
                return result;
            }
        }
        return ItemStack.EMPTY;
    }

    private static boolean returnToPlayer(Player player, ItemStack stack) {
        var inv = player.getInventory();
        for (var index = 0; index < inv.items.size(); index++) {
            var existing = inv.getItem(index);
            if (existing.isEmpty()) {
                inv.setItem(index, stack.copy());
                return true;
            }
            // Merges only when the whole stack fits; the first empty or fitting slot in index
            // order takes it.
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() + stack.getCount() <= existing.getMaxStackSize()) {
                existing.grow(stack.getCount());
                return true;
            }
        }
        return false;
    }
}
