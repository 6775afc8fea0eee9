/*
 * Draws six tinted, animated overlay quads just outside the faces of the unit cube around a
 * Compact Electric Blast Furnace. render reads the level's game time to pick one of 16 animation
 * frames and stores that frame's V offset in a static field. It then fetches the tint from
 * ParadoxInfiniteColor and calls one face method per side, each with its own texture and a cutout
 * no-cull buffer. Each face method emits four corners through vertex, which maps the face's 0..1 V
 * coordinate into the current frame's sixteenth of the texture. Because vertex reads the static
 * offset, render must set it before any face is drawn.
 */
package icu.kudikan.mekmi.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Renders animated, tinted Paradox overlays on all six faces of the Compact Electric Blast Furnace. */
public final class ParadoxInfiniteCompactEbfRenderer implements BlockEntityRenderer<CompactElectricBlastFurnaceBlockEntity> {
    /**
     * Root directory inside the mekmi namespace; overlay appends the face name and the
     * _overlay.png suffix to it.
     */
    private static final String OVERLAY_ROOT = "textures/block/compact_electric_blast_furnace/infinite/";
    private static final ResourceLocation FRONT_TEXTURE = overlay("front");
    private static final ResourceLocation BACK_TEXTURE = overlay("back");
    private static final ResourceLocation LEFT_TEXTURE = overlay("left");
    private static final ResourceLocation RIGHT_TEXTURE = overlay("right");
    private static final ResourceLocation UP_TEXTURE = overlay("up");
    private static final ResourceLocation DOWN_TEXTURE = overlay("down");
    /**
     * Pushes each quad 0.002 blocks outside the unit cube, so it sits in front of the block's own
     * face rather than in the same plane.
     */
    private static final float OUTSET = 0.002F;
    /**
     * Height in V of one animation frame, which is 1/16, so 16 frames fill V from 0 to 1, matching
     * the modulo 16 in render.
     */
    private static final float ANIMATION_FRAME_V = 0.0625F;
    /**
     * Shared by every instance and rewritten by each render call before any vertex is emitted;
     * calling the face methods without setting it first would reuse the frame of whichever furnace
     * rendered last.
     */
    private static float animationVOffset;

    /**
     * The context is not used, because the textures and the animation state are all static.
     */
    public ParadoxInfiniteCompactEbfRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            CompactElectricBlastFurnaceBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        PoseStack.Pose pose = poseStack.last();
        // With no level the time falls back to 0, which selects frame 0.
        long gameTime = blockEntity.getLevel() == null ? 0 : blockEntity.getLevel().getGameTime();
        // The cast truncates partialTick, so values below 1 add nothing; the frame changes once
        // every 4 whole ticks and the 16 frames repeat every 64 ticks. Example: game time 100
        // gives 100 / 4 = 25, and 25 % 16 = 9.
        int frame = (int) (((gameTime + (long) partialTick) / 4L) % 16L);
        // Frame 9 gives an offset of 9 * 0.0625 = 0.5625, so this call's quads sample V from
        // 0.5625 to 0.625.
        animationVOffset = frame * ANIMATION_FRAME_V;
        // The tint is read once per call and applied to all 24 vertices of the six faces.
        int red = ParadoxInfiniteColor.red();
        int green = ParadoxInfiniteColor.green();
        int blue = ParadoxInfiniteColor.blue();

