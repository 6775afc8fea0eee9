/*
 * Redstone control modes that decide, from the signal state, whether a machine may run, and can be
 * cycled or rebuilt from a stored integer id.
 */
package icu.kudikan.mekmi.machines.compact;

public enum CompactRedstoneMode {
    DISABLED,
    HIGH,
    LOW;

    public boolean allowsOperation(boolean hasHighSignal) {
        return switch (this) {
            // DISABLED ignores the signal and always allows operation.
            case DISABLED -> true;
            case HIGH -> hasHighSignal;
            case LOW -> !hasHighSignal;
        };
    }

    public CompactRedstoneMode cycle(boolean backwards) {
        CompactRedstoneMode[] values = values();
        // Adding length - 1 steps back without producing a negative index; for example, LOW
        // backwards gives (2 + 2) % 3 = 1, which is HIGH.
        int offset = backwards ? values.length - 1 : 1;
        return values[(ordinal() + offset) % values.length];
    }

    public static CompactRedstoneMode byId(int id) {
        CompactRedstoneMode[] values = values();
        // Ids outside the range of constants fall back to DISABLED rather than throwing.
        return id >= 0 && id < values.length ? values[id] : DISABLED;
    }
}
