/*
 * Holds a per-thread flag telling slot layout whether a compact blast furnace is being laid out:
 * begin sets it, isCompactEbf reads it, and end clears it back to false.
 */
package icu.kudikan.mekmi.client;

public final class CompactEbfSlotPositioning {
    private static final ThreadLocal<Boolean> COMPACT_EBF = ThreadLocal.withInitial(() -> false);

    private CompactEbfSlotPositioning() {
    }

    public static void begin(boolean compactEbf) {
        COMPACT_EBF.set(compactEbf);
    }

    public static boolean isCompactEbf() {
        return COMPACT_EBF.get();
    }

    public static void end() {
        COMPACT_EBF.remove();
    }
}
