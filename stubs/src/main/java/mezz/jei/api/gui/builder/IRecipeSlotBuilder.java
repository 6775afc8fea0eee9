// Stand-in for JEI (mezz.jei.api.gui.builder.IRecipeSlotBuilder): only what mekmi calls; written from mekmi's callers.
package mezz.jei.api.gui.builder;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height);

    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount);
}
