/*
 * Fixed integer coordinates and sizes for one screen layout: width, inventory placement, title,
 * inner screen, fluid gauge, rate and power bars, and a fluid slot. The private constructor keeps
 * the class from being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactTurbineGuiLayout {
    public static final int WIDTH = 190;
    public static final int INVENTORY_X = 15;
    /**
     * This is an offset rather than an absolute Y, unlike the other positions here.
     */
    public static final int INVENTORY_Y_OFFSET = 2;
    public static final int TITLE_Y = 5;

    public static final int INNER_SCREEN_X = 50;
    public static final int INNER_SCREEN_Y = 18;
    /**
     * With X 50 and width 126, the inner screen ends at 176, just before the power bar at 178.
     */
    public static final int INNER_SCREEN_WIDTH = 126;
    public static final int INNER_SCREEN_HEIGHT = 50;

    public static final int FLUID_GAUGE_X = 6;
    public static final int FLUID_GAUGE_Y = 13;
    public static final int RATE_BAR_X = 40;
    public static final int RATE_BAR_Y = 13;
    public static final int POWER_BAR_X = 178;
    public static final int POWER_BAR_Y = 16;

    public static final int FLUID_SLOT_X = 21;
    public static final int FLUID_SLOT_Y = 35;

    private CompactTurbineGuiLayout() {
    }
}
