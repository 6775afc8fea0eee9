// Stand-in for Mekanism (mekanism.client.gui.element.tab.GuiEnergyTab): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.tab;

import java.util.List;
import java.util.function.Supplier;

import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiInsetElement;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** The energy tab on the left edge; its tooltip is the supplied lines. */
public class GuiEnergyTab extends GuiInsetElement<Void> {
    public static final ResourceLocation ENERGY = ResourceLocation.fromNamespaceAndPath("mekanism", "gui/energy_info.png");

    private final Supplier<List<Component>> info;

    public GuiEnergyTab(IGuiWrapper gui, Supplier<List<Component>> info) {
        super(ENERGY, gui, null, -26, 138, 26, 18, true);
        this.info = info;
    }

    public List<Component> getInfo() {
        return info.get();
    }

    @Override
    public boolean isValidClickButton(int button) {
        return false;
    }

    @Override
    public void renderToolTip(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.renderComponentTooltip(font(), getInfo(), mouseX, mouseY);
    }
}
