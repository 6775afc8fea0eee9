// Stand-in for Mekanism (mekanism.client.gui.element.GuiElement): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mekanism.api.text.ILangEntry;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.window.GuiWindow;
import mekanism.client.render.IFancyFontRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * A widget placed relative to the gui's top left corner. Children are drawn and clicked through their parent;
 * background drawing happens in renderWidget, text and tooltips in the foreground pass (gui-relative coordinates).
 */
public abstract class GuiElement extends AbstractWidget implements IFancyFontRenderer {
    protected final List<GuiElement> children = new ArrayList<>();
    protected final Minecraft minecraft;
    protected final IGuiWrapper gui;
    protected int relativeX;
    protected int relativeY;
    protected ButtonBackground buttonBackground = ButtonBackground.NONE;

    public GuiElement(IGuiWrapper gui, int x, int y, int width, int height) {
        this(gui, x, y, width, height, Component.empty());
    }

    public GuiElement(IGuiWrapper gui, int x, int y, int width, int height, Component text) {
        super(gui.getGuiLeft() + x, gui.getGuiTop() + y, width, height, text);
        this.gui = gui;
        this.relativeX = x;
        this.relativeY = y;
        this.minecraft = Minecraft.getInstance();
    }

    public <T extends GuiElement> T addChild(T element) {
        children.add(element);
        return element;
    }

    public List<GuiElement> children() {
        return Collections.unmodifiableList(children);
    }

    public int getGuiLeft() {
        return gui.getGuiLeft();
    }

    public int getGuiTop() {
        return gui.getGuiTop();
    }

    public int getRelativeX() {
        return relativeX;
    }

    public int getRelativeY() {
        return relativeY;
    }

    public int getRelativeRight() {
        return relativeX + width;
    }

    public int getRight() {
        return getX() + width;
    }

    public int getBottom() {
        return getY() + height;
    }

    @Override
    public Font font() {
        return gui.font();
    }

    @Override
    public int getXSize() {
        return width;
    }

    public void setButtonBackground(ButtonBackground buttonBackground) {
        this.buttonBackground = buttonBackground;
    }

    /** Varargs so that setTooltip(null) still picks setTooltip(Tooltip); lines are joined with newlines. */
    public GuiElement setTooltip(ILangEntry... entries) {
        MutableComponent text = entries.length == 1 ? entries[0].translate() : Component.empty();
        for (int i = 0; entries.length > 1 && i < entries.length; i++) {
            text.append(i == 0 ? entries[i].translate() : Component.literal("\n").append(entries[i].translate()));
        }
        setTooltip(Tooltip.create(text));
        return this;
    }

    /** Text is given relative to this element. */
    @Override
    public void drawScrollingString(GuiGraphics graphics, Component text, int x, int y, TextAlignment alignment, int color, int width,
            int padding, boolean shadow) {
        IFancyFontRenderer.super.drawScrollingString(graphics, text, relativeX + x, relativeY + y, alignment, color, width, padding, shadow);
    }

    public boolean isMouseOverBounds(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseX < getRight() && mouseY >= getY() && mouseY < getBottom();
    }

    /** The deepest visible element under the point: a child first, then this one. */
    public GuiElement elementAt(double mouseX, double mouseY) {
        if (!visible) {
            return null;
        }
        for (int i = children.size() - 1; i >= 0; i--) {
            GuiElement found = children.get(i).elementAt(mouseX, mouseY);
            if (found != null) {
                return found;
            }
        }
        return isMouseOverBounds(mouseX, mouseY) ? this : null;
    }

    public boolean contains(GuiElement element) {
        if (element == this) {
            return true;
        }
        for (GuiElement child : children) {
            if (child.contains(element)) {
                return true;
            }
        }
        return false;
    }

    /** True when no open window other than the one holding this element covers the point. */
    protected boolean checkWindows(double mouseX, double mouseY, boolean allowOwnWindow) {
        GuiWindow window = gui.getWindowHovering(mouseX, mouseY);
        return window == null || allowOwnWindow && window.contains(this);
    }

    @Override
    public boolean isValidClickButton(int button) {
        return button == 0;
    }

    public void onClick(double mouseX, double mouseY, int button) {
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible) {
            return false;
        }
        for (GuiElement child : new ArrayList<>(children).reversed()) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        if (active && isValidClickButton(button) && isMouseOverBounds(mouseX, mouseY)) {
            if (minecraft != null) {
                playDownSound(minecraft.getSoundManager());
            }
            onClick(mouseX, mouseY, button);
            return true;
        }
        return false;
    }

    /** Tooltips are not drawn here: the screen asks the hovered element in its foreground pass. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (visible) {
            isHovered = isMouseOverBounds(mouseX, mouseY);
            renderWidget(graphics, mouseX, mouseY, partialTicks);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        drawBackground(graphics, mouseX, mouseY, partialTicks);
        for (GuiElement child : children) {
            child.render(graphics, mouseX, mouseY, partialTicks);
        }
    }

    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        if (buttonBackground != ButtonBackground.NONE) {
            // Button backgrounds are a flat grey fill in this stub, darker when the element is
            // inactive, so DEFAULT and DIGITAL look the same. Mekanism draws its button textures
            // instead.
            graphics.fill(getX(), getY(), getRight(), getBottom(), active ? 0xFF8B8B8B : 0xFF555555);
        }
    }

    public void onRenderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        if (visible) {
            renderForeground(graphics, mouseX, mouseY);
        }
    }

    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        for (GuiElement child : children) {
            child.onRenderForeground(graphics, mouseX, mouseY);
        }
    }

    public void updateTooltip(int mouseX, int mouseY) {
    }

    /** Draws this element's tooltip at the given point. */
    public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
        Tooltip tooltip = getTooltip();
        if (tooltip != null) {
            graphics.renderTooltip(font(), tooltip.getMessage(), mouseX, mouseY);
        }
    }

    public enum ButtonBackground {
        NONE,
        DEFAULT,
        DIGITAL
    }

    @FunctionalInterface
    public interface IClickable {
        boolean onClick(GuiElement element, int mouseX, int mouseY);
    }
}
