// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.HatchType): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import net.minecraft.resources.ResourceLocation;

public record HatchType(ResourceLocation id, ResourceLocation hatchBlockId) {
}
