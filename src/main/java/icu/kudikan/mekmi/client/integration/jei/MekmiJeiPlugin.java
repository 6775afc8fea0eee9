/*
 * Plugs the compact generators into JEI: it adds four recipe categories (diesel, steam turbine,
 * plasma turbine, nuclear), fills them with recipes, and lists which machine items act as
 * catalysts for each. JEI calls registerCategories, then registerRecipes, then
 * registerRecipeCatalysts. Before adding recipes, registerRecipes hides every mekmi block item
 * that is only a tier-prefixed or compression-suffixed copy of a representative machine, so each
 * family shows one entry. Each catalyst helper walks the available steam variants and registers
 * the base item plus every non-X1 compressed copy the registry actually holds.
 */
package icu.kudikan.mekmi.client.integration.jei;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.DeferredHolder;

@JeiPlugin
public final class MekmiJeiPlugin implements IModPlugin {
    /**
     * Id JEI uses to tell this plugin apart from others; returned unchanged by getPluginUid.
     */
    private static final ResourceLocation PLUGIN_ID = ResourceLocation.fromNamespaceAndPath(
            "mekmi",
            "jei_plugin"
    );
    /**
     * Key for a recipe type in the modern_industrialization namespace. This plugin only attaches
     * catalysts to it and registers no category or recipes for it, so the diesel machines show up
     * beside that existing fluid-fuel list.
     */
    private static final RecipeType<Fluid> MI_FLUID_FUELS_TYPE = RecipeType.create(
            "modern_industrialization",
            "fluid_fuels",
            Fluid.class
    );

    @Override
    public void registerCategories(IRecipeCategoryRegistration registry) {
        // The turbine category class serves both turbine kinds; the machine type passed in selects
        // steam or plasma.
        registry.addRecipeCategories(
                new CompactDieselJeiCategory(registry.getJeiHelpers()),
                new CompactTurbineJeiCategory(registry.getJeiHelpers(), CompactSteamMachineType.TURBINE),
                new CompactTurbineJeiCategory(registry.getJeiHelpers(), CompactSteamMachineType.PLASMA_TURBINE),
                new CompactNuclearJeiCategory(registry.getJeiHelpers())
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registry) {
        // Hides duplicates through the runtime ingredient manager before any recipes are added;
        // this changes only what the ingredient list shows, not the recipes or catalysts
        // registered afterwards.
        hideRedundantMachineEntries(registry.getIngredientManager());
        // Diesel and nuclear recipes come from their categories' static lists, while turbine
        // recipes are built locally by turbineRecipes.
        registry.addRecipes(CompactDieselJeiCategory.TYPE, CompactDieselJeiCategory.recipes());
        registry.addRecipes(CompactTurbineJeiCategory.STEAM_TURBINE_TYPE, turbineRecipes(CompactSteamMachineType.TURBINE));
        registry.addRecipes(CompactTurbineJeiCategory.PLASMA_TURBINE_TYPE, turbineRecipes(CompactSteamMachineType.PLASMA_TURBINE));
        registry.addRecipes(CompactNuclearJeiCategory.TYPE, CompactNuclearJeiCategory.recipes());
    }

    private static void hideRedundantMachineEntries(IIngredientManager ingredientManager) {
        // Registry paths that stay visible; every other path that resolves to one of these is
        // hidden.
        Set<String> representatives = representativeMachinePaths();
        // Collect compact-machine block items (tiered or compressed copies) that are not a representative id.
        List<ItemStack> hiddenMachines = new ArrayList<>();
        for (Map.Entry<ResourceKey<Item>, net.minecraft.world.item.Item> entry : BuiltInRegistries.ITEM.entrySet()) {
            ResourceLocation id = entry.getKey().location();
            // Only mekmi block items are candidates, so mekmi items that are not blocks and every
            // other mod's items are never hidden.
            if (!"mekmi".equals(id.getNamespace()) || !(entry.getValue() instanceof BlockItem)) {
                continue;
            }
            String path = id.getPath();
            // A path is hidden only when it resolves to a representative without being one. For
            // example, with "machine" as a representative, "elite_machine" and "machine" plus a
            // compression suffix are hidden, "machine" stays, and an unrelated mekmi block is
            // ignored.
            if (!isKnownCompactMachinePath(path, representatives) || representatives.contains(path)) {
                continue;
            }
            hiddenMachines.add(new ItemStack(entry.getValue()));
        }
        // The removal call is skipped when nothing matched, which also keeps the debug count
        // meaningful.
        if (!hiddenMachines.isEmpty()) {
            ingredientManager.removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hiddenMachines);
            Mekmi.LOGGER.debug("JEI hid {} redundant compact-machine entries", hiddenMachines.size());
        }
    }

