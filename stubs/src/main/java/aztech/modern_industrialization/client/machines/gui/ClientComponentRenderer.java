// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.gui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** Draws one GUI component on a machine screen. */
public interface ClientComponentRenderer {
    default void renderBackground(GuiGraphics graphics, int x, int y) {
    }

    default boolean renderTooltip(MachineScreen screen, Font font, GuiGraphics graphics, int x, int y, int mouseX, int mouseY) {
        return false;
    }
}
