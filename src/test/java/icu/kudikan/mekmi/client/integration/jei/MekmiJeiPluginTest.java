/*
 * Inspects what the mod's JEI plugin registered, as captured by the JeiRecorder from the shared
 * test loader. It checks four things: the set of categories and the recipes in each, the catalyst
 * items per recipe type, which machine items are hidden from the ingredient list, and the slots
 * and texts laid out for single recipes. The tests only read the recorder, so they need no
 * particular order.
 */
package icu.kudikan.mekmi.client.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.api.datamaps.FluidFuel;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.machines.nuclear.NuclearFuelVariant;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.library.JeiRecorder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.Test;

class MekmiJeiPluginTest {
    /**
     * Optional tier prefix with its underscore; "elite_compact_macerator" and "compact_macerator"
     * both match. The check on visible items strips the only '?' to make a tier prefix required.
     */
    private static final String TIERS = "((basic|advanced|elite|ultimate|absolute|supreme|cosmic|infinite)_)?";

    private static JeiRecorder jei() {
        return MekmiTestWorld.loader().jei();
    }

    @Test
    void categoriesListFuelsTurbinesAndEveryNuclearFuelWithEveryCoolant() {
        JeiRecorder jei = jei();
        // Exactly these four categories, with no extra ones.
        assertEquals(Set.of(CompactDieselJeiCategory.TYPE, CompactTurbineJeiCategory.STEAM_TURBINE_TYPE,
                CompactTurbineJeiCategory.PLASMA_TURBINE_TYPE, CompactNuclearJeiCategory.TYPE), jei.categories().keySet());
        var fuels = BuiltInRegistries.FLUID.stream().filter(f -> FluidFuel.getEu(f) > 0).toList();
        List<CompactDieselJeiRecipe> diesel = recipes(jei, CompactDieselJeiCategory.TYPE);
        // There are two diesel recipes for every fluid that FluidFuel rates above zero EU.
        assertEquals(2 * fuels.size(), diesel.size());
        diesel.forEach(r -> assertEquals(FluidFuel.getEu(r.fuel()), r.fuelEuPerMb()));
        assertTrue(diesel.stream().anyMatch(r -> r.fuel() == MIFluids.DIESEL.asFluid() && r.fuelEuPerMb() > 0));

        List<CompactTurbineJeiRecipe> steam = recipes(jei, CompactTurbineJeiCategory.STEAM_TURBINE_TYPE);
        // The steam recipes come in this order, 1 and then 8 EU per mB; the layout check relies on
        // this when it reads the second one.
        assertEquals(List.of(1L, 8L), steam.stream().map(CompactTurbineJeiRecipe::euPerMb).toList());
        for (CompactTurbineJeiRecipe r : steam) {
            // The steam consumed per tick must carry at least the EU produced per tick.
            assertTrue(r.inputMbPerTick() * r.euPerMb() >= r.outputEuPerTick(), r.toString());
        }
        CompactTurbineJeiRecipe plasma = (CompactTurbineJeiRecipe) jei.recipes(CompactTurbineJeiCategory.PLASMA_TURBINE_TYPE).getFirst();
        // Adding 99,999 before integer division rounds up, so input is output over 100,000 EU per
        // mB, ceiling; 250,000 EU/t gives 349,999 / 100,000 = 3 mB/t.
        assertEquals((plasma.outputEuPerTick() + 99_999) / 100_000, plasma.inputMbPerTick());

        List<CompactNuclearJeiRecipe> nuclear = recipes(jei, CompactNuclearJeiCategory.TYPE);
        // Guards the loop below, which would pass with nothing checked if no fuel were available.
        assertFalse(NuclearFuelVariant.available().isEmpty());
        for (NuclearFuelVariant fuel : NuclearFuelVariant.available()) {
            assertEquals(Set.of(Fluids.WATER, MIFluids.HEAVY_WATER.asFluid(), MIFluids.HIGH_PRESSURE_WATER.asFluid(),
                    MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid()),
                    nuclear.stream().filter(r -> r.fuelVariant().equals(fuel)).map(CompactNuclearJeiRecipe::coolant).collect(Collectors.toSet()));
        }
        // Along with the per-fuel check, this rules out extra nuclear recipes beyond four coolants
        // per available fuel.
        assertEquals(4 * NuclearFuelVariant.available().size(), nuclear.size());
    }

    @Test
    void everyTierAndRatioOfAMachineIsACatalyst() {
        JeiRecorder jei = jei();
        assertCatalysts(jei, CompactTurbineJeiCategory.STEAM_TURBINE_TYPE, "compact_large_steam_turbine");
        assertCatalysts(jei, CompactTurbineJeiCategory.PLASMA_TURBINE_TYPE, "compact_plasma_turbine");
        assertCatalysts(jei, CompactNuclearJeiCategory.TYPE, "compact_nuclear_reactor");
        assertCatalysts(jei, CompactDieselJeiCategory.TYPE, "compact_(large_)?diesel_generator");
        // MI's own fluid_fuels category must list the same diesel generators as the mod's diesel
        // category.
        assertCatalysts(jei, RecipeType.create("modern_industrialization", "fluid_fuels", net.minecraft.world.level.material.Fluid.class),
                "compact_(large_)?diesel_generator");
    }

