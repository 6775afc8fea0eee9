// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.MIItemStorage): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Pipe-side access to a list of item stacks. */
public final class MIItemStorage {
    private final List<ConfigurableItemStack> stacks;
    public final ItemHandler itemHandler = new ItemHandler();

    public MIItemStorage(List<ConfigurableItemStack> stacks) {
        this.stacks = stacks;
    }

    public class ItemHandler implements IItemHandler {
        @Override
        public int getSlots() {
            return stacks.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return stacks.get(slot).toStack();
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            ConfigurableItemStack target = stacks.get(slot);
            if (stack.isEmpty() || !target.canPipesInsert() || !target.isValid(stack)) {
                return stack;
            }
            ItemVariant variant = ItemVariant.of(stack);
            long inserted = Math.max(0, Math.min(stack.getCount(), target.getRemainingCapacityFor(variant)));
            if (inserted == 0) {
                return stack;
            }
            if (!simulate) {
                if (target.isResourceBlank()) {
                    target.setKey(variant);
                }
                target.increment(inserted);
            }
            return stack.copyWithCount(stack.getCount() - (int) inserted);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ConfigurableItemStack source = stacks.get(slot);
            if (amount <= 0 || !source.canPipesExtract() || source.isEmpty()) {
                return ItemStack.EMPTY;
            }
            long extracted = Math.min(amount, source.getAmount());
            ItemStack result = source.getVariant().toStack((int) extracted);
            if (!simulate) {
                source.decrement(extracted);
            }
            return result;
        }

        @Override
        public int getSlotLimit(int slot) {
            return (int) stacks.get(slot).getCapacity();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return stacks.get(slot).isValid(stack);
        }
    }
}
