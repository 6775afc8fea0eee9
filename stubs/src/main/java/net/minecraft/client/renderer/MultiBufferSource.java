// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.MultiBufferSource): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType renderType);

    /** Keeps every vertex emitted, by render type, instead of uploading it (a run reads them). */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, List<Vertex>> vertices = new LinkedHashMap<>();

        public record Vertex(float x, float y, float z, int red, int green, int blue, int alpha, float u, float v, int overlay, int light,
                float normalX, float normalY, float normalZ) {
        }

        @Override
        public VertexConsumer getBuffer(RenderType renderType) {
            List<Vertex> list = vertices.computeIfAbsent(renderType, type -> new ArrayList<>());
            return new VertexConsumer() {
                private float x, y, z, u, v, nx, ny, nz;
                private int red, green, blue, alpha, overlay, light;

                @Override
                public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
                    this.x = pose.transformX(x);
                    this.y = pose.transformY(y);
                    this.z = pose.transformZ(z);
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    this.red = red;
                    this.green = green;
                    this.blue = blue;
                    this.alpha = alpha;
                    return this;
                }

                @Override
                public VertexConsumer setUv(float u, float v) {
                    this.u = u;
                    this.v = v;
                    return this;
                }

                @Override
                public VertexConsumer setOverlay(int overlay) {
                    this.overlay = overlay;
                    return this;
                }

                @Override
                public VertexConsumer setLight(int light) {
                    this.light = light;
                    return this;
                }

                /** The normal ends a vertex. */
                @Override
                public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
                    // The normal is kept as given, whereas the game applies the pose's normal
                    // matrix; a vertex counts only once setNormal is called.
                    list.add(new Vertex(this.x, this.y, this.z, red, green, blue, alpha, u, v, overlay, light, x, y, z));
                    return this;
                }
            };
        }
    }
}
