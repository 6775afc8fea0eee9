/*
 * Saves and restores up to two chemical tanks as part of a machine's server-side state. The first
 * tank is stored under the input key and the second under the output key, and reading fills the
 * same slots back in. Any tanks after the second are neither written nor read.
 */
package icu.kudikan.mekmi.machines.components;

import aztech.modern_industrialization.machines.MachineComponent;

import java.util.List;

import mekanism.api.chemical.IChemicalTank;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

public final class ChemicalMachineComponent implements MachineComponent.ServerOnly {
    private final List<? extends IChemicalTank> tanks;

    public ChemicalMachineComponent(List<? extends IChemicalTank> tanks) {
        // The list is copied when the component is built, so adding or removing entries in the
        // caller's list later does not change which tanks are saved.
        this.tanks = List.copyOf(tanks);
    }

    public List<? extends IChemicalTank> tanks() {
        return tanks;
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        // Each key is written only if its tank exists, so a component with zero or one tank writes
        // fewer entries.
        if (tanks.size() > 0) {
            tag.put("chemicalInput", tanks.get(0).serializeNBT(registries));
        }
        if (tanks.size() > 1) {
            tag.put("chemicalOutput", tanks.get(1).serializeNBT(registries));
        }
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        // If the entry is missing or is not a compound, the tank keeps its current contents.
        if (tanks.size() > 0 && tag.contains("chemicalInput", Tag.TAG_COMPOUND)) {
            tanks.get(0).deserializeNBT(registries, tag.getCompound("chemicalInput"));
        }
        if (tanks.size() > 1 && tag.contains("chemicalOutput", Tag.TAG_COMPOUND)) {
            tanks.get(1).deserializeNBT(registries, tag.getCompound("chemicalOutput"));
        }
    }
}
