/*
 * Modern Industrialization bucket item whose display name is drawn in the colour given by
 * ParadoxInfiniteColor.textColor().
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.fluid.MIBucketItem;
import aztech.modern_industrialization.fluid.MIFluid;

import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class MekmiUltimateCompressionBucketItem extends MIBucketItem {
    public MekmiUltimateCompressionBucketItem(MIFluid fluid, int color, Item.Properties properties) {
        super(fluid, color, properties);
    }

    /**
     * Restyles a copy of the name that super returns, which keeps its text and its other style
     * fields.
     */
    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy()
            .withStyle(style -> style.withColor(ParadoxInfiniteColor.textColor()));
    }
}
