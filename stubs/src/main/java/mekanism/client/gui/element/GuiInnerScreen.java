// Stand-in for Mekanism (mekanism.client.gui.element.GuiInnerScreen): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element;

import java.util.List;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** A dark inset screen showing lines of text, one every 10 pixels. */
public class GuiInnerScreen extends GuiElement {
    public static final ResourceLocation SCREEN = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/inner_screen.png");

    private final Supplier<List<Component>> renderStrings;

    public GuiInnerScreen(IGuiWrapper gui, int x, int y, int width, int height, Supplier<List<Component>> renderStrings) {
        super(gui, x, y, width, height);
        this.renderStrings = renderStrings;
        active = false;
    }

    public List<Component> getLines() {
        return renderStrings.get();
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // The whole texture is stretched over the element. Mekanism draws this screen's background
        // scaled from its edges, so the border keeps its size.
        graphics.blit(SCREEN, getX(), getY(), 0, 0, width, height, width, height);
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        int y = 3;
        for (Component line : getLines()) {
            drawScrollingString(graphics, line, 0, y, TextAlignment.LEFT, screenTextColor(), width, 3, false);
            y += 10;
        }
    }
}
