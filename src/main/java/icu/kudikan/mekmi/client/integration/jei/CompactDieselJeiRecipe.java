/*
 * Immutable description of one diesel fuel entry in JEI: which generator type and variant burn the
 * fluid, the compression ratio, the fuel fluid and its EU per mB. Output energy is computed on
 * demand by the variant, and id() builds a resource location from every field except the energy
 * value.
 */
package icu.kudikan.mekmi.client.integration.jei;

import aztech.modern_industrialization.api.datamaps.FluidFuel;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;

import java.math.BigInteger;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public record CompactDieselJeiRecipe(CompactSteamMachineType machineType, CompactSteamVariant variant, MekCompressionRatio compressionRatio, Fluid fuel, int fuelEuPerMb) {
    public long outputEuPerTick() {
        return this.variant.outputEu(this.machineType, this.compressionRatio);
    }

    public BigInteger outputEuPerTickBig() {
        return this.variant.outputEuBig(this.machineType, this.compressionRatio);
    }

    public ResourceLocation id() {
        // An empty variant id maps to "compact", so the path never gets an empty segment.
        String v = this.variant.id().isEmpty() ? "compact" : this.variant.id();
        ResourceLocation fluidId = BuiltInRegistries.FLUID.getKey(this.fuel);
        // An unregistered fluid gives "unknown"; otherwise ':' becomes '_' because it is not
        // allowed in a path, so minecraft:lava becomes minecraft_lava.
        String fluidPath = fluidId == null ? "unknown" : fluidId.toString().replace(':', '_');
        return ResourceLocation.fromNamespaceAndPath("mekmi", "jei/compact_diesel_fuel/" + this.machineType.baseRegistryId() + "/" + v + "/" + this.compressionRatio.suffix() + "/" + fluidPath);
    }

    public static int fuelEuPerMb(Fluid fluid) {
        // Reads EU per mB from Modern Industrialization's fluid fuel data; callers treat any value
        // above zero as a burnable fuel.
        return FluidFuel.getEu(fluid);
    }
}
