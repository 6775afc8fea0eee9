// Stand-in for Modern Industrialization (aztech.modern_industrialization.util.ItemStackHelper): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.util;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;

public final class ItemStackHelper {
    private ItemStackHelper() {
    }

    /** True if the stack holds a burnable item; unless simulating, one item is used up. */
    public static boolean consumeFuel(ConfigurableItemStack stack, boolean simulate) {
        if (stack.isEmpty() || stack.getVariant().toStack(1).getBurnTime(null) <= 0) {
            return false;
        }
        if (!simulate) {
            stack.decrement(1);
        }
        return true;
    }
}
