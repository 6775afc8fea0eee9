// Stand-in for Mekanism (mekanism.client.gui.element.button.MekanismButton): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.button;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/** Left click runs onLeftClick, right click onRightClick when there is one. */
public class MekanismButton extends GuiElement {
    @Nullable
    private final IClickable onLeftClick;
    @Nullable
    private final IClickable onRightClick;

    public MekanismButton(IGuiWrapper gui, int x, int y, int width, int height, Component text, @Nullable IClickable onLeftClick) {
        this(gui, x, y, width, height, text, onLeftClick, null);
    }

    public MekanismButton(IGuiWrapper gui, int x, int y, int width, int height, Component text, @Nullable IClickable onLeftClick,
            @Nullable IClickable onRightClick) {
        super(gui, x, y, width, height, text);
        this.onLeftClick = onLeftClick;
        this.onRightClick = onRightClick;
        setButtonBackground(ButtonBackground.DEFAULT);
    }

    @Override
    public boolean isValidClickButton(int button) {
        return button == 0 || button == 1 && onRightClick != null;
    }

    @Override
    public void onClick(double mouseX, double mouseY, int button) {
        IClickable action = button == 1 ? onRightClick : onLeftClick;
        if (action != null) {
            action.onClick(this, (int) mouseX, (int) mouseY);
        }
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        Component text = getMessage();
        if (!text.getString().isEmpty()) {
            drawScrollingString(graphics, text, 0, (height - 8) / 2, TextAlignment.CENTER, active ? 0xFFFFFFFF : 0xFFA0A0A0, width, 2, true);
        }
    }
}
