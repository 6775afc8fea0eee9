// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.inventory.MenuAccess): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.world.inventory.AbstractContainerMenu;

public interface MenuAccess<T extends AbstractContainerMenu> {
}
