// Stand-in for Modern Industrialization (aztech.modern_industrialization.util.Simulation): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.util;

public enum Simulation {
    SIMULATE,
    ACT;

    public boolean isActing() {
        return this == ACT;
    }
}