    @Test
    void onlyOneEntryPerMachineStaysInTheIngredientList() {
        // Hidden ingredients are cast to ItemStack and reduced to registry paths; a non-item entry
        // would fail the cast.
        Set<String> hidden = jei().hiddenIngredients().stream()
                .map(s -> BuiltInRegistries.ITEM.getKey(((ItemStack) s).getItem()).getPath()).collect(Collectors.toSet());
        List<String> visible = BuiltInRegistries.ITEM.entrySet().stream()
                .filter(e -> e.getKey().location().getNamespace().equals("mekmi") && e.getValue() instanceof BlockItem)
                .map(e -> e.getKey().location().getPath()).filter(p -> !hidden.contains(p)).toList();
        assertTrue(hidden.contains("elite_compact_electric_blast_furnace_x8"));
        assertTrue(hidden.contains("compact_macerator_x68157440"));
        assertTrue(visible.contains("compact_macerator"));
        // No visible path may carry a tier prefix or an _xN ratio suffix, so only the untiered,
        // uncompressed entry of each machine stays listed.
        visible.forEach(p -> assertFalse(p.matches(TIERS.replace("?", "") + ".*|.*_x\\d+"), p));
    }

    @Test
    void setRecipeLaysOutSlotsAndText() {
        JeiRecorder jei = jei();
        JeiRecorder.Layout diesel = jei.layouts(CompactDieselJeiCategory.TYPE).getFirst();
        CompactDieselJeiRecipe fuel = (CompactDieselJeiRecipe) jei.recipes(CompactDieselJeiCategory.TYPE).getFirst();
        // The first slot of the first diesel layout holds that recipe's fuel at 1000 mB.
        assertEquals(List.of(new JeiRecorder.FluidIngredient(fuel.fuel(), 1000)), diesel.slots().getFirst().ingredients);
        // The second text's first translation argument is the EU per mB, compared as a string.
        assertEquals(fuel.fuelEuPerMb() + "", args(diesel, 1)[0].toString());
        assertEquals(4, diesel.texts().size());

        JeiRecorder.Layout turbine = jei.layouts(CompactTurbineJeiCategory.STEAM_TURBINE_TYPE).get(1);
        assertEquals(2, turbine.slots().getFirst().ingredients.size());
        // The second steam layout is the 8 EU per mB recipe, shown by its fourth text's argument;
        // its first slot cycles two ingredients.
        assertEquals("8", args(turbine, 3)[0].toString());

        // Layouts and recipes share indexes, so the sixth layout belongs to the sixth recipe.
        JeiRecorder.Layout nuclear = jei.layouts(CompactNuclearJeiCategory.TYPE).get(5);
        CompactNuclearJeiRecipe rod = (CompactNuclearJeiRecipe) jei.recipes(CompactNuclearJeiCategory.TYPE).get(5);
        List<RecipeIngredientRole> roles = nuclear.slots().stream().map(s -> s.role).toList();
        assertEquals(List.of(RecipeIngredientRole.INPUT, RecipeIngredientRole.INPUT, RecipeIngredientRole.OUTPUT, RecipeIngredientRole.OUTPUT), roles);
        assertEquals(new JeiRecorder.FluidIngredient(rod.steam(), 16), nuclear.slots().get(2).ingredients.getFirst());
        ItemStack depleted = (ItemStack) nuclear.slots().get(3).ingredients.getFirst();
        // The depleted-output stack count equals the fuel variant's size.
        assertEquals(rod.fuelVariant().size(), depleted.getCount());
        assertEquals(rod.fuelVariant().depletedId(), BuiltInRegistries.ITEM.getKey(depleted.getItem()));
    }

    /**
     * Returns the translation arguments of a layout's text at the given index; a text that is not
     * translatable throws ClassCastException.
     */
    private static Object[] args(JeiRecorder.Layout layout, int text) {
        return ((TranslatableContents) layout.texts().get(text).text.getContents()).getArgs();
    }

    /**
     * Expected catalysts are every mekmi item whose path is an optional tier, the machine pattern
     * and an optional _xN suffix. The more-than-100 guard stops a pattern that matches almost
     * nothing from passing. Comparing both the set and the size also rejects duplicate catalyst
     * stacks.
     */
    private static void assertCatalysts(JeiRecorder jei, RecipeType<?> type, String machine) {
        Set<String> expected = BuiltInRegistries.ITEM.keySet().stream().filter(id -> id.getNamespace().equals("mekmi"))
                .map(id -> id.getPath()).filter(p -> p.matches(TIERS + machine + "(_x\\d+)?")).collect(Collectors.toSet());
        List<String> catalysts = jei.catalysts().get(type).stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).getPath()).toList();
        assertTrue(expected.size() > 100, machine);
        assertEquals(expected, Set.copyOf(catalysts), type.uid().toString());
        assertEquals(expected.size(), catalysts.size());
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> recipes(JeiRecorder jei, RecipeType<T> type) {
        // The recorder returns recipes untyped, so the list is cast to the type's recipe class
        // without a check.
        return (List<T>) jei.recipes(type);
    }
}
