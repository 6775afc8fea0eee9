// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.tooltip.TooltipComponent): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