    /**
     * Built from the base id of every steam machine type and every MI processing kind, plus the
     * COMPACT variant id of each multiblock family listed below.
     */
    private static Set<String> representativeMachinePaths() {
        Set<String> representatives = new HashSet<>();
        for (CompactSteamMachineType machineType : CompactSteamMachineType.values()) {
            representatives.add(machineType.baseRegistryId());
        }
        for (CompactMIProcessingKind kind : CompactMIProcessingKind.values()) {
            representatives.add(kind.baseRegistryId());
        }
        representatives.add(CompactEbfVariant.COMPACT.registryId());
        representatives.add(CompactCokeOvenVariant.COMPACT.registryId());
        representatives.add(CompactDistillationVariant.COMPACT.registryId());
        representatives.add(CompactFusionReactorVariant.COMPACT.registryId());
        representatives.add(CompactHeatExchangerVariant.COMPACT.registryId());
        representatives.add(CompactImplosionCompressorVariant.COMPACT.registryId());
        representatives.add(CompactOilDrillingRigVariant.COMPACT.registryId());
        representatives.add(CompactPressurizerVariant.COMPACT.registryId());
        representatives.add(CompactUniversalFactoryVariant.COMPACT.registryId());
        representatives.add(CompactVacuumFreezerVariant.COMPACT.registryId());
        return representatives;
    }

    /**
     * The compression suffix is stripped first, then at most one tier prefix. So
     * "elite_machine_<suffix>" becomes "elite_machine", and removing "elite_" leaves "machine",
     * which matches. A prefix stacked on another prefix, or a suffix placed before the prefix,
     * never matches.
     */
    private static boolean isKnownCompactMachinePath(String path, Set<String> representatives) {
        String uncompressed = stripCompressionSuffix(path);
        if (representatives.contains(uncompressed)) {
            return true;
        }
        // A tier-prefixed path counts when the rest of its uncompressed id is a representative.
        for (String tierPrefix : List.of(
                "basic_",
                "advanced_",
                "elite_",
                "ultimate_",
                "absolute_",
                "supreme_",
                "cosmic_",
                "infinite_"
        )) {
            // The prefix check runs on the path after the suffix is removed, so tiered compressed
            // copies are caught as well as plain tiered ones.
            if (uncompressed.startsWith(tierPrefix)
                    && representatives.contains(uncompressed.substring(tierPrefix.length()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes at most one suffix: the first ratio in enum order whose "_"-joined suffix ends the
     * path. X1 is skipped, so its suffix is never stripped. A path with no matching suffix is
     * returned unchanged.
     */
    private static String stripCompressionSuffix(String path) {
        for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
            if (ratio == MekCompressionRatio.X1) {
                continue;
            }
            String suffix = "_" + ratio.suffix();
            if (path.endsWith(suffix)) {
                return path.substring(0, path.length() - suffix.length());
            }
        }
        return path;
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registry) {
        // Each machine family gets its own catalyst pass. Diesel machines are registered twice,
        // once for the mekmi diesel category and once for the external fluid-fuel type.
        registerTurbineCatalysts(registry, CompactSteamMachineType.TURBINE, CompactTurbineJeiCategory.STEAM_TURBINE_TYPE);
        registerTurbineCatalysts(registry, CompactSteamMachineType.PLASMA_TURBINE, CompactTurbineJeiCategory.PLASMA_TURBINE_TYPE);
        registerDieselFuelCatalysts(registry);
        registerDieselJeiCatalysts(registry);
        registerNuclearCatalysts(registry);
    }

    /**
     * Covers both diesel generator types. For each variant that MekmiSteamRegistry reports as
     * available, it adds the base item and then each compressed copy.
     */
    private static void registerDieselJeiCatalysts(IRecipeCatalystRegistration registry) {
        for (CompactSteamMachineType machineType : new CompactSteamMachineType[]{
                CompactSteamMachineType.DIESEL_GENERATOR,
                CompactSteamMachineType.LARGE_DIESEL_GENERATOR
        }) {
            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                registry.addRecipeCatalyst(
                        MekmiSteamRegistry.item(machineType, variant).get(),
                        CompactDieselJeiCategory.TYPE
                );
                // X1 is the base item already added above, so only higher ratios are looked up
                // here.
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    if (ratio == MekCompressionRatio.X1) {
                        continue;
                    }
                    DeferredHolder<Item, CompactSteamMachineBlockItem> compact =
                            MekmiSteamRegistry.compressedItem(machineType, variant, ratio);
                    // A null holder means no compressed item is registered for this type, variant
                    // and ratio, so that combination is skipped rather than dereferenced.
                    if (compact == null) {
                        continue;
                    }
                    registry.addRecipeCatalyst(compact.get(), CompactDieselJeiCategory.TYPE);
                }
            }
        }
    }

    /**
     * Registers the same item set as registerDieselJeiCatalysts, but for the
     * modern_industrialization fluid-fuel type. Diesel machines can then be found from that mod's
     * fuel list.
     */
    private static void registerDieselFuelCatalysts(IRecipeCatalystRegistration registry) {
        for (CompactSteamMachineType machineType : new CompactSteamMachineType[]{
                CompactSteamMachineType.DIESEL_GENERATOR,
                CompactSteamMachineType.LARGE_DIESEL_GENERATOR
        }) {
            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                registry.addRecipeCatalyst(
                        MekmiSteamRegistry.item(machineType, variant).get(),
                        MI_FLUID_FUELS_TYPE
                );
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    if (ratio == MekCompressionRatio.X1) {
                        continue;
                    }
                    DeferredHolder<Item, CompactSteamMachineBlockItem> compact =
                            MekmiSteamRegistry.compressedItem(machineType, variant, ratio);
                    if (compact == null) {
                        continue;
                    }
                    registry.addRecipeCatalyst(compact.get(), MI_FLUID_FUELS_TYPE);
                }
            }
        }
    }

