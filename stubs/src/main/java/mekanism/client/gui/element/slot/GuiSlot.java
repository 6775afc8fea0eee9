// Stand-in for Mekanism (mekanism.client.gui.element.slot.GuiSlot): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.slot;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * A slot frame. It may show a stored stack (stored) and a hover tooltip (hover); clicks fall through to the
 * container slot underneath unless a subclass handles them.
 */
public class GuiSlot extends GuiElement {
    public static final ResourceLocation SLOT = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/slot.png");

    private final SlotType slotType;
    @Nullable
    private Supplier<ItemStack> storedStack;
    @Nullable
    private Function<GuiSlot, List<Component>> hover;
    private boolean renderHover = true;

    public GuiSlot(SlotType type, IGuiWrapper gui, int x, int y) {
        super(gui, x, y, type.getWidth(), type.getHeight());
        this.slotType = type;
    }

    public GuiSlot stored(Supplier<ItemStack> storedStack) {
        this.storedStack = storedStack;
        return this;
    }

    public GuiSlot hover(Function<GuiSlot, List<Component>> hover) {
        this.hover = hover;
        return this;
    }

    public GuiSlot setRenderHover(boolean renderHover) {
        this.renderHover = renderHover;
        return this;
    }

    public ItemStack getStoredStack() {
        return storedStack == null ? ItemStack.EMPTY : storedStack.get();
    }

    @Override
    public boolean isValidClickButton(int button) {
        return false;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Every slot type shares this one texture in this stub, while Mekanism picks a texture for
        // each type.
        graphics.blit(SLOT, getX(), getY(), 0, 0, width, height, width, height);
        drawContents(graphics);
        if (renderHover && isHovered()) {
            graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0x80FFFFFF);
        }
    }

    protected void drawContents(GuiGraphics graphics) {
        ItemStack stack = getStoredStack();
        if (!stack.isEmpty()) {
            GuiUtils.renderItem(graphics, stack, getX() + 1, getY() + 1, 1F, font(), null, true);
        }
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        if (isHovered() && checkWindows(mouseX, mouseY, true)) {
            renderToolTip(graphics, mouseX - getGuiLeft(), mouseY - getGuiTop());
        }
    }

    @Override
    public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hover != null) {
            graphics.renderComponentTooltip(font(), hover.apply(this), mouseX, mouseY);
            return;
        }
        ItemStack stack = getStoredStack();
        if (!stack.isEmpty()) {
            graphics.renderTooltip(font(), stack, mouseX, mouseY);
        } else {
            super.renderToolTip(graphics, mouseX, mouseY);
        }
    }
}
