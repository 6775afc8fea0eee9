/*
 * Defines four machine tiers, each carrying its matching Mekanism base and factory tiers,
 * multipliers, an energy cap and a Modern Industrialization cable tier. The tier's casing is
 * copied from that cable tier at construction. From one tier to the next the parallel multiplier
 * doubles, while speed and maxEu grow fourfold.
 */
package icu.kudikan.mekmi.machines.tiers;

import aztech.modern_industrialization.api.energy.CableTier;
import aztech.modern_industrialization.machines.models.MachineCasing;

import mekanism.api.tier.BaseTier;
import mekanism.common.tier.FactoryTier;

public enum MekTier {
    BASIC("basic", BaseTier.BASIC, FactoryTier.BASIC, 2, 64, 16_000L, CableTier.LV),
    ADVANCED("advanced", BaseTier.ADVANCED, FactoryTier.ADVANCED, 4, 256, 64_000L, CableTier.MV),
    ELITE("elite", BaseTier.ELITE, FactoryTier.ELITE, 8, 1_024, 256_000L, CableTier.HV),
    ULTIMATE("ultimate", BaseTier.ULTIMATE, FactoryTier.ULTIMATE, 16, 4_096, 1_024_000L, CableTier.EV);

    public final String name;
    public final BaseTier mekBaseTier;
    public final FactoryTier mekFactoryTier;
    public final int parallelMultiplier;
    public final int speedMultiplier;
    public final long maxEu;
    public final CableTier cableTier;
    public final MachineCasing casing;

    MekTier(String name, BaseTier mekBaseTier, FactoryTier mekFactoryTier, int parallelMultiplier, int speedMultiplier, long maxEu,
            CableTier cableTier) {
        this.name = name;
        this.mekBaseTier = mekBaseTier;
        this.mekFactoryTier = mekFactoryTier;
        this.parallelMultiplier = parallelMultiplier;
        this.speedMultiplier = speedMultiplier;
        this.maxEu = maxEu;
        this.cableTier = cableTier;
        this.casing = cableTier.casing;
    }

    /**
     * Returns the lowercase key such as "basic", unlike the enum's name(), which returns "BASIC".
     */
    public String getId() {
        return name;
    }

    public String getEnglishName() {
        // Capitalizes only the first letter, e.g. "elite" becomes "Elite".
        return name.substring(0, 1).toUpperCase() + name.substring(1);
    }
}
