// Stand-in for Mekanism (mekanism.api.energy.IStrictEnergyHandler): only what mekmi calls; written from mekmi's callers.
package mekanism.api.energy;

import mekanism.api.Action;

public interface IStrictEnergyHandler {
    int getEnergyContainerCount();

    long getEnergy(int container);

    void setEnergy(int container, long energy);

    long getMaxEnergy(int container);

    long getNeededEnergy(int container);

    /** Returns the amount that was not inserted. */
    long insertEnergy(int container, long amount, Action action);

    /** Returns the amount extracted. */
    long extractEnergy(int container, long amount, Action action);

    /** Offers the amount to every container in turn; returns what is left over. */
    default long insertEnergy(long amount, Action action) {
        long remaining = amount;
        for (int container = 0; container < getEnergyContainerCount() && remaining > 0L; container++) {
            remaining = insertEnergy(container, remaining, action);
        }
        return remaining;
    }

    default long extractEnergy(long amount, Action action) {
        long extracted = 0L;
        for (int container = 0; container < getEnergyContainerCount() && extracted < amount; container++) {
            extracted += extractEnergy(container, amount - extracted, action);
        }
        return extracted;
    }
}
