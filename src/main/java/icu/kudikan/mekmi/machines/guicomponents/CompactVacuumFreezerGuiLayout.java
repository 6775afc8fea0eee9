/*
 * Fixed integer coordinates and sizes for one screen layout, with the processing elements shifted
 * right by PROCESSING_OFFSET so a 176-wide block sits centred in the 260-wide layout. The private
 * constructor keeps the class from being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactVacuumFreezerGuiLayout {
    public static final int WIDTH = 260;
    public static final int TALL_HEIGHT = 186;
    public static final int TALL_INVENTORY_Y = 104;
    public static final int TALL_BATCH_Y = 84;
    /**
     * The width of the processing block being centred; it is private because only
     * PROCESSING_OFFSET depends on it.
     */
    private static final int STANDARD_PROCESSING_WIDTH = 176;
    /**
     * (260 - 176) / 2 = 42. Integer division would drop a remainder if the width difference were
     * odd.
     */
    public static final int PROCESSING_OFFSET = (WIDTH - STANDARD_PROCESSING_WIDTH) / 2;
    /**
     * The x values below add 42 to their base positions: item input 43 becomes 85 and item output
     * 116 becomes 158.
     */
    public static final int ITEM_INPUT_X = PROCESSING_OFFSET + 43;
    public static final int ITEM_OUTPUT_X = PROCESSING_OFFSET + 116;
    public static final int ITEM_Y = 35;
    public static final int FLUID_INPUT_X = PROCESSING_OFFSET + 43;
    /**
     * 20 to the right of the first fluid input: 42 + 63 = 105.
     */
    public static final int FLUID_SECOND_INPUT_X = PROCESSING_OFFSET + 63;
    public static final int FLUID_OUTPUT_X = PROCESSING_OFFSET + 116;
    public static final int FLUID_Y = 53;
    /**
     * 42 + 25 gives 67.
     */
    public static final int CLEAR_INPUT_X = PROCESSING_OFFSET + 25;
    public static final int CLEAR_INPUT_Y = 55;
    /**
     * 42 + 82 gives 124.
     */
    public static final int PROGRESS_X = PROCESSING_OFFSET + 82;
    public static final int PROGRESS_Y = 45;
    public static final int BATCH_Y = 73;

    private CompactVacuumFreezerGuiLayout() {
    }
}
