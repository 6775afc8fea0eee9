// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.screens.Screen): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    private final List<GuiEventListener> children = new ArrayList<>();
    public final List<Renderable> renderables = new ArrayList<>();
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private GuiEventListener focused;
    private boolean isFocusedScreen;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    public void resize(Minecraft minecraft, int width, int height) {
        init(minecraft, width, height);
    }

    public void tick() {
    }

    public void removed() {
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : new ArrayList<>(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    protected <T extends GuiEventListener & Renderable & net.minecraft.client.gui.narration.NarratableEntry> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends Renderable> T addRenderableOnly(T renderable) {
        renderables.add(renderable);
        return renderable;
    }

    protected <T extends GuiEventListener> T addWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void removeWidget(GuiEventListener widget) {
        if (widget instanceof Renderable renderable) {
            renderables.remove(renderable);
        }
        children.remove(widget);
    }

    protected void clearWidgets() {
        renderables.clear();
        children.clear();
    }

    public List<? extends GuiEventListener> children() {
        return children;
    }

    public GuiEventListener getFocused() {
        return focused;
    }

    public void setFocused(GuiEventListener listener) {
        if (focused != null) {
            focused.setFocused(false);
        }
        if (listener != null) {
            listener.setFocused(true);
        }
        focused = listener;
    }

    @Override
    public void setFocused(boolean focused) {
        isFocusedScreen = focused;
    }

    @Override
    public boolean isFocused() {
        return isFocusedScreen;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(mouseX, mouseY, button)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return focused != null && focused.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && focused.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return focused != null && focused.charTyped(codePoint, modifiers);
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public static boolean hasShiftDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LSHIFT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RSHIFT);
    }

    public static boolean hasControlDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LCONTROL) || InputConstants.isKeyDown(0L, InputConstants.KEY_RCONTROL);
    }

    public static boolean hasAltDown() {
        return InputConstants.isKeyDown(0L, InputConstants.KEY_LALT) || InputConstants.isKeyDown(0L, InputConstants.KEY_RALT);
    }
}
