/*
 * Draws a non-empty slot's item icon as a single item and, for amounts above one, overlays a
 * shortened count. The count is right-aligned in the lower half of the 16-pixel slot and scaled
 * down when it is wider than the slot.
 */
package icu.kudikan.mekmi.client;

import com.mojang.blaze3d.vertex.PoseStack;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import mekanism.client.gui.GuiUtils;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactSlotAmountRenderer {
    private static final AbsoluteInteger ONE = ParallelNumbers.valueOf(1L);
    private static final float SLOT_RIGHT = 16.0F;
    private static final float MAX_TEXT_WIDTH = 16.0F;
    private static final float TEXT_Y = 8.0F;

    private CompactSlotAmountRenderer() {
    }

    public static void renderExactItem(GuiGraphics graphics, Font font, ItemStack stack, AbsoluteInteger amount, int x, int y) {
        if (stack == null || stack.isEmpty()) {
            return;
        }

        // Drawn from a copy set to one, so the icon shows no stack count of its own and the
        // caller's stack stays unchanged.
        var icon = stack.copy();
        icon.setCount(1);
        GuiUtils.renderItem(graphics, icon, x, y, 1.0F, font, null, true);
        // A null amount, or one of one or less, draws only the icon.
        if (amount != null && amount.compareTo(ONE) > 0) {
            renderCount(graphics, font, CompactItemAmountFormatter.format(amount), x, y);
        }
    }

    public static void renderCount(GuiGraphics graphics, Font font, String count, int x, int y) {
        if (count == null || count.isEmpty()) {
            return;
        }

        Objects.requireNonNull(font, "font");
        int rawWidth = font.width(count);
        if (rawWidth <= 0) {
            return;
        }

        // Shrink the text so it fits the slot width, right-aligned
        float scale = Math.min(1.0F, MAX_TEXT_WIDTH / rawWidth);
        float renderedWidth = rawWidth * scale;
        float textX = x + SLOT_RIGHT - renderedWidth;

        PoseStack pose = graphics.pose();
        // Pushing and popping keeps the translate and scale from affecting anything drawn
        // afterwards.
        pose.pushPose();
        pose.translate(textX, y + TEXT_Y, 0.0F);
        pose.scale(scale, scale, 1.0F);
        graphics.drawString(font, count, 0.0F, 0.0F, 0xFFFFFF, true);
        pose.popPose();
    }
}
