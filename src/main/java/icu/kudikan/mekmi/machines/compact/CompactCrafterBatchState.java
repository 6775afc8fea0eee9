/*
 * Accessors that a crafter can implement to expose its active and pending batch sizes, which
 * CompactCrafterRuntime reads while that crafter is running.
 */
package icu.kudikan.mekmi.machines.compact;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactCrafterBatchState {
    AbsoluteInteger mekmi$activeBatch();

    AbsoluteInteger mekmi$pendingBatch();

    void mekmi$setActiveBatch(AbsoluteInteger activeBatch);

    void mekmi$setPendingBatch(AbsoluteInteger pendingBatch);
}
