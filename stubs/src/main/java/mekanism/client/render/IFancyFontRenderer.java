// Stand-in for Mekanism (mekanism.client.render.IFancyFontRenderer): only what mekmi calls; written from mekmi's callers.
package mekanism.client.render;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Text helpers; all text is drawn through GuiGraphics.drawString. */
public interface IFancyFontRenderer {
    Font font();

    int getXSize();

    default int titleTextColor() {
        return 0xFF404040;
    }

    default int subheadingTextColor() {
        return 0xFF404040;
    }

    default int screenTextColor() {
        return 0xFF3CFE9A;
    }

    default void drawScrollingString(GuiGraphics graphics, Component text, int x, int y, TextAlignment alignment, int color, int width,
            int padding, boolean shadow) {
        // Text wider than the area is never scrolled or clipped in this stub, unlike Mekanism,
        // which scrolls it.
        int textWidth = font().width(text);
        int left = switch (alignment) {
            case LEFT -> x + padding;
            case CENTER -> x + Math.max(padding, (width - textWidth) / 2);
            case RIGHT -> x + Math.max(padding, width - padding - textWidth);
        };
        graphics.drawString(font(), text, left, y, color, shadow);
    }

    default void drawScrollingString(GuiGraphics graphics, Component text, int x, int y, TextAlignment alignment, int color, int padding,
            boolean shadow) {
        drawScrollingString(graphics, text, x, y, alignment, color, getXSize(), padding, shadow);
    }

    default void drawTitleText(GuiGraphics graphics, Component text, float y) {
        drawScrollingString(graphics, text, 0, (int) y, TextAlignment.CENTER, titleTextColor(), getXSize(), 4, false);
    }

    enum TextAlignment {
        LEFT,
        CENTER,
        RIGHT
    }
}
