// Stand-in for Modern Industrialization (aztech.modern_industrialization.fluid.MIFluidBlock): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.fluid;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MIFluidBlock extends Block {
    public final int color;

    public MIFluidBlock(int color) {
        super(BlockBehaviour.Properties.of().noCollission().noLootTable());
        this.color = color;
    }
}
