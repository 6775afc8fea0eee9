// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.recipe.ProxyableMachineRecipeType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.recipe;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/** A recipe type whose recipe list is built by the subclass, e.g. from other types. */
public abstract class ProxyableMachineRecipeType extends MachineRecipeType {
    public ProxyableMachineRecipeType(ResourceLocation id) {
        super(id);
    }

    @Override
    protected abstract void fillRecipeList(Level level, List<RecipeHolder<MachineRecipe>> target);
}
