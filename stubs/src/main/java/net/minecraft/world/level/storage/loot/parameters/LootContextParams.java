// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParams): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class LootContextParams {
    public static final LootContextParam<Entity> THIS_ENTITY = create("this_entity");
    public static final LootContextParam<BlockState> BLOCK_STATE = create("block_state");
    public static final LootContextParam<BlockEntity> BLOCK_ENTITY = create("block_entity");
    public static final LootContextParam<ItemStack> TOOL = create("tool");
    public static final LootContextParam<net.minecraft.core.BlockPos> ORIGIN = create("origin");

    private LootContextParams() {
    }

    /**
     * The parameters are records here, so two parameters with the same id are equal; Minecraft's
     * parameters compare by identity.
     */
    private static <T> LootContextParam<T> create(String id) {
        return new LootContextParam<>(ResourceLocation.withDefaultNamespace(id));
    }
}
