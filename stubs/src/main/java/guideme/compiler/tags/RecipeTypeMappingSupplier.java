// Stand-in for GuideME (guideme.compiler.tags.RecipeTypeMappingSupplier): only what mekmi calls; written from mekmi's callers.
package guideme.compiler.tags;

import guideme.document.block.LytBlock;
import guideme.extensions.ExtensionPoint;

import java.util.function.Function;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/** Guide extension that tells the guide how to show recipes of given types. */
public interface RecipeTypeMappingSupplier {
    ExtensionPoint<RecipeTypeMappingSupplier> EXTENSION_POINT = new ExtensionPoint<>(RecipeTypeMappingSupplier.class);

    void collect(RecipeTypeMappings mappings);

    interface RecipeTypeMappings {
        <T extends Recipe<?>> void add(RecipeType<T> recipeType, Function<RecipeHolder<T>, @Nullable LytBlock> factory);
    }
}
