// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.recipe.MachineRecipeType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/** A machine's recipe type, also its serializer; recipes are looked up in the level's recipe manager. */
public class MachineRecipeType implements RecipeType<MachineRecipe>, RecipeSerializer<MachineRecipe> {
    private final ResourceLocation id;
    private boolean allowItemInput;
    private boolean allowFluidInput;
    private boolean allowItemOutput;
    private boolean allowFluidOutput;

    public MachineRecipeType(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public String getPath() {
        return id.getPath();
    }

    public MachineRecipeType withItemInputs() {
        allowItemInput = true;
        return this;
    }

    public MachineRecipeType withFluidInputs() {
        allowFluidInput = true;
        return this;
    }

    public MachineRecipeType withItemOutputs() {
        allowItemOutput = true;
        return this;
    }

    public MachineRecipeType withFluidOutputs() {
        allowFluidOutput = true;
        return this;
    }

    protected void fillRecipeList(Level level, List<RecipeHolder<MachineRecipe>> target) {
        target.addAll(level.getRecipeManager().getAllRecipesFor(this));
    }

    public Collection<RecipeHolder<MachineRecipe>> getRecipesWithoutCache(Level level) {
        List<RecipeHolder<MachineRecipe>> recipes = new ArrayList<>();
        fillRecipeList(level, recipes);
        return recipes;
    }

    /**
     * Unlike Modern Industrialization, whose version keeps a cached recipe list, this stub caches
     * nothing: it ignores the cache and builds a fresh list from the level's recipe manager on
     * every call, just as getRecipesWithoutCache does.
     */
    public Collection<RecipeHolder<MachineRecipe>> getRecipesWithCache(ServerLevel level) {
        return getRecipesWithoutCache(level);
    }

    @Override
    public JsonObject toJson(MachineRecipe recipe) {
        JsonObject json = new JsonObject();
        json.addProperty("type", id.toString());
        json.addProperty("eu", recipe.eu);
        json.addProperty("duration", recipe.duration);
        JsonArray itemInputs = new JsonArray();
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            itemInputs.add(amounted(input.ingredient().toJson(), input.amount(), input.probability()));
        }
        JsonArray fluidInputs = new JsonArray();
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            fluidInputs.add(amounted(named("fluid", BuiltInRegistries.FLUID.getKey(input.getInputFluids().getFirst())), input.amount(), input.probability()));
        }
        JsonArray itemOutputs = new JsonArray();
        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            itemOutputs.add(amounted(named("item", BuiltInRegistries.ITEM.getKey(output.variant().getItem())), output.amount(), output.probability()));
        }
        JsonArray fluidOutputs = new JsonArray();
        for (MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
            fluidOutputs.add(amounted(named("fluid", BuiltInRegistries.FLUID.getKey(output.fluid())), output.amount(), output.probability()));
        }
        for (var list : List.of(Map.entry("item_inputs", itemInputs), Map.entry("fluid_inputs", fluidInputs),
                Map.entry("item_outputs", itemOutputs), Map.entry("fluid_outputs", fluidOutputs))) {
            if (list.getValue().size() > 0) {
                json.add(list.getKey(), list.getValue());
            }
        }
        return json;
    }

    private static JsonObject named(String key, ResourceLocation id) {
        JsonObject json = new JsonObject();
        json.addProperty(key, id.toString());
        return json;
    }

    private static JsonObject amounted(JsonObject json, long amount, float probability) {
        json.addProperty("amount", amount);
        if (probability != 1f) {
            json.addProperty("probability", probability);
        }
        return json;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
