// Stand-in for Mekanism (mekanism.api.security.SecurityMode): only what mekmi calls; written from mekmi's callers.
package mekanism.api.security;

import java.util.Locale;

import mekanism.api.text.IHasTranslationKey;

public enum SecurityMode implements IHasTranslationKey {
    PUBLIC,
    PRIVATE;

    @Override
    public String getTranslationKey() {
        return "security.mekanism." + name().toLowerCase(Locale.ROOT);
    }
}
