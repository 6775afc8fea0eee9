// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.narration.NarrationElementOutput): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
    void add(String type, Component contents);
}
