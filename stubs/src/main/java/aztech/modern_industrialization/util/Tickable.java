// Stand-in for Modern Industrialization (aztech.modern_industrialization.util.Tickable): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.util;

public interface Tickable {
    void tick();
}
