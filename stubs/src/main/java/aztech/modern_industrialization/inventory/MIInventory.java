// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.MIInventory): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/** A machine's item and fluid stacks with their screen positions. */
public final class MIInventory {
    public static final MIInventory EMPTY = new MIInventory(List.of(), List.of(), SlotPositions.empty(), SlotPositions.empty());

    private final List<ConfigurableItemStack> itemStacks;
    private final List<ConfigurableFluidStack> fluidStacks;
    public final SlotPositions itemPositions;
    public final SlotPositions fluidPositions;
    public final MIItemStorage itemStorage;

    public MIInventory(List<ConfigurableItemStack> itemStacks, List<ConfigurableFluidStack> fluidStacks,
            SlotPositions itemPositions, SlotPositions fluidPositions) {
        this.itemStacks = itemStacks;
        this.fluidStacks = fluidStacks;
        this.itemPositions = itemPositions;
        this.fluidPositions = fluidPositions;
        this.itemStorage = new MIItemStorage(itemStacks);
    }

    public List<ConfigurableItemStack> getItemStacks() {
        return itemStacks;
    }

    public List<ConfigurableFluidStack> getFluidStacks() {
        return fluidStacks;
    }

    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag items = new ListTag();
        for (ConfigurableItemStack stack : itemStacks) {
            items.add(stack.toNbt(registries));
        }
        ListTag fluids = new ListTag();
        for (ConfigurableFluidStack stack : fluidStacks) {
            fluids.add(stack.toNbt(registries));
        }
        tag.put("items", items);
        tag.put("fluids", fluids);
    }

    /** Rebuilds each stored stack from its tag. */
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        ListTag items = tag.getList("items", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(items.size(), itemStacks.size()); i++) {
            itemStacks.set(i, new ConfigurableItemStack(items.getCompound(i), registries));
        }
        ListTag fluids = tag.getList("fluids", Tag.TAG_COMPOUND);
        for (int i = 0; i < Math.min(fluids.size(), fluidStacks.size()); i++) {
            fluidStacks.set(i, new ConfigurableFluidStack(fluids.getCompound(i), registries));
        }
    }
}
