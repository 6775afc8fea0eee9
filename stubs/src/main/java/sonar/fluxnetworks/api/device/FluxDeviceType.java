// Stand-in for Flux Networks (sonar.fluxnetworks.api.device.FluxDeviceType): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.device;

public enum FluxDeviceType {
    PLUG,
    POINT,
    STORAGE,
    CONTROLLER
}
