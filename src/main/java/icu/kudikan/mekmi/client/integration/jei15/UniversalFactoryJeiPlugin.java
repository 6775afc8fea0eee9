/*
 * Registers the universal factory category with JEI and supplies its recipes on demand instead of
 * as a fixed list. registerCategories adds UniversalFactoryJeiCategory, and
 * registerRecipeCatalysts adds the item of every available factory variant plus its compressed
 * items. registerAdvanced installs a recipe manager plugin. On each JEI query that plugin reads
 * the universal factory recipes from the client world, drops repeated ids and filters the rest
 * against the focused ingredient, so the results follow the recipes the current world holds.
 */
package icu.kudikan.mekmi.client.integration.jei15;

import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.advanced.IRecipeManagerPlugin;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IAdvancedRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.RegistryObject;

@JeiPlugin
public final class UniversalFactoryJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = new ResourceLocation("mekmi", "universal_factory_jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new UniversalFactoryJeiCategory(registration.getJeiHelpers()));
    }

    @Override
    public void registerAdvanced(IAdvancedRegistration registration) {
        // Recipes reach JEI only through this plugin at lookup time, so they reflect the world the
        // client is in when JEI asks.
        registration.addRecipeManagerPlugin(new UniversalFactoryRecipeManagerPlugin());
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (CompactUniversalFactoryVariant variant : CompactUniversalFactoryVariant.values()) {
            // An unavailable variant is skipped entirely, including its compressed items.
            if (!MekmiUniversalFactoryRegistry.isVariantAvailable(variant)) {
                continue;
            }
            registration.addRecipeCatalyst(new ItemStack((ItemLike) MekmiUniversalFactoryRegistry.item(variant).get()),
                    new RecipeType[]{UniversalFactoryJeiCategory.TYPE});
            for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                // X1 is skipped, leaving the base item added above as the only catalyst for it.
                // Another ratio with no registered compressed item returns null and is skipped
                // below.
                if (ratio == MekCompressionRatio.X1) {
                    continue;
                }
                RegistryObject<CompactUniversalFactoryBlockItem> compressedItem =
                        MekmiUniversalFactoryRegistry.compressedItem(variant, ratio);
                if (compressedItem != null) {
                    registration.addRecipeCatalyst(new ItemStack((ItemLike) compressedItem.get()),
                            new RecipeType[]{UniversalFactoryJeiCategory.TYPE});
                }
            }
        }
    }

    private static final class UniversalFactoryRecipeManagerPlugin implements IRecipeManagerPlugin {
        /**
         * Each call rebuilds the whole recipe list from the world before testing the focus.
         */
        @Override
        public <V> List<RecipeType<?>> getRecipeTypes(IFocus<V> focus) {
            // Reports this category only for a focus that some current recipe matches.
            return currentRecipes().stream().anyMatch(recipe -> matches(recipe, focus))
                    ? List.of((RecipeType<?>) UniversalFactoryJeiCategory.TYPE) : List.of();
        }

        @Override
        public <T, V> List<T> getRecipes(IRecipeCategory<T> category, IFocus<V> focus) {
            // Copies first because recipesFor returns an immutable List.of() for other categories,
            // and removeIf on that would throw. The cast to MachineRecipe only applies to the
            // universal factory list.
            List<T> recipes = new ArrayList<>(recipesFor(category));
            recipes.removeIf(recipe -> !matches((MachineRecipe) recipe, focus));
            return recipes;
        }

        /**
         * A universal factory item, the catalyst, matches every recipe. Any other item or fluid
         * matches a recipe that takes it in for an input focus, or gives it out otherwise.
         */
        private static boolean matches(MachineRecipe recipe, IFocus<?> focus) {
            Object value = focus.getTypedValue().getIngredient();
            boolean inputRole = focus.getRole() == RecipeIngredientRole.INPUT;
            if (value instanceof ItemStack stack) {
                if (stack.m_41720_() instanceof CompactUniversalFactoryBlockItem) {
                    return true;
                }
                // Input items are tested with the recipe's Ingredient, so any item it accepts
                // matches. Output items compare only the Item, ignoring count and tag data.
                return inputRole ? recipe.itemInputs.stream().anyMatch(input -> input.ingredient.test(stack))
                        : recipe.itemOutputs.stream().anyMatch(output -> output.getStack().m_41720_() == stack.m_41720_());
            }
            if (value instanceof FluidStack fluid) {
                // Fluids compare by Fluid identity only, ignoring amount and stack data.
                return inputRole ? recipe.fluidInputs.stream().anyMatch(input -> input.fluid == fluid.getFluid())
                        : recipe.fluidOutputs.stream().anyMatch(output -> output.fluid == fluid.getFluid());
            }
            // A focus on any other ingredient type matches no recipe.
            return false;
        }

        @Override
        public <T> List<T> getRecipes(IRecipeCategory<T> category) {
            return recipesFor(category);
        }

        @SuppressWarnings("unchecked")
        private static <T> List<T> recipesFor(IRecipeCategory<T> category) {
            // Any other category gets an empty list, so the unchecked cast below only runs for the
            // universal factory type, whose recipes are MachineRecipe.
            if (!UniversalFactoryJeiCategory.TYPE.equals(category.getRecipeType())) {
                return List.of();
            }
            return (List<T>) currentRecipes();
        }

        private static List<MachineRecipe> currentRecipes() {
            Minecraft minecraft = Minecraft.m_91087_();
            // With no client world, as before a world is joined, there are no recipes to show.
            if (minecraft.f_91073_ == null) {
                return List.of();
            }

            // LinkedHashMap keeps first-seen order, and putIfAbsent keeps the first recipe for
            // each id. If recipes come back with ids a, b, a, the result is the first a, then b.
            Map<ResourceLocation, MachineRecipe> uniqueRecipes = new LinkedHashMap<>();
            for (MachineRecipe recipe : MekmiRecipeTypes.UNIVERSAL_FACTORY.getRecipes(minecraft.f_91073_)) {
                uniqueRecipes.putIfAbsent(recipe.m_6423_(), recipe);
            }
            // A new list is returned on each call, so callers may modify it.
            return new ArrayList<>(uniqueRecipes.values());
        }
    }
}
