// Stand-in for Mekanism (mekanism.common.capabilities.Capabilities): only what mekmi calls; written from mekmi's callers.
package mekanism.common.capabilities;

import mekanism.api.chemical.IChemicalHandler;
import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.resources.ResourceLocation;

/**
 * Two capabilities only; Mekanism's class defines many more.
 */
public final class Capabilities {
    public static final MultiTypeCapability<IStrictEnergyHandler> STRICT_ENERGY =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "strict_energy_handler"), IStrictEnergyHandler.class);
    public static final MultiTypeCapability<IChemicalHandler> CHEMICAL =
            new MultiTypeCapability<>(ResourceLocation.fromNamespaceAndPath("mekanism", "chemical_handler"), IChemicalHandler.class);

    private Capabilities() {
    }
}
