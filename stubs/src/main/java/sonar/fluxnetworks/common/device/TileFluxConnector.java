// Stand-in for Flux Networks (sonar.fluxnetworks.common.device.TileFluxConnector): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.common.device;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** A plug or point block entity; mekmi calls updateSideTransfer on it by reflection. */
public class TileFluxConnector extends BlockEntity {
    private final FluxConnectorHandler handler;

    public TileFluxConnector(BlockEntityType<?> type, BlockPos pos, BlockState state, FluxConnectorHandler handler) {
        super(type, pos, state);
        this.handler = handler;
    }

    public FluxConnectorHandler getTransferHandler() {
        return handler;
    }

    /** Points the transfer of the given side of this connector at the block entity there. */
    public void updateSideTransfer(Direction side, @Nullable BlockEntity target) {
        handler.updateSideTransfer(side, target);
    }
}
