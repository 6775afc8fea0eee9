// Stand-in for Mekanism (mekanism.api.text.EnumColor): only what mekmi calls; written from mekmi's callers.
package mekanism.api.text;

import java.util.Locale;

import net.minecraft.network.chat.TextColor;

public enum EnumColor implements IHasTranslationKey {
    /**
     * Only ten colours are declared here, whereas Mekanism's EnumColor also has others such as
     * BLACK and WHITE.
     */
    DARK_BLUE(0x0000AA),
    DARK_GREEN(0x00AA00),
    DARK_RED(0xAA0000),
    PURPLE(0xAA00AA),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    INDIGO(0x5555FF),
    BRIGHT_GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555);

    private final int rgb;

    EnumColor(int rgb) {
        this.rgb = rgb;
    }

    public int getRgb() {
        return rgb;
    }

    public TextColor getColor() {
        return TextColor.fromRgb(rgb);
    }

    @Override
    public String getTranslationKey() {
        return "color.mekanism." + name().toLowerCase(Locale.ROOT);
    }
}
