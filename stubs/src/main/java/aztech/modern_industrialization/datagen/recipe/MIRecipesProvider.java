// Stand-in for Modern Industrialization (aztech.modern_industrialization.datagen.recipe.MIRecipesProvider): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.datagen.recipe;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.RecipeProvider;

/** Base of recipe providers that write MI machine recipes. */
public abstract class MIRecipesProvider extends RecipeProvider {
    public MIRecipesProvider(PackOutput output) {
        super(output, CompletableFuture.completedFuture(RegistryAccess.EMPTY));
    }

    @Override
    protected abstract void buildRecipes(RecipeOutput output);
}
