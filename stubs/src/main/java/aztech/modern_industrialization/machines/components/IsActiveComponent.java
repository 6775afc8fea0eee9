// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.IsActiveComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.machines.IComponent;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public final class IsActiveComponent implements IComponent {
    public boolean isActive;

    public void updateActive(boolean active, MachineBlockEntity machine) {
        if (active != isActive) {
            isActive = active;
            machine.setChanged();
            machine.sync(false);
        }
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putBoolean("isActive", isActive);
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        isActive = tag.getBoolean("isActive");
    }
}
