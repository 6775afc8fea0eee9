package icu.kudikan.mekmi.machines.blockentities;

import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.fluid;
import static icu.kudikan.mekmi.machines.blockentities.MachineJobKit.items;
import static org.junit.jupiter.api.Assertions.assertEquals;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Compact MI processing kinds of each slot layout (items only, items and fluids, fluids only) run a recipe of their own MI type. */
class CompactMIProcessingJobTest {
    @ParameterizedTest
    @EnumSource(value = CompactMIProcessingKind.class, names = {"PACKER", "MIXER", "DISTILLERY"})
    void runsItsMiRecipeType(CompactMIProcessingKind kind) {
        MachineJobKit kit = new MachineJobKit();
        CompactMIProcessingMachineBlockEntity<?> be = kit.place(MekmiMIProcessingRegistry.item(kind, CompactMIProcessingVariant.BASIC).get());
        // a recipe shaped to the kind's slots: cobblestone (+ sand) and water in, gravel and steam out
        MachineRecipeBuilder recipe = new MachineRecipeBuilder(be.recipeType(), 8, 10);
        if (kind.itemInputs() > 0) recipe.addItemInput("minecraft:cobblestone", 2);
        if (kind.itemInputs() > 1) recipe.addItemInput("minecraft:sand", 1);
        if (kind.fluidInputs() > 0) recipe.addFluidInput(Fluids.WATER, 10);
        if (kind.itemOutputs() > 0) recipe.addItemOutput("minecraft:gravel", 1);
        if (kind.fluidOutputs() > 0) recipe.addFluidOutput(MIFluids.STEAM.asFluid(), 10);
        kit.recipe(kind.name().toLowerCase(), recipe);

        kit.power(be, 10_000_000);
        kit.feed(be, new ItemStack(Items.COBBLESTONE, 6), new ItemStack(Items.SAND, 3));
        kit.fill(be, Fluids.WATER, 30);
        kit.tick(40);

        // three lanes of the basic tier run the three recipes the inputs allow
        assertEquals(kind.itemOutputs() > 0 ? 3 : 0, items(be, Items.GRAVEL), kind.name());
        assertEquals(kind.fluidOutputs() > 0 ? 30 : 0, fluid(be, MIFluids.STEAM.asFluid()), kind.name());
        assertEquals(0, items(be, Items.COBBLESTONE) + fluid(be, Fluids.WATER), kind.name());
        if (kind.itemInputs() > 1) assertEquals(0, items(be, Items.SAND), kind.name());
    }
}
