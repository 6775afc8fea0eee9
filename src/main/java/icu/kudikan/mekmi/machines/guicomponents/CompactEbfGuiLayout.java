/*
 * Pixel coordinates for the compact blast furnace screen. controlY places the four control-column
 * slots by index, and coilX and coilY lay the coils out in a grid filled left to right, then top
 * to bottom, starting at (CONTROL_X, COIL_Y).
 */
package icu.kudikan.mekmi.machines.guicomponents;

public final class CompactEbfGuiLayout {
    public static final int INPUT_X = 53;
    public static final int INPUT_Y = 31;
    public static final int SECONDARY_INPUT_Y = 49;
    public static final int OUTPUT_X = 111;
    public static final int OUTPUT_Y = 40;
    public static final int FLUID_INPUT_X = 21;
    public static final int FLUID_OUTPUT_X = 137;
    public static final int FLUID_Y = 40;
    public static final int FACTORY_AUXILIARY_INPUT_X = 3;
    public static final int FACTORY_AUXILIARY_INPUT_Y = 39;
    public static final int PROGRESS_X = 81;
    public static final int PROGRESS_Y = 45;
    public static final int ENERGY_X = 164;
    public static final int ENERGY_Y = 16;
    public static final int CONTROL_X = 182;
    public static final int UPGRADE_Y = 16;
    public static final int CASING_Y = 36;
    public static final int OVERDRIVE_Y = 56;
    public static final int COIL_Y = 115;
    public static final int COIL_COLUMNS = 4;
    public static final int COIL_ROWS = 4;
    /**
     * Must equal COIL_COLUMNS * COIL_ROWS (4 * 4) so that coilY stays within the four rows.
     */
    public static final int COIL_SLOTS = 16;
    public static final int REDSTONE_Y = 137;

    public static int controlY(int slotIndex) {
        // Index 0 is the redstone slot lowest down at y 137; indices 1 to 3 are upgrade, casing
        // and overdrive from y 16 down in 20-pixel steps. Any other index throws.
        return switch (slotIndex) {
            case 0 -> REDSTONE_Y;
            case 1 -> UPGRADE_Y;
            case 2 -> CASING_Y;
            case 3 -> OVERDRIVE_Y;
            default -> throw new IllegalArgumentException("Unknown compact EBF control slot: " + slotIndex);
        };
    }

    public static int coilX(int slotIndex) {
        // Column is the index mod 4, at 18 pixels apart: slot 5 gives 182 + 1 * 18 = 200.
        return CONTROL_X + (slotIndex % COIL_COLUMNS) * 18;
    }

    public static int coilY(int slotIndex) {
        // Row is the index divided by 4: slot 5 gives 115 + 1 * 18 = 133, and slot 15 gives 115 +
        // 3 * 18 = 169.
        return COIL_Y + (slotIndex / COIL_COLUMNS) * 18;
    }

    private CompactEbfGuiLayout() {
    }
}
