// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.models.MachineCasing): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.models;

import net.minecraft.resources.ResourceLocation;

public record MachineCasing(ResourceLocation key) {
}
