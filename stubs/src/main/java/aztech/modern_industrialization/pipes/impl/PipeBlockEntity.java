// Stand-in for Modern Industrialization (aztech.modern_industrialization.pipes.impl.PipeBlockEntity): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.pipes.impl;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PipeBlockEntity extends BlockEntity {
    public PipeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
