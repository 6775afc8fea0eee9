// Stand-in for Mekanism (mekanism.api.tier.BaseTier): only what mekmi calls; written from mekmi's callers.
package mekanism.api.tier;

import java.util.Locale;

public enum BaseTier {
    BASIC,
    ADVANCED,
    ELITE,
    ULTIMATE,
    CREATIVE;

    public String getLowerName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
