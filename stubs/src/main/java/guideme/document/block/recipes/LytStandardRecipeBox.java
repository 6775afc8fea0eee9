// Stand-in for GuideME (guideme.document.block.recipes.LytStandardRecipeBox): only what mekmi calls; written from mekmi's callers.
package guideme.document.block.recipes;

import guideme.document.block.LytBlock;
import guideme.document.block.LytSlotGrid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/** A recipe box: title and icon on top, input grid, arrow, output grid, extra blocks below. */
public class LytStandardRecipeBox extends LytBlock {
    private final RecipeHolder<?> recipe;
    private final String title;
    private final ItemStack icon;
    @Nullable
    private final LytSlotGrid input;
    @Nullable
    private final LytSlotGrid output;
    private final List<LytBlock> bottom;

    private LytStandardRecipeBox(Builder builder, RecipeHolder<?> recipe) {
        this.recipe = recipe;
        this.title = builder.title;
        this.icon = builder.icon;
        this.input = builder.input;
        this.output = builder.output;
        this.bottom = List.copyOf(builder.bottom);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getIcon() {
        return icon;
    }

    @Nullable
    public LytSlotGrid getInput() {
        return input;
    }

    public List<LytBlock> getBottom() {
        return bottom;
    }

    public static final class Builder {
        private String title = "";
        private ItemStack icon = ItemStack.EMPTY;
        private LytSlotGrid input;
        private LytSlotGrid output;
        private final List<LytBlock> bottom = new ArrayList<>();

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder icon(ItemStack icon) {
            this.icon = icon.copy();
            return this;
        }

        public Builder input(LytSlotGrid input) {
            this.input = input;
            return this;
        }

        public Builder output(LytSlotGrid output) {
            this.output = output;
            return this;
        }

        public Builder addBottom(LytBlock block) {
            bottom.add(block);
            return this;
        }

        public LytStandardRecipeBox build(RecipeHolder<?> recipe) {
            return new LytStandardRecipeBox(this, recipe);
        }
    }
}
