/*
 * Fixed integer coordinates and sizes for one screen layout: overall size, inventory, input,
 * progress, output, batch row and tab positions. The private constructor keeps the class from
 * being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactQuarryGuiLayout {
    public static final int WIDTH = 176;
    public static final int HEIGHT = 196;

    public static final int INVENTORY_X = 8;
    /**
     * With HEIGHT 196 this leaves 82 units from the inventory top to the bottom edge.
     */
    public static final int INVENTORY_Y = 114;
    public static final int INPUT_X = 17;
    public static final int INPUT_Y = 35;
    public static final int PROGRESS_X = 60;
    public static final int PROGRESS_Y = 42;
    public static final int OUTPUT_X = 91;
    public static final int OUTPUT_Y = 15;
    public static final int BATCH_Y = 91;

    public static final int REDSTONE_TAB_Y = 62;
    public static final int CONFIGURATION_TAB_Y = 90;
    public static final int TRANSPORTER_TAB_Y = 118;
    public static final int AUTO_EJECT_TAB_Y = 146;

    private CompactQuarryGuiLayout() {
    }
}
