/*
 * Per-thread record of the crafter that is currently running. Code deeper in the call chain can
 * ask for that crafter's batch size without having it passed in. Callers pair enter before the
 * crafter's work with exit after it. activeBatch answers only for the machine the current crafter
 * belongs to.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.components.CrafterComponent;

import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactCrafterRuntime {
    private static final ThreadLocal<CrafterComponent> CURRENT = new ThreadLocal<>();

    private CompactCrafterRuntime() {
    }

    public static void enter(CrafterComponent crafter) {
        CURRENT.set(crafter);
    }

    public static void exit(CrafterComponent crafter) {
        // The entry is cleared only when the same crafter exits, so an exit for another crafter
        // leaves the current entry in place.
        if (CURRENT.get() == crafter) {
            CURRENT.remove();
        }
    }

    public static AbsoluteInteger activeBatch(CompactCompressionMachine machine) {
        CrafterComponent crafter = CURRENT.get();
        // Returns null when no crafter is running on this thread, when the crafter serves a
        // different machine, or when the crafter does not expose batch state.
        if (crafter == null || crafter.getBehavior() != machine || !(crafter instanceof CompactCrafterBatchState state)) {
            return null;
        }

        AbsoluteInteger active = state.mekmi$activeBatch();
        if (active != null) {
            return active;
        }

        AbsoluteInteger pending = state.mekmi$pendingBatch();
        // The active batch is returned as the same object, while the pending batch goes through
        // copy(). If neither is set, the result is null.
        return pending == null ? null : pending.copy();
    }
}
