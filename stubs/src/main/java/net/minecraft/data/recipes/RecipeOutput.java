// Stand-in for Minecraft 1.21.1 (net.minecraft.data.recipes.RecipeOutput): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data.recipes;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

public interface RecipeOutput {
    void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement, ICondition... conditions);

    default RecipeOutput withConditions(ICondition... conditions) {
        RecipeOutput parent = this;
        return (id, recipe, advancement, extra) -> {
            ICondition[] all = java.util.Arrays.copyOf(conditions, conditions.length + extra.length);
            System.arraycopy(extra, 0, all, conditions.length, extra.length);
            parent.accept(id, recipe, advancement, all);
        };
    }
}
