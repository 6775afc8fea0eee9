// Stand-in for Modern Industrialization (aztech.modern_industrialization.pipes.fluid.FluidNetworkNode): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.pipes.fluid;

import aztech.modern_industrialization.pipes.api.PipeEndpointType;
import aztech.modern_industrialization.pipes.impl.PipeBlockEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** A fluid pipe node and its connections to neighbouring blocks. */
public class FluidNetworkNode {
    final List<FluidConnection> connections = new ArrayList<>();

    /** Connects the pipe at pos to the block on the given side; a new connection only inserts into it. */
    public void addConnection(PipeBlockEntity pipe, Player player, Level level, BlockPos pos, Direction side) {
        for (FluidConnection connection : connections) {
            if (connection.direction == side) {
                return;
            }
        }
        connections.add(new FluidConnection(side, PipeEndpointType.BLOCK_IN, 0));
    }

    public class FluidConnection {
        public final Direction direction;
        public PipeEndpointType type;
        public int priority;

        public FluidConnection(Direction direction, PipeEndpointType type, int priority) {
            this.direction = direction;
            this.type = type;
            this.priority = priority;
        }
    }
}
