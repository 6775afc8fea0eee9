// Stand-in for Flux Networks (sonar.fluxnetworks.common.device.UltimateFluxStorageHandler): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.common.device;

import sonar.fluxnetworks.api.energy.BigNumber;

/** The exact energy buffer of an Ultimate device. */
public class UltimateFluxStorageHandler {
    private final BigNumber container = new BigNumber(0L);

    /** The live buffer; callers copy it before changing it. */
    public BigNumber getContainer() {
        return container;
    }

    public void addEnergyContainer(BigNumber amount) {
        if (amount != null && amount.signum() > 0) {
            container.add(amount);
        }
    }

    /** Takes up to the amount out of the buffer and returns what was taken. */
    public BigNumber extractContainer(BigNumber amount) {
        if (amount == null || amount.signum() <= 0 || container.isEmpty()) {
            return new BigNumber(0L);
        }
        BigNumber taken = amount.quote(container);
        container.subtract(taken);
        return taken;
    }
}
