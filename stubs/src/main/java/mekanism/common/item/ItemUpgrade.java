// Stand-in for Mekanism (mekanism.common.item.ItemUpgrade): only what mekmi calls; written from mekmi's callers.
package mekanism.common.item;

import mekanism.api.Upgrade;
import mekanism.common.item.interfaces.IUpgradeItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class ItemUpgrade extends Item implements IUpgradeItem {
    private final Upgrade upgrade;

    public ItemUpgrade(Upgrade upgrade, Properties properties) {
        super(properties);
        this.upgrade = upgrade;
    }

    @Override
    public Upgrade getUpgradeType(ItemStack stack) {
        return upgrade;
    }
}
