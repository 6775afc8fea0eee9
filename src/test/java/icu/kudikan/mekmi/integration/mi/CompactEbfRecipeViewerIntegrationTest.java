/*
 * Checks that compact machines appear in Modern Industrialization's REI recipe-viewer data. They
 * must be workstations with click areas in MI's own categories, and the mod's own categories must
 * list the right recipes. listed() rebuilds what a viewer would show for a category: the recipes
 * of the category's type that pass its predicate. Both tests read the static maps in
 * ReiMachineRecipes once the test world has loaded.
 */
package icu.kudikan.mekmi.integration.mi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.compat.rei.machines.MachineCategoryParams;
import aztech.modern_industrialization.compat.rei.machines.ReiMachineRecipes;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;
import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;

class CompactEbfRecipeViewerIntegrationTest {
    /** What a viewer lists in a category: the recipes of its type that pass its predicate. */
    static List<ResourceLocation> listed(MachineCategoryParams params, ServerLevel level) {
        // Recipes are read from the level, so recipes the test adds to its recipe manager are
        // included.
        return params.recipeType.getRecipesWithoutCache(level).stream()
                .filter(holder -> params.recipePredicate.test(holder.value())).map(RecipeHolder::id).toList();
    }

    @Test
    void compactMachinesAreWorkstationsAndClickAreasOfMiCategories() {
        // Loading first fills the static ReiMachineRecipes maps read below.
        MekmiTestWorld.loader();
        for (String path : List.of("steam_blast_furnace", "electric_blast_furnace_cupronickel_coil",
                "electric_blast_furnace_kanthal_coil", "distillation_tower", "coke_oven", "pressurizer", "oil_drilling_rig",
                "vacuum_freezer", "implosion_compressor", "heat_exchanger", "fusion_reactor")) {
            ResourceLocation category = MI.id(path);
            // Only workstations in the mekmi namespace count, since MI's own machines share these
            // lists.
            List<ResourceLocation> mekmi = ReiMachineRecipes.categories.get(category).workstations.stream()
                    .filter(id -> id.getNamespace().equals("mekmi")).toList();
            // Each listed MI category must have at least one compact workstation.
            assertFalse(mekmi.isEmpty(), path);
            // every tier, each with all its compressed forms
            assertEquals(0, mekmi.size() % MekCompressionRatio.values().length, path + " " + mekmi);
            for (ResourceLocation machine : mekmi) {
                assertTrue(BuiltInRegistries.ITEM.containsKey(machine), machine + " is no item");
                // Every compact workstation must map back to this category and have a click area
                // registered.
                assertTrue(ReiMachineRecipes.machineToCategories.get(machine).contains(category), machine.toString());
                assertNotNull(ReiMachineRecipes.machineToClickArea.get(machine), machine.toString());
            }
        }
        // The coke oven has no tier in its id, so it is checked by its full id with the second
        // compression ratio's suffix.
        assertTrue(ReiMachineRecipes.categories.get(MI.id("coke_oven")).workstations
                .contains(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_coke_oven_" + MekCompressionRatio.values()[1].suffix())));
    }

    @Test
    void mekmiCategoriesExistWithWorkstationsAndListTheirRecipes() {
        ServerLevel level = MekmiTestWorld.level();
        // There is one recipe for each checked type. Its id is the type path followed by the EU/t:
        // for example, the macerator at 2 EU/t becomes test/macerator2, and the diesel generator
        // at 0 becomes test/compact_diesel_generator0.
        MachineRecipe macerate = new MachineRecipe(MIMachineRecipeTypes.MACERATOR, 2, 100);
        MachineRecipe boil = new MachineRecipe(MekmiRecipeTypes.STEAM_BOILER, 0, 20);
        MachineRecipe burn = new MachineRecipe(MekmiRecipeTypes.DIESEL_GENERATOR, 0, 20);
        MachineRecipe split = new MachineRecipe(MekmiRecipeTypes.NUCLEAR_REACTOR, 0, 20);
        for (MachineRecipe recipe : List.of(macerate, boil, burn, split)) {
            MachineRecipeType type = recipe.getType();
            level.getRecipeManager().addRecipe(new RecipeHolder<>(id(type.getPath() + recipe.eu), recipe));
        }
        List<MachineCategoryParams> own = ReiMachineRecipes.categories.values().stream()
                .filter(p -> p.category.getNamespace().equals("mekmi")).toList();
        // 15 + 5 + 3 + 1 = 24 mekmi categories. On failure the message lists their English names.
        assertEquals(15 + 5 + 3 + 1, own.size(), own.stream().map(p -> p.englishName).toList().toString());
        for (MachineCategoryParams params : own) {
            // Every own category needs at least one workstation, and each workstation must be a
            // registered item.
            assertFalse(params.workstations.isEmpty(), params.englishName);
            params.workstations.forEach(w -> assertTrue(BuiltInRegistries.ITEM.containsKey(w), w + " is no item"));
        }
        // Each compact category lists only the single test recipe of its type.
        assertEquals(List.of(id("macerator2")), listed(category("compact_macerator"), level));
        assertEquals(List.of(id("steam_boiler0")), listed(category("compact_boiler"), level));
        assertEquals(List.of(id("compact_diesel_generator0")), listed(category("compact_large_diesel_generator"), level));
        assertEquals(List.of(id("compact_nuclear_reactor0")), listed(category("compact_nuclear_reactor"), level));
        assertEquals("Universal Factory", category("universal_factory").englishName);
        // The universal factory category also takes the macerator recipe.
        assertTrue(listed(category("universal_factory"), level).contains(id("macerator2")));
    }

    private static MachineCategoryParams category(String path) {
        return ReiMachineRecipes.categories.get(ResourceLocation.fromNamespaceAndPath("mekmi", path));
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("mekmi", "test/" + path);
    }
}
