// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.narration.NarratableEntry): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
