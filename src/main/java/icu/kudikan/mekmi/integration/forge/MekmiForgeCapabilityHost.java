/*
 * Lets an object expose item, fluid, energy and gas handlers for a side, where a null side is
 * passed through unchanged. Each default returns null, meaning the capability is absent, so an
 * implementer overrides only the kinds it offers.
 */
package icu.kudikan.mekmi.integration.forge;

import mekanism.api.chemical.gas.IGasHandler;

import net.minecraft.core.Direction;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public interface MekmiForgeCapabilityHost {
	@Nullable
	default IItemHandler itemHandler(@Nullable Direction side) {
		return null;
	}

	@Nullable
	default IFluidHandler fluidHandler(@Nullable Direction side) {
		return null;
	}

	@Nullable
	default IEnergyStorage energyHandler(@Nullable Direction side) {
		return null;
	}

	@Nullable
	default IGasHandler gasHandler(@Nullable Direction side) {
		return null;
	}
}
