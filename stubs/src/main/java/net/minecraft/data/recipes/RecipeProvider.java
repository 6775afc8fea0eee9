// Stand-in for Minecraft 1.21.1 (net.minecraft.data.recipes.RecipeProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data.recipes;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;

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
                // The advancement is dropped, and a repeated id is simply added again. Minecraft's
                // provider throws on a duplicate recipe id and also writes each advancement's
                // JSON.
                generated.add(new Entry(id, recipe, List.of(conditions)));
            }
        });
        try {
            for (Entry entry : generated) {
                cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.DATA_PACK).resolve(entry.id().getNamespace())
                        .resolve("recipe").resolve(entry.id().getPath() + ".json"),
                        new GsonBuilder().setPrettyPrinting().create().toJson(toJson(entry)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }

    /** The recipe's own JSON, led by its load conditions. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonObject toJson(Entry entry) {
        JsonObject json = new JsonObject();
        if (!entry.conditions().isEmpty()) {
            JsonArray conditions = new JsonArray();
            for (ICondition condition : entry.conditions()) {
                JsonObject c = new JsonObject();
                // Only ModLoadedCondition is written out, and any other condition becomes an empty
                // object. NeoForge serializes every condition through its codec.
                if (condition instanceof ModLoadedCondition modLoaded) {
                    c.addProperty("type", "neoforge:mod_loaded");
                    c.addProperty("modid", modLoaded.modid());
                }
                conditions.add(c);
            }
            json.add("neoforge:conditions", conditions);
        }
        JsonObject body = ((RecipeSerializer) entry.recipe().getSerializer()).toJson(entry.recipe());
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            json.add(e.getKey(), e.getValue());
        }
        return json;
    }
}
