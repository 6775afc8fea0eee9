/*
 * Fixed integer coordinates and sizes for one screen layout: its size, inventory, item and fluid
 * columns, efficiency, progress, recipe selector, energy, batch row and clear-input positions. The
 * private constructor keeps the class from being instantiated.
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactUniversalFactoryGuiLayout {
    public static final int WIDTH = 260;
    public static final int HEIGHT = 274;
    /**
     * Inventory X 49 inside the 260-wide layout.
     */
    public static final int INVENTORY_X = 49;
    public static final int INVENTORY_Y = 192;
    public static final int ITEM_INPUT_X = 6;
    public static final int ITEM_OUTPUT_X = 146;
    public static final int ITEM_Y = 18;
    public static final int FLUID_INPUT_X = 6;
    public static final int FLUID_OUTPUT_X = 180;
    public static final int FLUID_Y = 98;
    public static final int EFFICIENCY_X = 78;
    public static final int EFFICIENCY_Y = 90;
    public static final int PROGRESS_X = 117;
    public static final int PROGRESS_Y = 124;
    /**
     * The recipe selector shares X 117 with the progress element, 25 above it.
     */
    public static final int RECIPE_SELECTOR_X = 117;
    public static final int RECIPE_SELECTOR_Y = 99;
    public static final int ENERGY_X = 164;
    public static final int ENERGY_Y = 104;
    public static final int BATCH_Y = 170;
    public static final int CLEAR_INPUT_X = 80;
    public static final int CLEAR_INPUT_Y = 98;

    private CompactUniversalFactoryGuiLayout() {
    }
}
