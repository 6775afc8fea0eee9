// Stand-in for Flux Networks (sonar.fluxnetworks.api.energy.IFNEnergyStorage): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.energy;

/** Long-valued energy storage; mekmi implements it only through java.lang.reflect.Proxy. */
public interface IFNEnergyStorage {
    long receiveEnergyL(long maxReceive, boolean simulate);

    long extractEnergyL(long maxExtract, boolean simulate);

    long getEnergyStoredL();

    boolean canReceive();
}
