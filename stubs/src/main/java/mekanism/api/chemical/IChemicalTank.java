// Stand-in for Mekanism (mekanism.api.chemical.IChemicalTank): only what mekmi calls; written from mekmi's callers.
package mekanism.api.chemical;

import mekanism.api.Action;
import mekanism.api.AutomationType;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface IChemicalTank {
    ChemicalStack getStack();

    void setStack(ChemicalStack stack);

    long getCapacity();

    boolean isValid(ChemicalStack stack);

    /** Returns the remainder that did not fit. */
    ChemicalStack insert(ChemicalStack stack, Action action, AutomationType automationType);

    ChemicalStack extract(long amount, Action action, AutomationType automationType);

    CompoundTag serializeNBT(HolderLookup.Provider provider);

    void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag);

    default long getStored() {
        return getStack().getAmount();
    }

    default long getNeeded() {
        return Math.max(0L, getCapacity() - getStored());
    }
}
