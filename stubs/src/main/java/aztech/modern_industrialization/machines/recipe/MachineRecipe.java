// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.recipe.MachineRecipe): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.recipe;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;

/** A machine recipe: item and fluid inputs and outputs with amounts and probabilities, EU/t and duration. */
public class MachineRecipe implements Recipe<RecipeInput> {
    final MachineRecipeType type;
    public int eu;
    public int duration;
    public final List<ItemInput> itemInputs = new ArrayList<>();
    public final List<FluidInput> fluidInputs = new ArrayList<>();
    public final List<ItemOutput> itemOutputs = new ArrayList<>();
    public final List<FluidOutput> fluidOutputs = new ArrayList<>();

    public MachineRecipe(MachineRecipeType type, int eu, int duration) {
        this.type = type;
        this.eu = eu;
        this.duration = duration;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return type;
    }

    @Override
    public MachineRecipeType getType() {
        return type;
    }

    public record ItemInput(Ingredient ingredient, int amount, float probability) {
        public boolean matches(ItemStack stack) {
            return ingredient.test(stack);
        }
    }

    public record FluidInput(FluidIngredient fluid, long amount, float probability) {
        public List<Fluid> getInputFluids() {
            List<Fluid> fluids = new ArrayList<>();
            for (FluidStack stack : fluid.getStacks()) {
                fluids.add(stack.getFluid());
            }
            return fluids;
        }
    }

    public record ItemOutput(ItemVariant variant, int amount, float probability) {
        public ItemStack getStack() {
            return variant.toStack(amount);
        }
    }

    public record FluidOutput(Fluid fluid, long amount, float probability) {
    }
}
