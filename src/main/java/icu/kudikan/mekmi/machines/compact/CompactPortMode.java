package icu.kudikan.mekmi.machines.compact;

/**
 * Modes a port can be set to, each with flags saying whether it accepts input and whether it
 * accepts output.
 */
public enum CompactPortMode {
    NONE,
    INPUT,
    OUTPUT,
    INPUT_OUTPUT;

    /**
     * The cycle is NONE, INPUT, OUTPUT, INPUT_OUTPUT, then back to NONE. When output is not
     * allowed, INPUT and OUTPUT both jump to NONE, which skips the output states.
     */
    public CompactPortMode next(boolean allowOutput) {
        return switch (this) {
            case NONE -> INPUT;
            case INPUT -> allowOutput ? OUTPUT : NONE;
            case OUTPUT -> allowOutput ? INPUT_OUTPUT : NONE;
            case INPUT_OUTPUT -> NONE;
        };
    }

    public boolean acceptsInput() {
        return this == INPUT || this == INPUT_OUTPUT;
    }

    public boolean acceptsOutput() {
        return this == OUTPUT || this == INPUT_OUTPUT;
    }
}
