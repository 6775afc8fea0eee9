// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.util.RenderHelper): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.util;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import net.minecraft.client.gui.GuiGraphics;

public final class RenderHelper {
    private RenderHelper() {
    }

    /** Fills a 16x16 square with the fluid's tint; nothing for a blank fluid. */
    public static void drawFluidInGui(GuiGraphics graphics, FluidVariant fluid, int x, int y) {
        if (fluid.isBlank()) {
            return;
        }
        graphics.fill(x, y, x + 16, y + 16, 0xFF000000 | (fluid.getFluid().hashCode() & 0xFFFFFF));
    }

    public static boolean isPointWithinRectangle(int x, int y, int width, int height, int pointX, int pointY) {
        return pointX >= x && pointX < x + width && pointY >= y && pointY < y + height;
    }
}
