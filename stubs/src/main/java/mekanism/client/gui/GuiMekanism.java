// Stand-in for Mekanism (mekanism.client.gui.GuiMekanism): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui;

import java.util.ArrayList;
import java.util.List;

import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.element.window.GuiWindow;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

import org.jetbrains.annotations.Nullable;

/**
 * Container screen made of GuiElements. init() rebuilds the elements through addGuiElements() and reopens pinned
 * windows; clicks go to the topmost window, then to the elements (last added first), then to the container.
 * Element text and tooltips are drawn in the label pass, in gui-relative coordinates.
 */
public abstract class GuiMekanism<CONTAINER extends AbstractContainerMenu> extends AbstractContainerScreen<CONTAINER> implements IGuiWrapper {
    private final List<GuiElement> elements = new ArrayList<>();
    private final List<GuiWindow> windows = new ArrayList<>();

    protected GuiMekanism(CONTAINER container, Inventory inventory, Component title) {
        super(container, inventory, title);
    }

    @Override
    protected void init() {
        elements.clear();
        windows.clear();
        super.init();
        addGuiElements();
        initPinnedWindows();
    }

    protected void addGuiElements() {
    }

    protected void initPinnedWindows() {
    }

    @Override
    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        if (widget instanceof GuiElement element) {
            elements.add(element);
        }
        return super.addRenderableWidget(widget);
    }

    public List<GuiElement> getElements() {
        return List.copyOf(elements);
    }

    public void addWindow(GuiWindow window) {
        windows.add(window);
    }

    @Override
    public void removeWindow(GuiWindow window) {
        windows.remove(window);
    }

    public List<GuiWindow> getWindows() {
        return List.copyOf(windows);
    }

    @Nullable
    @Override
    public GuiWindow getWindowHovering(double mouseX, double mouseY) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            if (windows.get(i).isMouseOverBounds(mouseX, mouseY)) {
                return windows.get(i);
            }
        }
        return null;
    }

    /** The deepest element under the point, looking through windows first. */
    @Nullable
    public GuiElement getElementAt(double mouseX, double mouseY) {
        for (int i = windows.size() - 1; i >= 0; i--) {
            GuiElement found = windows.get(i).elementAt(mouseX, mouseY);
            if (found != null) {
                return found;
            }
        }
        for (int i = elements.size() - 1; i >= 0; i--) {
            GuiElement found = elements.get(i).elementAt(mouseX, mouseY);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Override
    public int getGuiLeft() {
        return leftPos;
    }

    @Override
    public int getGuiTop() {
        return topPos;
    }

    @Override
    public int getXSize() {
        return imageWidth;
    }

    @Override
    public Font font() {
        return font;
    }

    public Font getFont() {
        return font;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        for (GuiWindow window : getWindows().reversed()) {
            if (window.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        for (GuiElement element : getElements().reversed()) {
            if (element.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /** Clicks the container slot (shift-click with Shift held); false when there is no slot. */
    public boolean slotClicked(@Nullable Slot slot, int button) {
        if (slot == null) {
            return false;
        }
        slotClicked(slot, slot.index, button, hasShiftDown() ? ClickType.QUICK_MOVE : ClickType.PICKUP);
        return true;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        super.render(graphics, mouseX, mouseY, partialTicks);
        for (GuiWindow window : getWindows()) {
            window.render(graphics, mouseX, mouseY, partialTicks);
        }
        graphics.pose().pushPose();
        graphics.pose().translate(leftPos, topPos, 0);
        for (GuiWindow window : getWindows()) {
            window.onRenderForeground(graphics, mouseX, mouseY);
        }
        GuiElement hovered = getElementAt(mouseX, mouseY);
        if (hovered != null) {
            hovered.updateTooltip(mouseX, mouseY);
            if (!(hovered instanceof mekanism.client.gui.element.slot.GuiSlot)) {
                hovered.renderToolTip(graphics, mouseX - leftPos, mouseY - topPos);
            }
        }
        graphics.pose().popPose();
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTicks, int mouseX, int mouseY) {
        // This stub fills the gui area with flat grey, unlike Mekanism, which draws its tiled
        // background texture here.
        graphics.fill(leftPos, topPos, leftPos + imageWidth, topPos + imageHeight, 0xFFC6C6C6);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        drawForegroundText(graphics, mouseX, mouseY);
        for (GuiElement element : getElements()) {
            element.onRenderForeground(graphics, mouseX, mouseY);
        }
    }

    protected void drawForegroundText(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    protected void renderTitleText(GuiGraphics graphics) {
        drawTitleText(graphics, title, titleLabelY);
    }

    protected void renderInventoryText(GuiGraphics graphics) {
        graphics.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, subheadingTextColor(), false);
    }

    protected void renderInventoryTextAndOther(GuiGraphics graphics, Component other) {
        renderInventoryText(graphics);
        graphics.drawString(font, other, inventoryLabelX, inventoryLabelY - 10, subheadingTextColor(), false);
    }
}
