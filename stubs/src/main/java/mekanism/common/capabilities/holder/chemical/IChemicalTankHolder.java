// Stand-in for Mekanism (mekanism.common.capabilities.holder.chemical.IChemicalTankHolder): only what mekmi calls; written from mekmi's callers.
package mekanism.common.capabilities.holder.chemical;

import java.util.List;

import mekanism.api.chemical.IChemicalTank;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IChemicalTankHolder {
    List<IChemicalTank> getTanks(@Nullable Direction side);
}
