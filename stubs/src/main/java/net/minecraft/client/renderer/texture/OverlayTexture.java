// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.texture.OverlayTexture): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
