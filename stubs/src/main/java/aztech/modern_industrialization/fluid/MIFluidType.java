// Stand-in for Modern Industrialization (aztech.modern_industrialization.fluid.MIFluidType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.fluid;

import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;

public class MIFluidType extends FluidType {
    private final DeferredBlock<MIFluidBlock> block;

    public MIFluidType(DeferredBlock<MIFluidBlock> block, Properties properties) {
        super(properties);
        this.block = block;
    }
}
