// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.models.MachineCasings): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.models;

import aztech.modern_industrialization.MI;

public final class MachineCasings {
    public static final MachineCasing LV = new MachineCasing(MI.id("lv"));
    public static final MachineCasing MV = new MachineCasing(MI.id("mv"));
    public static final MachineCasing HV = new MachineCasing(MI.id("hv"));
    public static final MachineCasing EV = new MachineCasing(MI.id("ev"));
    public static final MachineCasing HEATPROOF = new MachineCasing(MI.id("heatproof"));

    private MachineCasings() {
    }
}
