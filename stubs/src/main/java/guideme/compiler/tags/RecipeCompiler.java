// Stand-in for GuideME (guideme.compiler.tags.RecipeCompiler): only what mekmi calls; written from mekmi's callers.
package guideme.compiler.tags;

import guideme.Guide;
import guideme.document.block.LytBlock;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import org.jetbrains.annotations.Nullable;

/** Builds the block a guide page shows for a recipe, from the guide's recipe type mappings. */
public final class RecipeCompiler {
    private RecipeCompiler() {
    }

    @Nullable
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static LytBlock createRecipeBox(Guide guide, RecipeHolder<?> holder) {
        List<Mapping> mappings = new ArrayList<>();
        for (RecipeTypeMappingSupplier supplier : guide.getExtensions(RecipeTypeMappingSupplier.EXTENSION_POINT)) {
            supplier.collect(new RecipeTypeMappingSupplier.RecipeTypeMappings() {
                @Override
                public <T extends Recipe<?>> void add(
                        RecipeType<T> recipeType, Function<RecipeHolder<T>, LytBlock> factory) {
                    mappings.add(new Mapping(recipeType, (Function) factory));
                }
            });
        }
        RecipeType<?> type = holder.value().getType();
        for (Mapping mapping : mappings) {
            if (mapping.type() == type) {
                LytBlock block = mapping.factory().apply(holder);
                if (block != null) {
                    return block;
                }
            }
        }
        return null;
    }

    private record Mapping(RecipeType<?> type, Function<RecipeHolder<?>, LytBlock> factory) {
    }
}
