// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.ConfigurableItemStack): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class ConfigurableItemStack extends AbstractConfigurableStack<Item, ItemVariant> {
    public ConfigurableItemStack() {
    }

    public ConfigurableItemStack(ConfigurableItemStack other) {
        super(other);
    }

    public ConfigurableItemStack(CompoundTag tag, HolderLookup.Provider registries) {
        super(tag, registries);
    }

    public static ConfigurableItemStack standardInputSlot() {
        ConfigurableItemStack stack = new ConfigurableItemStack();
        stack.playerInsert = true;
        stack.pipesInsert = true;
        return stack;
    }

    public static ConfigurableItemStack standardOutputSlot() {
        ConfigurableItemStack stack = new ConfigurableItemStack();
        stack.pipesExtract = true;
        stack.playerLockable = false;
        return stack;
    }

    public static List<ConfigurableItemStack> copyList(List<ConfigurableItemStack> list) {
        List<ConfigurableItemStack> copy = new ArrayList<>(list.size());
        for (ConfigurableItemStack stack : list) {
            copy.add(new ConfigurableItemStack(stack));
        }
        return copy;
    }

    @Override
    protected ItemVariant blankKey() {
        return ItemVariant.blank();
    }

    @Override
    protected ItemVariant readKey(CompoundTag tag) {
        return ItemVariant.fromNbt(tag);
    }

    @Override
    protected Item lockedFromId(ResourceLocation id) {
        return BuiltInRegistries.ITEM.get(id);
    }

    @Override
    protected ResourceLocation lockedToId(Item instance) {
        return BuiltInRegistries.ITEM.getKey(instance);
    }

    public long getCapacity() {
        return getTotalCapacityFor(key.getItem());
    }

    public long getRemainingCapacityFor(ItemVariant variant) {
        return getTotalCapacityFor(variant.getItem()) - getAmount();
    }

    public long getTotalCapacityFor(Item item) {
        return item == null || item == Items.AIR ? 64 : item.getDefaultMaxStackSize();
    }

    /** True if the stack may go into this slot: same resource (or empty) and allowed by the lock. */
    public boolean isValid(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        return (key.isBlank() || key.matches(stack)) && isResourceAllowedByLock(stack.getItem());
    }

    public ItemStack toStack() {
        return key.toStack((int) Math.min(Integer.MAX_VALUE, getAmount()));
    }

    @Override
    public CompoundTag toNbt(HolderLookup.Provider registries) {
        return super.toNbt(registries);
    }

    public class ConfigurableItemSlot extends Slot {
        private final Runnable markDirty;
        private final Predicate<ItemStack> insertionChecker;

        public ConfigurableItemSlot(Runnable markDirty, int x, int y, Predicate<ItemStack> insertionChecker) {
            super(new SimpleContainer(1), 0, x, y);
            this.markDirty = markDirty;
            this.insertionChecker = insertionChecker;
        }

        public ConfigurableItemStack getConfStack() {
            return ConfigurableItemStack.this;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return playerInsert && isValid(stack) && insertionChecker.test(stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return playerExtract;
        }

        @Override
        public int getMaxStackSize() {
            return (int) Math.min(Integer.MAX_VALUE, getCapacity());
        }

        @Override
        public ItemStack getItem() {
            return toStack();
        }

        @Override
        public void set(ItemStack stack) {
            if (stack.isEmpty()) {
                empty();
            } else {
                key = ItemVariant.of(stack);
                setAmount(stack.getCount());
            }
            markDirty.run();
        }

        @Override
        public ItemStack remove(int count) {
            long taken = Math.min(count, getAmount());
            ItemStack result = key.toStack((int) taken);
            decrement(taken);
            markDirty.run();
            return result;
        }

        @Override
        public void setChanged() {
            markDirty.run();
        }
    }
}
