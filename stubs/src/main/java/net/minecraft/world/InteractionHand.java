// Stand-in for Minecraft 1.21.1 (net.minecraft.world.InteractionHand): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
