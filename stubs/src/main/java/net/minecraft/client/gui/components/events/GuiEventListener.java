// Stand-in for Minecraft 1.21.1 (net.minecraft.client.gui.components.events.GuiEventListener): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean mouseClicked(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean mouseReleased(double mouseX, double mouseY, int button) {
        return false;
    }

    void setFocused(boolean focused);
}
