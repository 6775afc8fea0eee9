/*
 * Immutable description of one turbine entry in JEI, made through the steam or plasma factory
 * rather than the constructor. Each factory takes the variant's long output energy and fixes an
 * energy value per mB of input. It then stores the per-tick input as that output divided by the
 * value, rounded up. The inputKey names the fluid group and ends the id. This lets ordinary and
 * high-pressure steam entries exist for the same variant and ratio.
 */
package icu.kudikan.mekmi.client.integration.jei;

import aztech.modern_industrialization.MIFluids;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;

public record CompactTurbineJeiRecipe(
    CompactSteamMachineType machineType,
    CompactSteamVariant variant,
    MekCompressionRatio compressionRatio,
    String inputKey,
    List<Fluid> inputFluids,
    long inputMbPerTick,
    long outputEuPerTick,
    long euPerMb
) {
    public static CompactTurbineJeiRecipe steam(CompactSteamVariant variant, MekCompressionRatio compressionRatio, boolean highPressure) {
        // High-pressure steam is worth 8 EU per mB and ordinary steam 1 EU per mB. For example,
        // 100 EU/t needs ceil(100/8) = 13 mB/t of high-pressure steam, or 100 mB/t of ordinary
        // steam.
        long euPerMb = highPressure ? 8L : 1L;
        long outputEu = variant.outputEu(CompactSteamMachineType.TURBINE, compressionRatio);
        // Each group lists the heavy-water steam of the same pressure as well, so both fluids
        // share one rate.
        List<Fluid> fluids = highPressure
            ? List.of(MIFluids.HIGH_PRESSURE_STEAM.asFluid(), MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid())
            : List.of(MIFluids.STEAM.asFluid(), MIFluids.HEAVY_WATER_STEAM.asFluid());
        return new CompactTurbineJeiRecipe(
            CompactSteamMachineType.TURBINE,
            variant,
            compressionRatio,
            highPressure ? "high_pressure_steam" : "steam",
            fluids,
            ceilDivide(outputEu, euPerMb),
            outputEu,
            euPerMb
        );
    }

    public static CompactTurbineJeiRecipe plasma(CompactSteamVariant variant, MekCompressionRatio compressionRatio) {
        long outputEu = variant.outputEu(CompactSteamMachineType.PLASMA_TURBINE, compressionRatio);
        // Helium plasma is worth 100,000 EU per mB. For example, an output of 250,000 EU/t needs
        // ceil(2.5) = 3 mB/t.
        long euPerMb = 100_000L;
        return new CompactTurbineJeiRecipe(
            CompactSteamMachineType.PLASMA_TURBINE,
            variant,
            compressionRatio,
            "helium_plasma",
            List.of(MIFluids.HELIUM_PLASMA.asFluid()),
            ceilDivide(outputEu, euPerMb),
            outputEu,
            euPerMb
        );
    }

    public ResourceLocation id() {
        // An empty variant id maps to "compact", so the path never gets an empty segment.
        String v = this.variant.id().isEmpty() ? "compact" : this.variant.id();
        return ResourceLocation.fromNamespaceAndPath("mekmi", "jei/" + this.machineType.baseRegistryId() + "/" + v + "/" + this.compressionRatio.suffix() + "/" + this.inputKey);
    }

    public BigInteger outputEuPerTickBig() {
        // Recomputed by the variant in BigInteger form, separate from the stored long
        // outputEuPerTick that the input rate was derived from.
        return this.variant.outputEuBig(this.machineType, this.compressionRatio);
    }

    private static long ceilDivide(long value, long divisor) {
        // An output of zero or less gives zero input rather than a negative quotient. The divisors
        // passed here are only 1, 8 or 100,000, so none is ever zero.
        if (value <= 0L) {
            return 0L;
        }
        long quotient = value / divisor;
        if (value % divisor == 0L) {
            return quotient;
        }
        // Adds one when there is a remainder, so 17 / 8 gives 2 remainder 1 and returns 3. The
        // guard stops the +1 from wrapping past Long.MAX_VALUE.
        return quotient >= Long.MAX_VALUE ? Long.MAX_VALUE : quotient + 1L;
    }
}
