// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.recipe;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;

/** Builds a MachineRecipe; items are named by id or by "#tag". */
public class MachineRecipeBuilder {
    protected final MachineRecipe recipe;

    public MachineRecipeBuilder(MachineRecipeType type, int eu, int duration) {
        this.recipe = new MachineRecipe(type, eu, duration);
    }

    public MachineRecipeBuilder addItemInput(String item, int amount) {
        return addItemInput(item, amount, 1f);
    }

    public MachineRecipeBuilder addItemInput(String item, int amount, float probability) {
        Ingredient ingredient = item.startsWith("#")
                ? Ingredient.of(TagKey.create(Registries.ITEM, ResourceLocation.parse(item.substring(1))))
                : Ingredient.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item)));
        recipe.itemInputs.add(new MachineRecipe.ItemInput(ingredient, amount, probability));
        return this;
    }

    public MachineRecipeBuilder addItemOutput(String item, int amount) {
        return addItemOutput(item, amount, 1f);
    }

    public MachineRecipeBuilder addItemOutput(String item, int amount, float probability) {
        recipe.itemOutputs.add(new MachineRecipe.ItemOutput(
                ItemVariant.of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(item))), amount, probability));
        return this;
    }

    public MachineRecipeBuilder addFluidInput(Fluid fluid, int amount) {
        return addFluidInput(fluid, amount, 1f);
    }

    public MachineRecipeBuilder addFluidInput(Fluid fluid, int amount, float probability) {
        recipe.fluidInputs.add(new MachineRecipe.FluidInput(FluidIngredient.of(fluid), amount, probability));
        return this;
    }

    public MachineRecipeBuilder addFluidOutput(Fluid fluid, int amount) {
        return addFluidOutput(fluid, amount, 1f);
    }

    public MachineRecipeBuilder addFluidOutput(Fluid fluid, int amount, float probability) {
        recipe.fluidOutputs.add(new MachineRecipe.FluidOutput(fluid, amount, probability));
        return this;
    }

    public MachineRecipe build() {
        return recipe;
    }

    public void offerTo(RecipeOutput output, String path) {
        output.accept(MI.id(recipe.getType().getPath() + "/" + path), recipe, null);
    }
}
