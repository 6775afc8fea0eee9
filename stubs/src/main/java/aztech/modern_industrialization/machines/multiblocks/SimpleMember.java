// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.SimpleMember): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import net.minecraft.resources.ResourceLocation;

public record SimpleMember(ResourceLocation blockId) {
    public static SimpleMember forBlockId(ResourceLocation id) {
        return new SimpleMember(id);
    }
}
