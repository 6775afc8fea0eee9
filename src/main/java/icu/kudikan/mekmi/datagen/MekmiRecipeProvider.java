/*
 * Generates datagen recipes for two machine families: steam boilers and the nuclear reactor. Each
 * boiler-type compact steam machine gets a water and a heavy-water boiler recipe, but only while
 * the COMPACT variant is available. Every nuclear fuel variant gets one recipe per coolant pair. A
 * boiler's steam rate is its energy output per tick divided by the energy worth of one mB of
 * steam. The recipe runs long enough to yield at least one display batch and consumes one
 * sixteenth as much water. Every amount passes through checkedInt, so a value that is zero,
 * negative or too large for an int aborts datagen with an exception.
 */
package icu.kudikan.mekmi.datagen;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.datagen.recipe.MIRecipesProvider;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;

import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.nuclear.NuclearFuelVariant;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class MekmiRecipeProvider extends MIRecipesProvider {
    /**
     * Minimum steam, in mB, that one boiler recipe must produce; the duration is rounded up to
     * reach it.
     */
    private static final long DISPLAY_STEAM_BATCH = 16_000L;

    public MekmiRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookup) {
        super(output);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        for (var type : CompactSteamMachineType.values()) {
            // The availability check does not depend on the machine type: if COMPACT is
            // unavailable, no boiler recipe is emitted for any type, while nuclear recipes are
            // still built.
            if (!type.isBoiler() || !MekmiSteamRegistry.isVariantAvailable(CompactSteamVariant.COMPACT))
                continue;
            addSteamRecipe(output, type, CompactSteamVariant.COMPACT, false);
            addSteamRecipe(output, type, CompactSteamVariant.COMPACT, true);
        }
        buildNuclearRecipes(output);
    }

    private static void buildNuclearRecipes(RecipeOutput output) {
        // Plain water has an empty suffix, so its recipe id is the bare fuel path; the other three
        // coolants append "_" plus their suffix.
        List<FluidPair> coolants = List.of(new FluidPair(Fluids.WATER, MIFluids.STEAM.asFluid(), ""),
                new FluidPair(MIFluids.HEAVY_WATER.asFluid(), MIFluids.HEAVY_WATER_STEAM.asFluid(), "heavy_water"),
                new FluidPair(MIFluids.HIGH_PRESSURE_WATER.asFluid(), MIFluids.HIGH_PRESSURE_STEAM.asFluid(), "high_pressure_water"),
                new FluidPair(MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid(), MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid(), "high_pressure_heavy_water"));
        // Produces fuel-count × 4 recipes, one per fuel and coolant pair.
        for (var fuel : NuclearFuelVariant.all())
            for (var coolant : coolants)
                addNuclearRecipe(output, fuel, coolant);
    }

    private static void addNuclearRecipe(RecipeOutput output, NuclearFuelVariant fuel, FluidPair coolant) {
        // Each 20-tick cycle turns 1 mB of coolant into 16 mB of steam and one fuel item into
        // fuel.size() depleted items, e.g. id "nuclear_reactor/<recipePath>_heavy_water".
        new MachineRecipeBuilder(MekmiRecipeTypes.NUCLEAR_REACTOR, checkedInt(CompactSteamMachineType.NUCLEAR_REACTOR.baseEuPerTick()), 20)
                .addFluidInput(coolant.coolant(), 1).addFluidOutput(coolant.steam(), 16)
                .addItemInput(fuel.fuelId().toString(), 1).addItemOutput(fuel.depletedId().toString(), fuel.size())
                .offerTo(output, "nuclear_reactor/" + fuel.recipePath() + (coolant.suffix().isEmpty() ? "" : "_" + coolant.suffix()));
    }

    private record FluidPair(Fluid coolant, Fluid steam, String suffix) {
    }

    private static void addSteamRecipe(RecipeOutput output, CompactSteamMachineType machine, CompactSteamVariant variant,
            boolean heavyWater) {
        // High-pressure steam is worth 8 energy per mB and normal steam 1. Example: a normal
        // boiler with output 48 gives steamPerTick 48, duration ceil(16000/48) = 334, steam 16032
        // and water 1002.
        long euPerSteamMb = machine.usesHighPressureWater() ? 8L : 1L;
        long energyEquivalentPerTick = variant.baseOutputEu(machine);
        // Requiring exact divisibility keeps steamPerTick a whole number, so the recipe's energy
        // and steam amounts stay consistent.
        if (energyEquivalentPerTick % euPerSteamMb != 0L)
            throw new IllegalArgumentException("Steam output rate is not divisible by the pressure value: " + energyEquivalentPerTick
                    + " / " + euPerSteamMb);
        long steamPerTick = energyEquivalentPerTick / euPerSteamMb;
        int duration = checkedInt(ceilDivide(DISPLAY_STEAM_BATCH, steamPerTick));
        long steamAmount = Math.multiplyExact(steamPerTick, duration);
        // Integer division rounds down whenever steamAmount is not a multiple of 16.
        long waterAmount = steamAmount / 16L;

        // The pressure level of the machine and the heavy-water flag together pick one of four
        // water/steam pairs, matching the nuclear coolant pairs.
        Fluid water = machine.usesHighPressureWater()
                ? (heavyWater ? MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid() : MIFluids.HIGH_PRESSURE_WATER.asFluid())
                : (heavyWater ? MIFluids.HEAVY_WATER.asFluid() : Fluids.WATER);
        Fluid steam = machine.usesHighPressureWater()
                ? (heavyWater ? MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid() : MIFluids.HIGH_PRESSURE_STEAM.asFluid())
                : (heavyWater ? MIFluids.HEAVY_WATER_STEAM.asFluid() : MIFluids.STEAM.asFluid());
        // The recipe id has the form "steam_boiler/<base id>/<variant id>_water" or
        // "..._heavy_water".
        String suffix = heavyWater ? "heavy_water" : "water";

        // 燃料输入的概率为 0，只作为展示条件，不会被消耗。
        new MachineRecipeBuilder(MekmiRecipeTypes.steamBoiler(machine), checkedInt(energyEquivalentPerTick), duration)
                .addItemInput("#c:fuels", 1, 0f)
                .addFluidInput(water, checkedInt(waterAmount))
                .addFluidOutput(steam, checkedInt(steamAmount))
                .offerTo(output, "steam_boiler/" + machine.baseRegistryId() + "/" + variant.registryId(machine) + "_" + suffix);
    }

    /**
     * Ceiling division is computed as (dividend + divisor − 1) / divisor, e.g. (16000 + 47) / 48 =
     * 334. Non-positive inputs are rejected, and addExact throws rather than wrapping on overflow.
     */
    private static long ceilDivide(long dividend, long divisor) {
        if (dividend <= 0L || divisor <= 0L)
            throw new IllegalArgumentException("Steam display batch and rate must be positive");
        return Math.addExact(dividend, divisor - 1L) / divisor;
    }

    /**
     * Narrows a long to an int for the MI recipe builder, rejecting zero, negative values and
     * values above Integer.MAX_VALUE.
     */
    private static int checkedInt(long value) {
        if (value <= 0L || value > Integer.MAX_VALUE)
            throw new IllegalArgumentException("Steam recipe amount is outside the MI recipe range: " + value);
        return (int) value;
    }
}
