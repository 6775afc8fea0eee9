// Stand-in for Minecraft 1.21.1 (net.minecraft.world.MenuProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
