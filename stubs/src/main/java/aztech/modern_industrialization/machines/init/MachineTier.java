// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.init.MachineTier): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.init;

/** Machine tiers with their base and maximum recipe EU/t. */
public enum MachineTier {
    BRONZE(2, 2),
    STEEL(2, 4),
    LV(2, 32),
    MULTIBLOCK(2, Integer.MAX_VALUE),
    UNLIMITED(2, Long.MAX_VALUE);

    private final long baseEu;
    private final long maxEu;

    MachineTier(long baseEu, long maxEu) {
        this.baseEu = baseEu;
        this.maxEu = maxEu;
    }

    public long getBaseEu() {
        return baseEu;
    }

    public long getMaxEu() {
        return maxEu;
    }
}
