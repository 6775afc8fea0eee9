// Stand-in for Flux Networks (sonar.fluxnetworks.common.device.FluxConnectorHandler): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.common.device;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/** Holds a connector's per-side transfers (entries are null for sides with no block entity). */
public class FluxConnectorHandler {
    private final SideTransfer[] mTransfers = new SideTransfer[Direction.values().length];

    public void updateSideTransfer(Direction side, @Nullable BlockEntity target) {
        int index = side.ordinal();
        if (target == null) {
            mTransfers[index] = null;
            return;
        }
        if (mTransfers[index] == null) {
            mTransfers[index] = new SideTransfer(side);
        }
        mTransfers[index].refresh(target);
    }

    @Nullable
    public SideTransfer getTransfer(Direction side) {
        return mTransfers[side.ordinal()];
    }

    protected SideTransfer[] transfers() {
        return mTransfers;
    }
}
