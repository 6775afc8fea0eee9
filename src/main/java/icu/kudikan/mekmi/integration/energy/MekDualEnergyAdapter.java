/*
 * Presents two separate energy states as one NeoForge IEnergyStorage. Insertion goes only to the
 * input state, while extraction and the reported stored and capacity values come only from the
 * output state.
 */
package icu.kudikan.mekmi.integration.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

public final class MekDualEnergyAdapter implements IEnergyStorage {
    private final MekFeEnergyState input;
    private final MekFeEnergyState output;

    public MekDualEnergyAdapter(MekFeEnergyState input, MekFeEnergyState output) {
        this.input = input;
        this.output = output;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        if (maxReceive <= 0) return 0;
        // Math.toIntExact throws ArithmeticException if the state reports an amount outside int
        // range.
        return Math.toIntExact(input.receive(maxReceive, simulate));
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        if (maxExtract <= 0) return 0;
        return Math.toIntExact(output.consume(maxExtract, simulate));
    }

    @Override
    public int getEnergyStored() {
        // Long values above Integer.MAX_VALUE are reported as Integer.MAX_VALUE, so a large store
        // does not make toIntExact throw.
        return Math.toIntExact(Math.min(Integer.MAX_VALUE, output.stored()));
    }

    @Override
    public int getMaxEnergyStored() {
        return Math.toIntExact(Math.min(Integer.MAX_VALUE, output.capacity()));
    }

    @Override
    public boolean canExtract() {
        // Checks the output's capacity, not its stored amount, so an empty output with capacity
        // still reports true.
        return output.capacityNumber().signum() > 0;
    }

    @Override
    public boolean canReceive() {
        // Receiving is allowed only while the input state's limit is positive.
        return input.maxInputNumber().signum() > 0;
    }
}
