// Stand-in for Mekanism (mekanism.common.tile.component.config.DataType): only what mekmi calls; written from mekmi's callers.
package mekanism.common.tile.component.config;

import java.util.Locale;

import mekanism.api.text.EnumColor;
import mekanism.api.text.IHasTranslationKey;

/**
 * Only four values here; the Mekanism enum has more.
 */
public enum DataType implements IHasTranslationKey {
    NONE(EnumColor.GRAY),
    INPUT(EnumColor.DARK_RED),
    OUTPUT(EnumColor.DARK_BLUE),
    INPUT_OUTPUT(EnumColor.PURPLE);

    private final EnumColor color;

    DataType(EnumColor color) {
        this.color = color;
    }

    public EnumColor getColor() {
        return color;
    }

    @Override
    public String getTranslationKey() {
        return "data_type.mekanism." + name().toLowerCase(Locale.ROOT);
    }
}
