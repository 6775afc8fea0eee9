// Stand-in for Minecraft 1.21.1 (net.minecraft.network.chat.ComponentContents): only what mekmi calls; written from mekmi's callers.
package net.minecraft.network.chat;

public interface ComponentContents {
    String getText();
}
