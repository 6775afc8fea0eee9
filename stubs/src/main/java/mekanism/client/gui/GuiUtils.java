// Stand-in for Mekanism (mekanism.client.gui.GuiUtils): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class GuiUtils {
    private GuiUtils() {
    }

    public static void renderItem(GuiGraphics graphics, ItemStack stack, int x, int y, float scale, Font font, @Nullable String text,
            boolean overlay) {
        if (stack.isEmpty()) {
            return;
        }
        graphics.pose().pushPose();
        if (scale != 1F) {
            graphics.pose().translate(x, y, 0);
            graphics.pose().scale(scale, scale, scale);
            graphics.pose().translate(-x, -y, 0);
        }
        graphics.renderItem(stack, x, y);
        if (overlay) {
            graphics.renderItemDecorations(font, stack, x, y, text);
        }
        graphics.pose().popPose();
    }
}
