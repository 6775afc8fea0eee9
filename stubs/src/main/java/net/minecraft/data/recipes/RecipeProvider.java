// Stand-in for Minecraft 1.21.1 (net.minecraft.data.recipes.RecipeProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data.recipes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;

public abstract class RecipeProvider implements DataProvider {
    protected final PackOutput output;
    private final CompletableFuture<HolderLookup.Provider> registries;
    /** The recipes the last run produced. */
    public final List<Entry> generated = new ArrayList<>();

    public RecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        this.output = output;
        this.registries = registries;
    }

    public record Entry(ResourceLocation id, Recipe<?> recipe, List<ICondition> conditions) {
    }

    protected void buildRecipes(RecipeOutput output) {
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generated.clear();
        buildRecipes(new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder advancement, ICondition... conditions) {
                generated.add(new Entry(id, recipe, List.of(conditions)));
            }
        });
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public String getName() {
        return "Recipes";
    }
}
