// Stand-in for Mekanism (mekanism.client.gui.element.button.DigitalButton): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.button;

import mekanism.api.text.ILangEntry;
import mekanism.client.gui.IGuiWrapper;

public class DigitalButton extends MekanismButton {
    public DigitalButton(IGuiWrapper gui, int x, int y, int width, int height, ILangEntry text, IClickable onPress) {
        super(gui, x, y, width, height, text.translate(), onPress);
        setButtonBackground(ButtonBackground.DIGITAL);
    }
}
