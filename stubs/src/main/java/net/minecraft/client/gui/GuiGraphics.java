// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.GuiGraphics): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;

/** Records what is drawn (strings with their screen positions, blits, fills, items, tooltips) so a run can read it. */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;
    public final List<DrawnString> strings = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<List<Component>> tooltips = new ArrayList<>();

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public record DrawnString(String text, Component component, int x, int y, int color, boolean shadow) {
    }

    public record Blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record DrawnItem(ItemStack stack, int x, int y, String countText) {
    }

    public PoseStack pose() {
        return pose;
    }

    private int tx(float x) {
        return Math.round(pose.last().transformX(x));
    }

    private int ty(float y) {
        return Math.round(pose.last().transformY(y));
    }

    private int string(Font font, String text, Component component, float x, float y, int color, boolean shadow) {
        strings.add(new DrawnString(text, component, tx(x), ty(y), color, shadow));
        return Math.round(x) + font.width(text) + (shadow ? 1 : 0);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        return text == null ? 0 : string(font, text, null, x, y, color, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return string(font, text.getString(), text, x, y, color, shadow);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Fill(tx(x1), ty(y1), tx(x2), ty(y2), color));
    }

    /**
     * The game draws the textured quad; this stub only records it, and textureWidth and
     * textureHeight are ignored.
     */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blits.add(new Blit(texture, tx(x), ty(y), width, height, u, v));
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            items.add(new DrawnItem(stack.copy(), tx(x), ty(y), null));
        }
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        renderItemDecorations(font, stack, x, y, null);
    }

    public void renderItemDecorations(Font font, ItemStack stack, int x, int y, String countText) {
        if (!stack.isEmpty() && (stack.getCount() != 1 || countText != null)) {
            String text = countText == null ? String.valueOf(stack.getCount()) : countText;
            // Only the count text is recorded here, whereas the game also draws the durability bar
            // and the cooldown overlay.
            string(font, text, null, x + 19 - 2 - font.width(text), y + 6 + 3, 0xFFFFFF, true);
        }
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        tooltips.add(List.of(text));
    }

    public void renderTooltip(Font font, List<Component> lines, Optional<TooltipComponent> image, int mouseX, int mouseY) {
        tooltips.add(List.copyOf(lines));
    }

    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        // Only the hover name is recorded, while the game shows the item's full tooltip lines.
        tooltips.add(List.of(stack.getHoverName()));
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltips.add(List.copyOf(lines));
    }

    /**
     * Empty in this stub; the game sets the shader color for later draws.
     */
    public void setColor(float red, float green, float blue, float alpha) {
    }
}
