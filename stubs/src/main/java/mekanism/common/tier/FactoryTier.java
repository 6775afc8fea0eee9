// Stand-in for Mekanism (mekanism.common.tier.FactoryTier): only what mekmi calls; written from mekmi's callers.
package mekanism.common.tier;

import mekanism.api.tier.BaseTier;

public enum FactoryTier {
    BASIC(BaseTier.BASIC, 3),
    ADVANCED(BaseTier.ADVANCED, 5),
    ELITE(BaseTier.ELITE, 7),
    ULTIMATE(BaseTier.ULTIMATE, 9);

    public final BaseTier baseTier;
    public final int processes;

    FactoryTier(BaseTier baseTier, int processes) {
        this.baseTier = baseTier;
        this.processes = processes;
    }
}
