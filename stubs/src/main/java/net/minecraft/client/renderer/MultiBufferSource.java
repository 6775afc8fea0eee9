// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);
}
