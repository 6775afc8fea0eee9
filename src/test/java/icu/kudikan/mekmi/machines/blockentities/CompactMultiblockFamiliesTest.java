/*
 * Checks that each compact multiblock family runs a recipe of its own MI recipe type. Each test
 * registers a 10-tick recipe in the shared MachineJobKit, places the family's BASIC variant from
 * its registry, charges it, loads items or fluids, ticks 40 and checks outputs and leftovers.
 * Inputs are mostly sized to six runs, so most expected amounts are six times a recipe output. The
 * fluid fields hold MI fluids that several tests reuse as inputs and outputs.
 */
package icu.kudikan.mekmi.machines.blockentities;

import static aztech.modern_industrialization.machines.init.MIMachineRecipeTypes.*;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.fluid;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.init.MekmiHeatExchangerRegistry;
import icu.kudikan.mekmi.init.MekmiImplosionCompressorRegistry;
import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

/** The compact multiblock families, each placed by a player, powered, fed its MI recipe's inputs and ticked to the end. */
class CompactMultiblockFamiliesTest {
    private final MachineJobKit kit = new MachineJobKit();
    /**
     * Looked up once per test instance, then used both in the recipes and in the amount checks.
     */
    private final Fluid steam = MIFluids.STEAM.asFluid();
    private final Fluid heavyWater = MIFluids.HEAVY_WATER.asFluid();
    private final Fluid diesel = MIFluids.DIESEL.asFluid();

    @Test
    void implosionCompressorCompressesItems() {
        kit.recipe("implosion", new MachineRecipeBuilder(IMPLOSION_COMPRESSOR, 8, 10)
                .addItemInput("minecraft:cobblestone", 2).addItemInput("minecraft:sand", 1).addItemOutput("minecraft:gravel", 1));
        CompactImplosionCompressorBlockEntity be = kit.place(MekmiImplosionCompressorRegistry.ITEMS_BY_VARIANT.get(CompactImplosionCompressorVariant.BASIC).get());
        kit.power(be, 10_000_000);
        // The assertion expects feed to return 0 for these 15 items. Ten cobblestone at 2 and five
        // sand at 1 each allow five runs, so both end at zero with 5 gravel.
        assertEquals(0, kit.feed(be, new ItemStack(Items.COBBLESTONE, 10), new ItemStack(Items.SAND, 5)));
        kit.tick(40);
        assertEquals(5, items(be, Items.GRAVEL));
        assertEquals(0, items(be, Items.COBBLESTONE) + items(be, Items.SAND));
    }

