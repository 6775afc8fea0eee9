// Stand-in for Flux Networks (sonar.fluxnetworks.api.energy.IBigIntegerEnergyStorage): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.energy;

/** Looked up by name by mekmi and added to its BigInteger proxies. */
public interface IBigIntegerEnergyStorage {
}
