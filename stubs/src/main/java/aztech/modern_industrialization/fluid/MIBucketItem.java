// Stand-in for Modern Industrialization (aztech.modern_industrialization.fluid.MIBucketItem): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.fluid;

import net.minecraft.world.item.Item;

public class MIBucketItem extends Item {
    public final MIFluid fluid;
    public final int color;

    public MIBucketItem(MIFluid fluid, int color, Properties properties) {
        super(properties.stacksTo(1));
        this.fluid = fluid;
        this.color = color;
    }
}
