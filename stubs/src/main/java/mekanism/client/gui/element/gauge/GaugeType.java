// Stand-in for Mekanism (mekanism.client.gui.element.gauge.GaugeType): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.gauge;

public enum GaugeType {
    MEDIUM(GaugeOverlay.MEDIUM),
    WIDE(GaugeOverlay.WIDE);

    private final GaugeOverlay overlay;

    GaugeType(GaugeOverlay overlay) {
        this.overlay = overlay;
    }

    public GaugeOverlay getGaugeOverlay() {
        return overlay;
    }
}
