// Stand-in for JEI (mezz.jei.api.helpers.IGuiHelper): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createDrawableItemStack(ItemStack stack);
}
