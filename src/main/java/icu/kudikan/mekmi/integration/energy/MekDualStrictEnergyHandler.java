/*
 * Mekanism strict energy handler that wraps the input and output states in their own
 * MekStrictEnergyHandler and shows a single container. Insertion and needed-energy queries go to
 * the input wrapper, while energy, max energy and extraction go to the output wrapper.
 */
package icu.kudikan.mekmi.integration.energy;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.core.Direction;

public final class MekDualStrictEnergyHandler implements IStrictEnergyHandler {
    /**
     * The container index callers pass is forwarded unchanged to whichever wrapper handles the
     * call.
     */
    private static final int CONTAINER_COUNT = 1;

    private final MekStrictEnergyHandler input;
    private final MekStrictEnergyHandler output;

    public MekDualStrictEnergyHandler(MekFeEnergyState input, MekFeEnergyState output) {
        this.input = new MekStrictEnergyHandler(input);
        this.output = new MekStrictEnergyHandler(output);
    }

    public static MekDualStrictEnergyHandler forSide(MekFeEnergyState input, MekFeEnergyState output, Direction side) {
        return new MekDualStrictEnergyHandler(input, output);
    }

    @Override
    public int getEnergyContainerCount() {
        return CONTAINER_COUNT;
    }

    @Override
    public long getEnergy(int container) {
        return output.getEnergy(container);
    }

    @Override
    public void setEnergy(int container, long energy) {
    }

    @Override
    public long getMaxEnergy(int container) {
        return output.getMaxEnergy(container);
    }

    @Override
    public long getNeededEnergy(int container) {
        // Comes from the input side while energy and max energy come from the output, so the
        // needed energy need not equal max minus current.
        return input.getNeededEnergy(container);
    }

    @Override
    public long insertEnergy(int container, long amount, Action action) {
        return input.insertEnergy(container, amount, action);
    }

    @Override
    public long extractEnergy(int container, long amount, Action action) {
        return output.extractEnergy(container, amount, action);
    }
}
