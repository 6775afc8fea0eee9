// Stand-in for Modern Industrialization (aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.blocks.forgehammer;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;

/** Forge hammer: count of the ingredient becomes the result, costing hammerDamage tool durability. */
public record ForgeHammerRecipe(Ingredient ingredient, int count, ItemStack result, int hammerDamage)
        implements Recipe<SingleRecipeInput> {
    public static final RecipeSerializer<ForgeHammerRecipe> SERIALIZER = new RecipeSerializer<>() {
    };

    /** MI's forge hammer recipes on vanilla items. */
    public static List<RecipeHolder<ForgeHammerRecipe>> defaults() {
        return List.of(
                new RecipeHolder<>(MI.id("forge_hammer/gravel"), new ForgeHammerRecipe(Ingredient.of(Items.COBBLESTONE), 1, new ItemStack(Items.GRAVEL), 0)),
                new RecipeHolder<>(MI.id("forge_hammer/sand"), new ForgeHammerRecipe(Ingredient.of(Items.GRAVEL), 1, new ItemStack(Items.SAND), 0)));
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return MIRegistries.FORGE_HAMMER_RECIPE_TYPE.get();
    }
}
