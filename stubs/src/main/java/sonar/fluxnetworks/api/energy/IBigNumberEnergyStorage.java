// Stand-in for Flux Networks (sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.energy;

/** Exact-amount energy storage; mekmi implements it only through java.lang.reflect.Proxy. */
public interface IBigNumberEnergyStorage {
    BigNumber receiveEnergy(BigNumber maxReceive, boolean simulate);

    BigNumber extractEnergy(BigNumber maxExtract, boolean simulate);

    boolean canReceive();
}
