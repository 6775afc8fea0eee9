// Stand-in for Mekanism (mekanism.common.item.interfaces.IUpgradeItem): only what mekmi calls; written from mekmi's callers.
package mekanism.common.item.interfaces;

import mekanism.api.Upgrade;

import net.minecraft.world.item.ItemStack;

public interface IUpgradeItem {
    Upgrade getUpgradeType(ItemStack stack);
}