        // Each face requests its own buffer because each face uses a different texture; the
        // no-cull type also draws the back side of each quad.
        renderSouth(bufferSource.getBuffer(RenderType.entityCutoutNoCull(FRONT_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
        renderNorth(bufferSource.getBuffer(RenderType.entityCutoutNoCull(BACK_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
        renderWest(bufferSource.getBuffer(RenderType.entityCutoutNoCull(LEFT_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
        renderEast(bufferSource.getBuffer(RenderType.entityCutoutNoCull(RIGHT_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
        renderUp(bufferSource.getBuffer(RenderType.entityCutoutNoCull(UP_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
        renderDown(bufferSource.getBuffer(RenderType.entityCutoutNoCull(DOWN_TEXTURE)), pose, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * For the face "up" this yields
     * mekmi:textures/block/compact_electric_blast_furnace/infinite/up_overlay.png.
     */
    private static ResourceLocation overlay(String face) {
        return ResourceLocation.fromNamespaceAndPath("mekmi", OVERLAY_ROOT + face + "_overlay.png");
    }

    /**
     * The south face lies at z = 1 + OUTSET with normal +Z; the corners run bottom-left,
     * bottom-right, top-right, top-left, and v is 1 at the bottom and 0 at the top.
     */
    private static void renderSouth(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float z = 1.0F + OUTSET;
        vertex(vertices, pose, 0.0F, 0.0F, z, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, 0.0F, z, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, 1.0F, z, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 0.0F, 1.0F, z, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The north face lies at z = -OUTSET with normal -Z; u is 1 at x = 0 and 0 at x = 1, the
     * reverse of the south face.
     */
    private static void renderNorth(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float z = -OUTSET;
        vertex(vertices, pose, 1.0F, 0.0F, z, 0.0F, 1.0F, 0.0F, 0.0F, -1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 0.0F, 0.0F, z, 1.0F, 1.0F, 0.0F, 0.0F, -1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 0.0F, 1.0F, z, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, 1.0F, z, 0.0F, 0.0F, 0.0F, 0.0F, -1.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The west face lies at x = -OUTSET with normal -X; u goes from 1 at z = 0 to 0 at z = 1, and
     * v again runs from 1 at the bottom to 0 at the top.
     */
    private static void renderWest(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float x = -OUTSET;
        vertex(vertices, pose, x, 0.0F, 0.0F, 1.0F, 1.0F, -1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 0.0F, 1.0F, 0.0F, 1.0F, -1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 1.0F, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 1.0F, 0.0F, 1.0F, 0.0F, -1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The east face lies at x = 1 + OUTSET with normal +X; u goes from 1 at z = 1 to 0 at z = 0.
     */
    private static void renderEast(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float x = 1.0F + OUTSET;
        vertex(vertices, pose, x, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 1.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, x, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The top face lies at y = 1 + OUTSET with normal +Y; v is 1 along z = 1 and 0 along z = 0.
     */
    private static void renderUp(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float y = 1.0F + OUTSET;
        vertex(vertices, pose, 0.0F, y, 1.0F, 0.0F, 1.0F, 0.0F, 1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, y, 1.0F, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, y, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 0.0F, y, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * The bottom face lies at y = -OUTSET with normal -Y; v is 1 along z = 0 and 0 along z = 1,
     * the reverse of the top face.
     */
    private static void renderDown(VertexConsumer vertices, PoseStack.Pose pose, int red, int green, int blue, int packedLight, int packedOverlay) {
        float y = -OUTSET;
        vertex(vertices, pose, 0.0F, y, 0.0F, 0.0F, 1.0F, 0.0F, -1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, y, 0.0F, 1.0F, 1.0F, 0.0F, -1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 1.0F, y, 1.0F, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
        vertex(vertices, pose, 0.0F, y, 1.0F, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, red, green, blue, packedLight, packedOverlay);
    }

    /**
     * Squeezes the face-local v in 0..1 into the current frame's band; alpha is fixed at 255, so
     * only the cutout test can hide texels.
     */
    private static void vertex(
            VertexConsumer vertices,
            PoseStack.Pose pose,
            float x,
            float y,
            float z,
            float u,
            float v,
            float normalX,
            float normalY,
            float normalZ,
            int red,
            int green,
            int blue,
            int packedLight,
            int packedOverlay) {
        // Example: with an offset of 0.5625, v = 0 maps to 0.5625 and v = 1 maps to 0.625. Passing
        // the pose to setNormal transforms the normal along with the position.
        vertices.addVertex(pose, x, y, z)
                .setColor(red, green, blue, 255)
                .setUv(u, animationVOffset + (v * ANIMATION_FRAME_V))
                .setOverlay(packedOverlay)
                .setLight(packedLight)
                .setNormal(pose, normalX, normalY, normalZ);
    }
}