    @Test
    void distillationTowerSplitsAFluid() {
        kit.recipe("distillation", new MachineRecipeBuilder(DISTILLATION_TOWER, 8, 10).addFluidInput(Fluids.WATER, 100)
                .addFluidOutput(steam, 30).addFluidOutput(heavyWater, 20).addFluidOutput(diesel, 10));
        CompactDistillationTowerBlockEntity be = kit.place(MekmiDistillationRegistry.ITEMS_BY_VARIANT.get(CompactDistillationVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.fill(be, Fluids.WATER, 600);
        // 600 mB of water is six runs of 100 mB, giving 6 × 30, 6 × 20 and 6 × 10 mB of the three
        // outputs.
        kit.tick(40);
        assertEquals(0, fluid(be, Fluids.WATER));
        assertEquals(180, fluid(be, steam));
        assertEquals(120, fluid(be, heavyWater));
        assertEquals(60, fluid(be, diesel));
    }

    @Test
    void heatExchangerExchangesTwoFluids() {
        kit.recipe("exchange", new MachineRecipeBuilder(HEAT_EXCHANGER, 8, 10).addFluidInput(steam, 10).addFluidInput(Fluids.WATER, 10)
                .addFluidOutput(heavyWater, 10).addFluidOutput(MIFluids.HEAVY_WATER_STEAM.asFluid(), 10));
        CompactHeatExchangerBlockEntity be = kit.place(MekmiHeatExchangerRegistry.ITEMS_BY_VARIANT.get(CompactHeatExchangerVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.fill(be, steam, 60);
        kit.fill(be, Fluids.WATER, 60);
        // 60 mB of each input at 10 mB per run gives six runs, each adding 10 mB of both outputs.
        kit.tick(40);
        assertEquals(0, fluid(be, steam) + fluid(be, Fluids.WATER));
        assertEquals(60, fluid(be, heavyWater));
        assertEquals(60, fluid(be, MIFluids.HEAVY_WATER_STEAM.asFluid()));
    }

    @Test
    void vacuumFreezerFreezesAnItemWithTwoFluids() {
        kit.recipe("freeze", new MachineRecipeBuilder(VACUUM_FREEZER, 8, 10).addItemInput("minecraft:sand", 1)
                .addFluidInput(Fluids.WATER, 10).addFluidInput(heavyWater, 10).addItemOutput("minecraft:ice", 1).addFluidOutput(steam, 5));
        CompactVacuumFreezerBlockEntity be = kit.place(MekmiVacuumFreezerRegistry.ITEMS_BY_VARIANT.get(CompactVacuumFreezerVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.feed(be, new ItemStack(Items.SAND, 6));
        kit.fill(be, Fluids.WATER, 100);
        kit.fill(be, heavyWater, 100);
        // Six sand allow six runs: 6 ice, 6 × 5 = 30 mB of steam, and 100 − 60 = 40 mB of water
        // left. Heavy water drains the same way but is not checked.
        kit.tick(40);
        assertEquals(6, items(be, Items.ICE));
        assertEquals(30, fluid(be, steam));
        assertEquals(40, fluid(be, Fluids.WATER));
    }

    @Test
    void cokeOvenMakesAnItemAndAFluid() {
        kit.recipe("coke", new MachineRecipeBuilder(COKE_OVEN, 2, 10).addItemInput("minecraft:cobblestone", 2)
                .addItemOutput("minecraft:gravel", 1).addFluidOutput(steam, 100));
        CompactCokeOvenBlockEntity be = kit.place(MekmiCokeOvenRegistry.ITEMS_BY_VARIANT.get(CompactCokeOvenVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.feed(be, new ItemStack(Items.COBBLESTONE, 13));
        // 13 cobblestone at 2 per run give six runs with 1 left over. Each run adds 1 gravel and
        // 100 mB of steam, hence 6 and 600.
        kit.tick(40);
        assertEquals(6, items(be, Items.GRAVEL));
        assertEquals(600, fluid(be, steam));
        assertEquals(1, items(be, Items.COBBLESTONE));
    }

    @Test
    void oilDrillingRigDrillsAFluid() {
        kit.recipe("drill", new MachineRecipeBuilder(OIL_DRILLING_RIG, 8, 10).addItemInput("minecraft:redstone_block", 1).addFluidOutput(diesel, 100));
        CompactOilDrillingRigBlockEntity be = kit.place(MekmiOilDrillingRigRegistry.ITEMS_BY_VARIANT.get(CompactOilDrillingRigVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.feed(be, new ItemStack(Items.REDSTONE_BLOCK, 5));
        // Five redstone blocks at one per run give 5 × 100 = 500 mB of diesel.
        kit.tick(40);
        assertEquals(500, fluid(be, diesel));
        assertEquals(0, items(be, Items.REDSTONE_BLOCK));
    }

    @Test
    void pressurizerRunsWithAndWithoutItsOptionalFluid() {
        // with water: the sand is a catalyst (probability 0) that stays; without: cobblestone alone is pressed to steam
        kit.recipe("pressurize_water", new MachineRecipeBuilder(PRESSURIZER, 8, 10).addItemInput("minecraft:sand", 1, 0f)
                .addFluidInput(Fluids.WATER, 100).addFluidOutput(MIFluids.HIGH_PRESSURE_WATER.asFluid(), 100));
        kit.recipe("pressurize_dry", new MachineRecipeBuilder(PRESSURIZER, 8, 10).addItemInput("minecraft:cobblestone", 1).addFluidOutput(steam, 50));
        // Both machines know both pressurizer recipes, but each gets only one recipe's inputs, so
        // each can run just that one.
        CompactPressurizerBlockEntity wet = kit.place(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(CompactPressurizerVariant.BASIC).get());
        CompactPressurizerBlockEntity dry = kit.place(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(CompactPressurizerVariant.BASIC).get());
        kit.power(wet, 10_000_000);
        kit.power(dry, 10_000_000);
        kit.feed(wet, new ItemStack(Items.SAND, 1));
        kit.fill(wet, Fluids.WATER, 600);
        kit.feed(dry, new ItemStack(Items.COBBLESTONE, 6));
        // Wet: 600 mB of water gives six runs of 100 mB of high-pressure water, and the single
        // sand is never used up. Dry: six cobblestone give 6 × 50 = 300 mB of steam.
        kit.tick(40);
        assertEquals(600, fluid(wet, MIFluids.HIGH_PRESSURE_WATER.asFluid()));
        assertEquals(1, items(wet, Items.SAND));
        assertEquals(300, fluid(dry, steam));
        assertEquals(0, items(dry, Items.COBBLESTONE));
    }

    @Test
    void fusionReactorFusesTwoFluidsIntoThree() {
        kit.recipe("fusion", new MachineRecipeBuilder(FUSION_REACTOR, 8, 10).addFluidInput(MIFluids.HELIUM_PLASMA.asFluid(), 10)
                .addFluidInput(MIFluids.UU_MATTER.asFluid(), 10).addFluidOutput(steam, 5).addFluidOutput(Fluids.WATER, 5).addFluidOutput(diesel, 5));
        CompactFusionReactorBlockEntity be = kit.place(MekmiFusionReactorRegistry.ITEMS_BY_VARIANT.get(CompactFusionReactorVariant.BASIC).get());
        kit.power(be, 10_000_000);
        kit.fill(be, MIFluids.HELIUM_PLASMA.asFluid(), 60);
        kit.fill(be, MIFluids.UU_MATTER.asFluid(), 60);
        // 60 mB each of helium plasma and UU matter at 10 per run gives six runs, 6 × 5 = 30 mB of
        // each output.
        kit.tick(40);
        assertEquals(0, fluid(be, MIFluids.HELIUM_PLASMA.asFluid()));
        assertEquals(30, fluid(be, steam));
        assertEquals(30, fluid(be, Fluids.WATER));
        assertEquals(30, fluid(be, diesel));
    }
}
