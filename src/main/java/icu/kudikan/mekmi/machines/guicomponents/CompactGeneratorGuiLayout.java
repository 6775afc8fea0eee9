/*
 * Holds only static pixel values for the generator screen's gauges, bars, slots and side tabs; the
 * private constructor keeps it from being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

/**
 * Layout constants for the compact generator screen.
 */
public final class CompactGeneratorGuiLayout {
    public static final int WIDTH = 176;
    public static final int INVENTORY_X = 8;

    public static final int FUEL_GAUGE_X = 55;
    public static final int FUEL_GAUGE_Y = 18;

    public static final int INNER_SCREEN_X = 48;
    public static final int INNER_SCREEN_Y = 23;
    /**
     * The inner screen spans x 48 to 128 and y 23 to 63.
     */
    public static final int INNER_SCREEN_WIDTH = 80;
    public static final int INNER_SCREEN_HEIGHT = 40;

    /**
     * The fuel bar and the fluid bar share the same 4 by 52 rectangle at (7, 15).
     */
    public static final int FUEL_BAR_X = 7;
    public static final int FUEL_BAR_Y = 15;
    public static final int FUEL_BAR_WIDTH = 4;
    public static final int FUEL_BAR_HEIGHT = 52;

    public static final int FLUID_BAR_X = 7;
    public static final int FLUID_BAR_Y = 15;
    public static final int FLUID_BAR_WIDTH = 4;
    public static final int FLUID_BAR_HEIGHT = 52;

    public static final int FLUID_INPUT_X = 17;
    public static final int FLUID_INPUT_Y = 35;
    public static final int ENERGY_X = 164;
    public static final int ENERGY_Y = 15;
    public static final int CLEAR_INPUT_X = 17;
    public static final int CLEAR_INPUT_Y = 55;
    public static final int BATCH_Y = 73;

    /**
     * Side tabs are spaced 28 pixels apart: 62, 90, 118, 146.
     */
    public static final int REDSTONE_TAB_Y = 62;
    public static final int CONFIGURATION_TAB_Y = 90;
    public static final int TRANSPORTER_TAB_Y = 118;
    public static final int AUTO_EJECT_TAB_Y = 146;

    private CompactGeneratorGuiLayout() {
    }
}
