/*
 * Keeps one port mode for every pair of port type and relative side, stored as one array per type
 * that is indexed by the RelativeSide ordinal. The constructor fills every array before setting
 * any defaults. After that, set, cycle and the fill helpers change entries in place, and the has*
 * queries scan one type's array for any side that takes input or output. writeNbt saves each type
 * as one byte per side, holding the mode ordinal. readNbt overwrites only the entries it can
 * decode, so any mode missing from the tag keeps its current value.
 */
package icu.kudikan.mekmi.machines.compact;

import java.util.Arrays;
import java.util.EnumMap;

import mekanism.api.RelativeSide;

import net.minecraft.nbt.CompoundTag;

/**
 * Per-side port modes for items, fluids and energy.
 */
public final class CompactSideConfiguration {

    /**
     * Each array has one slot per RelativeSide constant. The constructor gives every port type its
     * array, so modes.get(type) never yields null in the methods below.
     */
    private final EnumMap<CompactPortType, CompactPortMode[]> modes = new EnumMap<>(CompactPortType.class);

    /** Defaults: fluid left=input / right=output; item front=input / back=output; energy inputs on. */
    public CompactSideConfiguration() {
        // Every type starts as NONE on all sides, and the defaults below then change only the
        // sides they name.
        for (CompactPortType type : CompactPortType.values()) {
            CompactPortMode[] entries = new CompactPortMode[RelativeSide.values().length];
            Arrays.fill(entries, CompactPortMode.NONE);
            this.modes.put(type, entries);
        }
        set(CompactPortType.ITEM, RelativeSide.FRONT, CompactPortMode.INPUT);
        set(CompactPortType.ITEM, RelativeSide.BACK, CompactPortMode.OUTPUT);
        set(CompactPortType.FLUID, RelativeSide.LEFT, CompactPortMode.INPUT);
        set(CompactPortType.FLUID, RelativeSide.RIGHT, CompactPortMode.OUTPUT);
        // Runs after the NONE fill, so energy ends up as INPUT on every side.
        enableAllEnergyInputs();
    }

    public CompactPortMode get(CompactPortType type, RelativeSide side) {
        // Indexes by side ordinal, so array order follows RelativeSide declaration order.
        return modes.get(type)[side.ordinal()];
    }

    public void set(CompactPortType type, RelativeSide side, CompactPortMode mode) {
        modes.get(type)[side.ordinal()] = mode;
    }

    /** Advances the mode of one side to the next one and returns it. */
    public CompactPortMode cycle(CompactPortType type, RelativeSide side) {
        // Passes false only for ENERGY and true for item and fluid ports. CompactPortMode.next
        // decides what that flag changes.
        CompactPortMode next = get(type, side).next(type != CompactPortType.ENERGY);
        set(type, side, next);
        return next;
    }

    /**
     * Sets every side to NONE. Use restoreDefaultFluidPorts or the energy helpers to bring
     * defaults back.
     */
    public void clear(CompactPortType type) {
        Arrays.fill(modes.get(type), CompactPortMode.NONE);
    }

    public void enableAllEnergyInputs() {
        Arrays.fill(modes.get(CompactPortType.ENERGY), CompactPortMode.INPUT);
    }

    public void enableAllEnergyOutputs() {
        Arrays.fill(modes.get(CompactPortType.ENERGY), CompactPortMode.OUTPUT);
    }

    public void enableAllEnergyInputOutputs() {
        Arrays.fill(modes.get(CompactPortType.ENERGY), CompactPortMode.INPUT_OUTPUT);
    }

    /**
     * Returns true as soon as any side's mode accepts input, and false when the array holds only
     * modes that refuse it.
     */
    public boolean hasEnergyInput() {
        for (CompactPortMode mode : modes.get(CompactPortType.ENERGY)) {
            if (mode.acceptsInput()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasEnergyOutput() {
        for (CompactPortMode mode : modes.get(CompactPortType.ENERGY)) {
            if (mode.acceptsOutput()) {
                return true;
            }
        }
        return false;
    }

    /** Toggles energy output: NONE or INPUT becomes OUTPUT, OUTPUT or INPUT_OUTPUT becomes NONE. */
    public CompactPortMode cycleEnergyOutput(RelativeSide side) {
        // Both cases drop any input on the side. For example, INPUT becomes OUTPUT and
        // INPUT_OUTPUT becomes NONE. The switch names all four modes, so it stops compiling if a
        // mode is added.
        CompactPortMode next = switch (get(CompactPortType.ENERGY, side)) {
            case NONE, INPUT -> CompactPortMode.OUTPUT;
            case OUTPUT, INPUT_OUTPUT -> CompactPortMode.NONE;
        };
        set(CompactPortType.ENERGY, side, next);
        return next;
    }

    public boolean hasItemInput() {
        for (CompactPortMode mode : modes.get(CompactPortType.ITEM)) {
            // Compares constants directly instead of calling acceptsInput, so only INPUT and
            // INPUT_OUTPUT count here.
            if (mode == CompactPortMode.INPUT || mode == CompactPortMode.INPUT_OUTPUT) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFluidInput() {
        for (CompactPortMode mode : modes.get(CompactPortType.FLUID)) {
            if (mode == CompactPortMode.INPUT || mode == CompactPortMode.INPUT_OUTPUT) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets only the left and right fluid sides. Every other fluid side keeps its current mode.
     */
    public void restoreDefaultFluidPorts() {
        set(CompactPortType.FLUID, RelativeSide.LEFT, CompactPortMode.INPUT);
        set(CompactPortType.FLUID, RelativeSide.RIGHT, CompactPortMode.OUTPUT);
    }

    public byte[] serialize(CompactPortType type) {
        CompactPortMode[] entries = modes.get(type);
        byte[] data = new byte[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Each byte is a mode ordinal, written in side-ordinal order, so the array length
            // equals the number of RelativeSide constants.
            data[i] = (byte) entries[i].ordinal();
        }
        return data;
    }

    public void writeNbt(CompoundTag tag) {
        for (CompactPortType type : CompactPortType.values()) {
            // Builds one key per type from the constant name, for example "mekmiPortFLUID".
            tag.putByteArray("mekmiPort" + type.name(), serialize(type));
        }
    }

    /** Forward-compatible read: ignores byte arrays of the wrong length / unknown modes. */
    public void readNbt(CompoundTag tag) {
        for (CompactPortType type : CompactPortType.values()) {
            // CompoundTag returns an empty array for a missing key, and the length check below
            // then skips that type.
            byte[] data = tag.getByteArray("mekmiPort" + type.name());
            if (data.length != RelativeSide.values().length) {
                continue;
            }
            CompactPortMode[] entries = modes.get(type);
            for (int i = 0; i < data.length; i++) {
                // Java bytes are signed, so negative values and values past the last mode are
                // skipped and the side keeps its previous mode.
                if (data[i] >= 0 && data[i] < CompactPortMode.values().length) {
                    entries[i] = CompactPortMode.values()[data[i]];
                }
            }
        }
    }
}
