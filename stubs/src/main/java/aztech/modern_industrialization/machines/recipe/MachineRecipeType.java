// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.recipe.MachineRecipeType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.recipe;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;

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

    public boolean allowsItemInputs() {
        return allowItemInput;
    }

    public boolean allowsFluidInputs() {
        return allowFluidInput;
    }

    public boolean allowsItemOutputs() {
        return allowItemOutput;
    }

    public boolean allowsFluidOutputs() {
        return allowFluidOutput;
    }

    protected void fillRecipeList(Level level, List<RecipeHolder<MachineRecipe>> target) {
        target.addAll(level.getRecipeManager().getAllRecipesFor(this));
    }

    public Collection<RecipeHolder<MachineRecipe>> getRecipesWithoutCache(Level level) {
        List<RecipeHolder<MachineRecipe>> recipes = new ArrayList<>();
        fillRecipeList(level, recipes);
        return recipes;
    }

    public Collection<RecipeHolder<MachineRecipe>> getRecipesWithCache(ServerLevel level) {
        return getRecipesWithoutCache(level);
    }

    public RecipeHolder<MachineRecipe> getRecipe(Level level, ResourceLocation recipeId) {
        for (RecipeHolder<MachineRecipe> holder : getRecipesWithoutCache(level)) {
            if (holder.id().equals(recipeId)) {
                return holder;
            }
        }
        return null;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, MachineRecipe> streamCodec() {
        return new StreamCodec<>() {
            @Override
            public MachineRecipe decode(RegistryFriendlyByteBuf buf) {
                MachineRecipe recipe = new MachineRecipe(MachineRecipeType.this, buf.readVarInt(), buf.readVarInt());
                for (int i = buf.readVarInt(); i > 0; i--) {
                    List<ItemStack> items = new ArrayList<>();
                    for (int j = buf.readVarInt(); j > 0; j--) {
                        items.add(new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation())));
                    }
                    recipe.itemInputs.add(new MachineRecipe.ItemInput(Ingredient.of(items.toArray(ItemStack[]::new)), buf.readVarInt(), buf.readFloat()));
                }
                for (int i = buf.readVarInt(); i > 0; i--) {
                    Fluid fluid = BuiltInRegistries.FLUID.get(buf.readResourceLocation());
                    recipe.fluidInputs.add(new MachineRecipe.FluidInput(FluidIngredient.of(fluid), buf.readLong(), buf.readFloat()));
                }
                for (int i = buf.readVarInt(); i > 0; i--) {
                    ItemVariant item = ItemVariant.of(BuiltInRegistries.ITEM.get(buf.readResourceLocation()));
                    recipe.itemOutputs.add(new MachineRecipe.ItemOutput(item, buf.readVarInt(), buf.readFloat()));
                }
                for (int i = buf.readVarInt(); i > 0; i--) {
                    Fluid fluid = BuiltInRegistries.FLUID.get(buf.readResourceLocation());
                    recipe.fluidOutputs.add(new MachineRecipe.FluidOutput(fluid, buf.readLong(), buf.readFloat()));
                }
                return recipe;
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buf, MachineRecipe recipe) {
                buf.writeVarInt(recipe.eu);
                buf.writeVarInt(recipe.duration);
                buf.writeVarInt(recipe.itemInputs.size());
                for (MachineRecipe.ItemInput input : recipe.itemInputs) {
                    ItemStack[] items = input.ingredient().getItems();
                    buf.writeVarInt(items.length);
                    for (ItemStack item : items) {
                        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(item.getItem()));
                    }
                    buf.writeVarInt(input.amount());
                    buf.writeFloat(input.probability());
                }
                buf.writeVarInt(recipe.fluidInputs.size());
                for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
                    buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(input.getInputFluids().getFirst()));
                    buf.writeLong(input.amount());
                    buf.writeFloat(input.probability());
                }
                buf.writeVarInt(recipe.itemOutputs.size());
                for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
                    buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(output.variant().getItem()));
                    buf.writeVarInt(output.amount());
                    buf.writeFloat(output.probability());
                }
                buf.writeVarInt(recipe.fluidOutputs.size());
                for (MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
                    buf.writeResourceLocation(BuiltInRegistries.FLUID.getKey(output.fluid()));
                    buf.writeLong(output.amount());
                    buf.writeFloat(output.probability());
                }
            }
        };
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
