// Stand-in for Modern Industrialization (aztech.modern_industrialization.util.Rectangle): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.util;

public record Rectangle(int x, int y, int w, int h) {
}
