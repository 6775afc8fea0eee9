// Stand-in for Modern Industrialization (aztech.modern_industrialization.api.energy.CableTier): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.api.energy;

import aztech.modern_industrialization.machines.models.MachineCasing;
import aztech.modern_industrialization.machines.models.MachineCasings;

/** MI cable tiers with their EU/t limits. */
public final class CableTier {
    public static final CableTier LV = new CableTier("lv", 32, MachineCasings.LV);
    public static final CableTier MV = new CableTier("mv", 128, MachineCasings.MV);
    public static final CableTier HV = new CableTier("hv", 512, MachineCasings.HV);
    public static final CableTier EV = new CableTier("ev", 2048, MachineCasings.EV);

    public final String name;
    public final long eu;
    public final MachineCasing casing;

    private CableTier(String name, long eu, MachineCasing casing) {
        this.name = name;
        this.eu = eu;
        this.casing = casing;
    }
}
