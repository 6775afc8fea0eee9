/*
 * Immutable description of one compact nuclear reactor entry in JEI: variant, compression ratio,
 * fuel variant, and the coolant and steam fluids. The item stacks, parallel count and output
 * energy are derived on demand. They come from the fuel variant and from the variant's
 * calculations for the NUCLEAR_REACTOR type. id() names the entry by variant, ratio, fuel and
 * coolant.
 */
package icu.kudikan.mekmi.client.integration.jei;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.nuclear.NuclearFuelVariant;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public record CompactNuclearJeiRecipe(
    CompactSteamVariant variant,
    MekCompressionRatio compressionRatio,
    NuclearFuelVariant fuelVariant,
    Fluid coolant,
    Fluid steam
) {
    public ItemStack fuel() {
        return this.fuelVariant.fuelStack();
    }

    public ItemStack depletedFuel() {
        // The count of the stack returned by depletedStack() is changed in place to the fuel
        // variant's size, so the output slot shows size() items.
        ItemStack stack = this.fuelVariant.depletedStack();
        stack.setCount(this.fuelVariant.size());
        return stack;
    }

    public BigInteger parallel() {
        // ParallelNumbers converts the variant's processing multiplier for this ratio into a
        // BigInteger for display.
        return ParallelNumbers.toBigInteger(this.variant.processingMultiplier(this.compressionRatio));
    }

    public long outputEuPerTick() {
        // The machine type is always NUCLEAR_REACTOR, so only the variant and the compression
        // ratio change the output.
        return this.variant.outputEu(CompactSteamMachineType.NUCLEAR_REACTOR, this.compressionRatio);
    }

    public BigInteger outputEuPerTickBig() {
        return this.variant.outputEuBig(CompactSteamMachineType.NUCLEAR_REACTOR, this.compressionRatio);
    }

    public ResourceLocation id() {
        // An empty variant id maps to "compact", so the path never gets an empty segment.
        String v = this.variant.id().isEmpty() ? "compact" : this.variant.id();
        ResourceLocation fluidId = BuiltInRegistries.FLUID.getKey(this.coolant);
        // An unregistered coolant gives "unknown"; otherwise ':' becomes '_' so the id fits in a
        // resource path.
        String fluidPath = fluidId == null ? "unknown" : fluidId.toString().replace(':', '_');
        // Only the path part of the fuel id is used, and the steam fluid is left out of the id.
        return ResourceLocation.fromNamespaceAndPath("mekmi", "jei/compact_nuclear_reactor/" + v + "/" + this.compressionRatio.suffix() + "/" + this.fuelVariant.fuelId().getPath() + "/" + fluidPath);
    }
}
