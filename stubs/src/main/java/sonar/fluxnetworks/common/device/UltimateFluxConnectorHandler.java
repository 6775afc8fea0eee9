// Stand-in for Flux Networks (sonar.fluxnetworks.common.device.UltimateFluxConnectorHandler): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.common.device;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Connector handler of an Ultimate plug or point. Without mekmi's mixin a point offers at most
 * Long.MAX_VALUE per side and cycle.
 */
public class UltimateFluxConnectorHandler extends FluxConnectorHandler {
    private FluxDeviceType deviceType;
    private long removed;
    private BigNumber externalOutputContainer = new BigNumber(0L);
    private final UltimateFluxStorageHandler ultimateHandler = new UltimateFluxStorageHandler();

    public UltimateFluxConnectorHandler(FluxDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public UltimateFluxStorageHandler getUltimateHandler() {
        return ultimateHandler;
    }

    /**
     * One network cycle of a point: take from what the network has what the buffer is asked for,
     * then pass the buffer on to the neighbours. Returns what was taken from the network.
     */
    public BigNumber onCycle(BigNumber available) {
        BigNumber taken = new BigNumber(0L);
        if (available != null && available.signum() > 0) {
            BigNumber request = getBufferContainerRequest(available);
            if (request != null && request.signum() > 0) {
                taken = request.quote(available);
                ultimateHandler.addEnergyContainer(taken);
            }
        }
        sendToBigNumberConsumers();
        return taken;
    }

    /** How much of the available energy the buffer wants so that every side is served. */
    public BigNumber getBufferContainerRequest(BigNumber available) {
        if (deviceType != FluxDeviceType.POINT) {
            return new BigNumber(0L);
        }
        BigNumber offer = new BigNumber(available.getEnergyStoredLong());
        BigNumber requested = new BigNumber(0L);
        for (SideTransfer transfer : transfers()) {
            if (transfer != null) {
                requested.add(transfer.send(offer, true));
            }
        }
        requested.subtract(ultimateHandler.getContainer());
        return requested.signum() < 0 ? new BigNumber(0L) : requested;
    }

    public void sendToBigNumberConsumers() {
        if (deviceType != FluxDeviceType.POINT) {
            return;
        }
        for (SideTransfer transfer : transfers()) {
            BigNumber buffered = ultimateHandler.getContainer();
            if (transfer == null || buffered.isEmpty()) {
                continue;
            }
            BigNumber sent = transfer.send(new BigNumber(buffered.getEnergyStoredLong()), false);
            sent = ultimateHandler.extractContainer(sent);
            if (!sent.isEmpty()) {
                long total = removed + sent.getEnergyStoredLong();
                removed = total < 0L ? Long.MAX_VALUE : total;
                externalOutputContainer.addEnergy(sent);
            }
        }
    }
}
