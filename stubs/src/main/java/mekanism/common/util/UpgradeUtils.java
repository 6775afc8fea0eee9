// Stand-in for Mekanism (mekanism.common.util.UpgradeUtils): only what mekmi calls; written from mekmi's callers.
package mekanism.common.util;

import mekanism.api.Upgrade;
import mekanism.common.registries.MekanismItems;

import net.minecraft.world.item.ItemStack;

public final class UpgradeUtils {
    private UpgradeUtils() {
    }

    /** One upgrade item of the type; EMPTY while the item is not registered. */
    public static ItemStack getStack(Upgrade upgrade) {
        var holder = MekanismItems.UPGRADES.get(upgrade);
        return holder != null && holder.isBound() ? new ItemStack(holder.get()) : ItemStack.EMPTY;
    }
}
