// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.BEP): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity construction parameters: type, position and state. */
public record BEP(BlockEntityType<?> type, BlockPos pos, BlockState state) {
}
