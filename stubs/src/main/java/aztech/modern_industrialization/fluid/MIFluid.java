// Stand-in for Modern Industrialization (aztech.modern_industrialization.fluid.MIFluid): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.fluid;

import java.util.function.Supplier;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;

/** A still-only fluid with its block, bucket, fluid type and colour. */
public class MIFluid extends Fluid {
    private final DeferredBlock<MIFluidBlock> block;
    private final DeferredItem<MIBucketItem> bucket;
    private final Supplier<? extends FluidType> type;
    public final int color;

    public MIFluid(DeferredBlock<MIFluidBlock> block, DeferredItem<MIBucketItem> bucket, Supplier<? extends FluidType> type, int color) {
        this.block = block;
        this.bucket = bucket;
        this.type = type;
        this.color = color;
    }

    @Override
    public FluidType getFluidType() {
        return type.get();
    }
}
