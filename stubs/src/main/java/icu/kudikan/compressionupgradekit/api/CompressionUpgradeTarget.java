// Stand-in for Compression Upgrade Kit (icu.kudikan.compressionupgradekit.api.CompressionUpgradeTarget): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.compressionupgradekit.api;

import net.minecraft.world.item.ItemStack;

/** A block entity a kit can be used on. installCompressionUpgrade may shrink the stack it is given. */
public interface CompressionUpgradeTarget {
    boolean acceptsCompressionUpgrade(ItemStack stack);

    boolean installCompressionUpgrade(ItemStack stack);
}
