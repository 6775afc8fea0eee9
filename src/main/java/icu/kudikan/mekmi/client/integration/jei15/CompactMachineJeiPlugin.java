/*
 * JEI plugin that marks compact machine items as workstations for Modern Industrialization recipe
 * categories. registerRecipeCatalysts first calls CompactEbfRecipeViewerIntegration.register(). It
 * then walks that class's map from category path to item ids, creates the modern_industrialization
 * recipe type for each key, and adds each item found in the item registry as a catalyst for that
 * type.
 */
package icu.kudikan.mekmi.client.integration.jei15;

import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import icu.kudikan.mekmi.integration.mi.CompactEbfRecipeViewerIntegration;

import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

@JeiPlugin
public final class CompactMachineJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = new ResourceLocation("mekmi", "compact_machine_workstations_jei");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Called before workstationItems() is read, so the map is taken only after this call.
        CompactEbfRecipeViewerIntegration.register();
        for (Map.Entry<String, List<ResourceLocation>> entry : CompactEbfRecipeViewerIntegration.workstationItems().entrySet()) {
            RecipeType<MachineRecipe> recipeType =
                    RecipeType.create("modern_industrialization", entry.getKey(), MachineRecipe.class);
            for (ResourceLocation itemId : entry.getValue()) {
                Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
                // Unknown ids resolve to the registry's default air item, which is skipped so that
                // no empty stack is added as a catalyst.
                if (item != Items.f_41852_) {
                    registration.addRecipeCatalyst(new ItemStack(item), new RecipeType[]{recipeType});
                }
            }
        }
    }
}
