// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities.BlockCapability): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> extends BaseCapability<T, C> {
    private static final Map<ResourceLocation, BlockCapability<?, ?>> REGISTRY = new ConcurrentHashMap<>();
    final Map<Block, List<IBlockCapabilityProvider<T, C>>> providers = new HashMap<>();

    private BlockCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        super(name, typeClass, contextClass);
    }

    @SuppressWarnings("unchecked")
    public static <T, C> BlockCapability<T, C> create(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        return (BlockCapability<T, C>) REGISTRY.computeIfAbsent(name, n -> new BlockCapability<>(n, typeClass, contextClass));
    }

    public static <T> BlockCapability<T, Direction> createSided(ResourceLocation name, Class<T> typeClass) {
        return create(name, typeClass, Direction.class);
    }

    void addProvider(Block block, IBlockCapabilityProvider<T, C> provider) {
        providers.computeIfAbsent(block, b -> new ArrayList<>()).add(provider);
    }

    public T getCapability(Level level, BlockPos pos, BlockState state, BlockEntity blockEntity, C context) {
        // When a block entity is passed but no state, this stub reads the state from the level at
        // pos, whereas NeoForge takes it from the block entity; with neither passed, both read the
        // level.
        if (state == null) {
            state = level.getBlockState(pos);
        }
        if (blockEntity == null && state.hasBlockEntity()) {
            blockEntity = level.getBlockEntity(pos);
        }
        for (IBlockCapabilityProvider<T, C> provider : providers.getOrDefault(state.getBlock(), List.of())) {
            T result = provider.getCapability(level, pos, state, blockEntity, context);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
