// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.TooltipFlag): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {
    };
}
