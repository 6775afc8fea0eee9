// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.MachineInventoryComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.IComponent;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A crafting machine's inventory: inputs first, then outputs, for items and for fluids. */
public final class MachineInventoryComponent implements CrafterComponent.Inventory, IComponent {
    private final int itemInputCount;
    private final int itemOutputCount;
    private final int fluidInputCount;
    private final int fluidOutputCount;
    public final MIInventory inventory;

    public MachineInventoryComponent(List<ConfigurableItemStack> itemInputs, List<ConfigurableItemStack> itemOutputs,
            List<ConfigurableFluidStack> fluidInputs, List<ConfigurableFluidStack> fluidOutputs,
            SlotPositions itemPositions, SlotPositions fluidPositions) {
        this.itemInputCount = itemInputs.size();
        this.itemOutputCount = itemOutputs.size();
        this.fluidInputCount = fluidInputs.size();
        this.fluidOutputCount = fluidOutputs.size();
        List<ConfigurableItemStack> items = new ArrayList<>(itemInputs);
        items.addAll(itemOutputs);
        List<ConfigurableFluidStack> fluids = new ArrayList<>(fluidInputs);
        fluids.addAll(fluidOutputs);
        this.inventory = new MIInventory(items, fluids, itemPositions, fluidPositions);
    }

    @Override
    public List<ConfigurableItemStack> getItemInputs() {
        return inventory.getItemStacks().subList(0, itemInputCount);
    }

    @Override
    public List<ConfigurableItemStack> getItemOutputs() {
        return inventory.getItemStacks().subList(itemInputCount, itemInputCount + itemOutputCount);
    }

    @Override
    public List<ConfigurableFluidStack> getFluidInputs() {
        return inventory.getFluidStacks().subList(0, fluidInputCount);
    }

    @Override
    public List<ConfigurableFluidStack> getFluidOutputs() {
        return inventory.getFluidStacks().subList(fluidInputCount, fluidInputCount + fluidOutputCount);
    }

    /** Changes whenever a stored resource or amount changes. */
    public int hash() {
        int hash = 1;
        for (ConfigurableItemStack stack : inventory.getItemStacks()) {
            hash = 31 * hash + stack.getVariant().hashCode();
            hash = 31 * hash + Long.hashCode(stack.getAmount());
        }
        for (ConfigurableFluidStack stack : inventory.getFluidStacks()) {
            hash = 31 * hash + stack.getVariant().hashCode();
            hash = 31 * hash + Long.hashCode(stack.getAmount());
        }
        return hash;
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        inventory.writeNbt(tag, registries);
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        inventory.readNbt(tag, registries, isUpgradingMachine);
    }

    /** The inventory reaches the client with the menu, not with block updates. */
    @Override
    public void writeClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
    }

    @Override
    public void readClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
    }
}
