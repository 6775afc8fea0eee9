/*
 * Looks up a fluid's EU fuel value by delegating directly to Modern Industrialization's
 * FluidFuelRegistry.
 */
package icu.kudikan.mekmi.integration.mi;

import aztech.modern_industrialization.api.FluidFuelRegistry;

import net.minecraft.world.level.material.Fluid;

public final class MekmiFluidFuel {
	private MekmiFluidFuel() {
	}

	public static int getEu(Fluid fluid) {
		return FluidFuelRegistry.getEu(fluid);
	}
}
