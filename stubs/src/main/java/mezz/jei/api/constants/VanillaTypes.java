// Stand-in for JEI (mezz.jei.api.constants.VanillaTypes): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    public static final IIngredientType<ItemStack> ITEM_STACK = new IIngredientType<>() {
    };

    private VanillaTypes() {
    }
}
