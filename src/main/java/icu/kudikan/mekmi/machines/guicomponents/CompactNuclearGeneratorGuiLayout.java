/*
 * Fixed integer coordinates and sizes for one screen layout, grouped by element: the inner screen,
 * fluid bar and slots, energy, item slots, batch row and side tabs. Only static constants are
 * held, and the private constructor keeps the class from being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactNuclearGeneratorGuiLayout {
    public static final int WIDTH = 190;
    public static final int INVENTORY_X = 8;

    /**
     * The inner screen spans x 45 to 125, which ends just before the first output column at x 127.
     */
    public static final int INNER_SCREEN_X = 45;
    public static final int INNER_SCREEN_Y = 23;
    public static final int INNER_SCREEN_WIDTH = 80;
    public static final int INNER_SCREEN_HEIGHT = 40;

    public static final int FLUID_BAR_X = 7;
    public static final int FLUID_BAR_Y = 15;
    public static final int FLUID_BAR_WIDTH = 4;
    public static final int FLUID_BAR_HEIGHT = 52;
    public static final int FLUID_INPUT_X = 17;
    public static final int FLUID_INPUT_Y = 53;
    /**
     * The two fluid outputs sit 18 apart (127 and 145), the same columns as the two item outputs
     * below.
     */
    public static final int FLUID_OUTPUT_1_X = 127;
    public static final int FLUID_OUTPUT_2_X = 145;
    public static final int STARTUP_ENERGY_X = 164;

    public static final int ENERGY_X = 178;
    public static final int ENERGY_Y = 15;

    public static final int ITEM_INPUT_X = 17;
    public static final int ITEM_INPUT_Y = 35;
    public static final int ITEM_OUTPUT_1_X = 127;
    public static final int ITEM_OUTPUT_2_X = 145;

    /**
     * Each tab Y is 28 below the previous one: 62, 90, 118, 146.
     */
    public static final int BATCH_Y = 73;
    public static final int REDSTONE_TAB_Y = 62;
    public static final int CONFIGURATION_TAB_Y = 90;
    public static final int TRANSPORTER_TAB_Y = 118;
    public static final int AUTO_EJECT_TAB_Y = 146;

    private CompactNuclearGeneratorGuiLayout() {
    }
}