    /**
     * Only the COMPACT variant at X1 is shown, so one category page covers all variants and
     * ratios. Plasma gives one recipe. Steam gives two that differ only in the boolean flag passed
     * to CompactTurbineJeiRecipe.steam.
     */
    private static List<CompactTurbineJeiRecipe> turbineRecipes(CompactSteamMachineType machineType) {
        List<CompactTurbineJeiRecipe> recipes = new ArrayList<>();
        if (machineType.isPlasmaTurbine()) {
            recipes.add(CompactTurbineJeiRecipe.plasma(CompactSteamVariant.COMPACT, MekCompressionRatio.X1));
        } else {
            recipes.add(CompactTurbineJeiRecipe.steam(CompactSteamVariant.COMPACT, MekCompressionRatio.X1, false));
            recipes.add(CompactTurbineJeiRecipe.steam(CompactSteamVariant.COMPACT, MekCompressionRatio.X1, true));
        }
        return recipes;
    }

    /**
     * Shared by both turbine kinds. The machine type picks which items are catalysts, and
     * recipeType picks the category they attach to. Unavailable variants are skipped, and missing
     * compressed holders are ignored as in the diesel helpers.
     */
    private static void registerTurbineCatalysts(
            IRecipeCatalystRegistration registry,
            CompactSteamMachineType machineType,
            RecipeType<CompactTurbineJeiRecipe> recipeType
    ) {
        for (CompactSteamVariant variant : CompactSteamVariant.values()) {
            if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                continue;
            }
            registry.addRecipeCatalyst(MekmiSteamRegistry.item(machineType, variant).get(), recipeType);
            for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                if (ratio == MekCompressionRatio.X1) {
                    continue;
                }
                DeferredHolder<Item, CompactSteamMachineBlockItem> compact =
                        MekmiSteamRegistry.compressedItem(machineType, variant, ratio);
                if (compact == null) {
                    continue;
                }
                registry.addRecipeCatalyst(compact.get(), recipeType);
            }
        }
    }

    /**
     * Same pattern as the turbine helper, fixed to the nuclear reactor type and the nuclear
     * category. Every available variant and each registered compressed copy becomes a catalyst.
     */
    private static void registerNuclearCatalysts(IRecipeCatalystRegistration registry) {
        for (CompactSteamVariant variant : CompactSteamVariant.values()) {
            if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                continue;
            }
            registry.addRecipeCatalyst(
                    MekmiSteamRegistry.item(CompactSteamMachineType.NUCLEAR_REACTOR, variant).get(),
                    CompactNuclearJeiCategory.TYPE
            );
            for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                if (ratio == MekCompressionRatio.X1) {
                    continue;
                }
                DeferredHolder<Item, CompactSteamMachineBlockItem> compact =
                        MekmiSteamRegistry.compressedItem(CompactSteamMachineType.NUCLEAR_REACTOR, variant, ratio);
                if (compact == null) {
                    continue;
                }
                registry.addRecipeCatalyst(
                        compact.get(),
                        CompactNuclearJeiCategory.TYPE
                );
            }
        }
    }

    @Override
    public ResourceLocation getPluginUid() {
        return PLUGIN_ID;
    }
}
