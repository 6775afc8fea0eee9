// Stand-in for Mekanism (mekanism.common.capabilities.MultiTypeCapability): only what mekmi calls; written from mekmi's callers.
package mekanism.common.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class MultiTypeCapability<HANDLER> {
    /**
     * Block capability only; the Mekanism class also holds item and entity capabilities.
     */
    private final BlockCapability<HANDLER, Direction> block;

    public MultiTypeCapability(ResourceLocation name, Class<HANDLER> handlerClass) {
        this.block = BlockCapability.createSided(name, handlerClass);
    }

    public BlockCapability<HANDLER, Direction> block() {
        return block;
    }
}
