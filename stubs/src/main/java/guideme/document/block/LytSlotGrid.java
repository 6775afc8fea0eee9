// Stand-in for GuideME (guideme.document.block.LytSlotGrid): only what mekmi calls; written from mekmi's callers.
package guideme.document.block;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

import org.jetbrains.annotations.Nullable;

/** A grid of ingredient slots; empty slots hold null. */
public class LytSlotGrid extends LytBlock {
    private final int width;
    private final int height;
    private final Ingredient[] slots;

    public LytSlotGrid(int width, int height) {
        this.width = width;
        this.height = height;
        this.slots = new Ingredient[width * height];
    }

    public static LytSlotGrid rowFromStacks(List<ItemStack> stacks, boolean skipEmpty) {
        List<ItemStack> shown = skipEmpty ? stacks.stream().filter(stack -> !stack.isEmpty()).toList() : stacks;
        LytSlotGrid grid = new LytSlotGrid(shown.size(), 1);
        for (int i = 0; i < shown.size(); i++) {
            grid.setIngredient(i, 0, Ingredient.of(shown.get(i)));
        }
        return grid;
    }

    public void setIngredient(int x, int y, Ingredient ingredient) {
        if (x < 0 || x >= width || y < 0 || y >= height) {
            throw new IndexOutOfBoundsException("Slot " + x + "," + y + " outside " + width + "x" + height);
        }
        slots[y * width + x] = ingredient;
    }

    @Nullable
    public Ingredient getIngredient(int x, int y) {
        return slots[y * width + x];
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
