// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.Blocks): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().replaceable().noCollission()));
    /**
     * This water is a plain block that reports a water source, not Minecraft's LiquidBlock, so it
     * neither flows nor spreads.
     */
    public static final Block WATER = register("water", new Block(BlockBehaviour.Properties.of().replaceable().noCollission()) {
        @Override
        protected FluidState getFluidState(BlockState state) {
            return Fluids.WATER.getSource(false);
        }
    });
    public static final Block ICE = register("ice", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block COBBLESTONE = register("cobblestone", new Block(BlockBehaviour.Properties.of().strength(2.0F, 6.0F)));
    /**
     * Gravel and sand here are plain blocks; in Minecraft they are falling blocks that drop when
     * nothing supports them.
     */
    public static final Block GRAVEL = register("gravel", new Block(BlockBehaviour.Properties.of().strength(0.6F)));
    public static final Block SAND = register("sand", new Block(BlockBehaviour.Properties.of().strength(0.5F)));
    public static final Block CRAFTING_TABLE = register("crafting_table", new Block(BlockBehaviour.Properties.of().strength(2.5F)));
    public static final Block REDSTONE_BLOCK = register("redstone_block", new Block(BlockBehaviour.Properties.of().strength(5.0F, 6.0F)) {
        @Override
        protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    });

    static {
        // the block items come once every block exists
        Object items = net.minecraft.world.item.Items.AIR;
    }

    private Blocks() {
    }

    private static Block register(String id, Block block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
