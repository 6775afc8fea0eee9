// Stand-in for Minecraft 1.21.1 (net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {
    }
}
