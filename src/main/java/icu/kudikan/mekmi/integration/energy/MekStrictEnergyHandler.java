/*
 * Exposes a shared MekFeEnergyState to Mekanism as a strict energy handler with one container,
 * ignoring the container index on every call. Reads go to the state's saturated long getters,
 * insertion goes through receive, so maxInput applies, and extraction goes through consume, which
 * draws only from stored. Several handlers, for example one per side, can wrap the same state.
 */
package icu.kudikan.mekmi.integration.energy;

import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import mekanism.api.Action;
import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.core.Direction;

public final class MekStrictEnergyHandler implements IStrictEnergyHandler {

    private static final int CONTAINER_COUNT = 1;
    private final MekFeEnergyState state;

    public MekStrictEnergyHandler(final MekFeEnergyState state) {
        this.state = state;
    }

    public MekFeEnergyState state() { return state; }

    public static MekStrictEnergyHandler forSide(final MekFeEnergyState state, final Direction ignored) {
        return new MekStrictEnergyHandler(state);
    }

    public static BiFunction<MekFeEnergyState, Supplier<String>, MekStrictEnergyHandler> factory() {
        // The owner is ignored; every handler created here shares the given MekFeEnergyState.
        return (state, ownerHolder) -> new MekStrictEnergyHandler(state);
    }

    @Override
    public int getEnergyContainerCount() { return CONTAINER_COUNT; }

    @Override
    public long getEnergy(final int container) { return state.stored(); }

    /**
     * Ignores the value, so the stored energy changes only through insertEnergy, extractEnergy or
     * the state itself.
     */
    @Override
    public void setEnergy(final int container, final long energy) { }

    @Override
    public long getMaxEnergy(final int container) { return state.capacity(); }

    @Override
    public long getNeededEnergy(final int container) {
        // Free space is the effective capacity minus stored, so it is zero when stored reaches
        // capacity.
        return BigNumberValues.toLongSaturated(BigNumberValues.subtractFloor(state.capacityNumber(), state.storedNumber()));
    }

    @Override
    public long insertEnergy(final int container, final long amount, final Action action) {
        // Zero and negative amounts are answered with 0 before reaching the state, which would
        // throw on a negative value.
        if (amount <= 0L) return 0L;
        long accepted = state.receive(amount, action.simulate());
        // Mekanism expects insertion return values to mean "energy left over".
        return amount - accepted;
    }

    @Override
    public long extractEnergy(final int container, final long amount, final Action action) {
        if (amount <= 0L) return 0L;
        return state.consume(amount, action.simulate());
    }
}
