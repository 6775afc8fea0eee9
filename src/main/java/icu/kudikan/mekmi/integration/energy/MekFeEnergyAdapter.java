/*
 * NeoForge IEnergyStorage over a single MekFeEnergyState. The overridden receive and extract
 * methods forward to the public acceptEnergy and drainEnergy, which callers may also use directly.
 * Stored and capacity values are clamped to int.
 */
package icu.kudikan.mekmi.integration.energy;

import net.neoforged.neoforge.energy.IEnergyStorage;

public final class MekFeEnergyAdapter implements IEnergyStorage {
    private final MekFeEnergyState state;

    public MekFeEnergyAdapter(MekFeEnergyState state) {
        this.state = state;
    }

    public MekFeEnergyState state() {
        return state;
    }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        return acceptEnergy(maxReceive, simulate);
    }

    public int acceptEnergy(int maxReceive, boolean simulate) {
        // Zero or negative requests return 0 without touching the state.
        if (maxReceive <= 0) return 0;
        return Math.toIntExact(state.receive(maxReceive, simulate));
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        return drainEnergy(maxExtract, simulate);
    }

    public int drainEnergy(int maxExtract, boolean simulate) {
        if (maxExtract <= 0) return 0;
        return Math.toIntExact(state.consume(maxExtract, simulate));
    }

    @Override
    public int getEnergyStored() {
        // A store of 5,000,000,000 is reported as 2,147,483,647.
        return Math.toIntExact(Math.min(Integer.MAX_VALUE, state.stored()));
    }

    @Override
    public int getMaxEnergyStored() {
        return Math.toIntExact(Math.min(Integer.MAX_VALUE, state.capacity()));
    }

    @Override
    public boolean canExtract() {
        // Extraction is always advertised, even when empty; drainEnergy then returns whatever
        // amount the state yields.
        return true;
    }

    @Override
    public boolean canReceive() {
        // Depends only on a positive input limit, not on free space.
        return state.maxInput() > 0L;
    }
}
