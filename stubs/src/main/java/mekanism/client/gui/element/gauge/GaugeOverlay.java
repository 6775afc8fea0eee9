// Stand-in for Mekanism (mekanism.client.gui.element.gauge.GaugeOverlay): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.gauge;

/** The fillable area inside a gauge. */
public enum GaugeOverlay {
    MEDIUM(16, 46),
    WIDE(64, 48);

    private final int width;
    private final int height;

    GaugeOverlay(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
