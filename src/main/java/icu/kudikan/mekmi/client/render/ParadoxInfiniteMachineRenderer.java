/*
 * Draws one full-bright, tinted quad just in front of the south face of whatever block entity type
 * it is created for, with the texture chosen per instance from a directory name. The constructor
 * builds the texture path once, and each render call reads the tint from ParadoxInfiniteColor and
 * emits four corners through vertex. The world light value passed to render is not used, so the
 * overlay looks the same in darkness and in daylight.
 */
package icu.kudikan.mekmi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Renders a tinted, full-bright front core overlay on a machine's south face. */
public final class ParadoxInfiniteMachineRenderer<T extends BlockEntity>
        implements BlockEntityRenderer<T> {
    /**
     * Places the quad 0.003 blocks beyond the south face at z = 1, so it sits in front of the
     * block's own surface.
     */
    private static final float OUTSET = 0.003F;
    private final ResourceLocation overlayTexture;

    /**
     * The context is not used. Example: the directory "crusher" gives
     * mekmi:textures/block/crusher/infinite/front_core_overlay.png.
     */
    public ParadoxInfiniteMachineRenderer(BlockEntityRendererProvider.Context context, String textureDirectory) {
        this.overlayTexture = ResourceLocation.fromNamespaceAndPath(
                "mekmi",
                "textures/block/" + textureDirectory + "/infinite/front_core_overlay.png");
    }

    @Override
    public void render(
            T blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        int red = ParadoxInfiniteColor.red();
        int green = ParadoxInfiniteColor.green();
        int blue = ParadoxInfiniteColor.blue();
        VertexConsumer vertices = bufferSource.getBuffer(RenderType.entityCutoutNoCull(this.overlayTexture));
        // packedLight is not forwarded, because vertex always writes full brightness instead.
        renderSouth(vertices, poseStack.last(), red, green, blue, packedOverlay);
    }

    private static void renderSouth(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedOverlay) {
        // The corners run bottom-left, bottom-right, top-right, top-left, with v = 1 at the bottom
        // so the texture is sampled top-down.
        float z = 1.0F + OUTSET;
        vertex(vertices, pose, 0.0F, 0.0F, z, 0.0F, 1.0F, red, green, blue, packedOverlay);
        vertex(vertices, pose, 1.0F, 0.0F, z, 1.0F, 1.0F, red, green, blue, packedOverlay);
        vertex(vertices, pose, 1.0F, 1.0F, z, 1.0F, 0.0F, red, green, blue, packedOverlay);
        vertex(vertices, pose, 0.0F, 1.0F, z, 0.0F, 0.0F, red, green, blue, packedOverlay);
    }

    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            int red,
            int green,
            int blue,
            int packedOverlay) {
        // The texture is sampled whole with no animation offset, and the normal is fixed at +Z to
        // match the south face.
        vertices.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, v)
                .setOverlay(packedOverlay)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0.0F, 0.0F, 1.0F);
    }
}
