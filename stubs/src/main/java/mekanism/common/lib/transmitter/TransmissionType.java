// Stand-in for Mekanism (mekanism.common.lib.transmitter.TransmissionType): only what mekmi calls; written from mekmi's callers.
package mekanism.common.lib.transmitter;

import java.util.Locale;

import mekanism.api.text.IHasTranslationKey;

public enum TransmissionType implements IHasTranslationKey {
    ENERGY,
    FLUID,
    ITEM;

    @Override
    public String getTranslationKey() {
        return "transmission.mekanism." + name().toLowerCase(Locale.ROOT);
    }
}
