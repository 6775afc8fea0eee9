package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Base block of the compact machines. ACTIVE is set by the block entity while it works and drives
 * the light level. Breaking the block drops the item chosen by getMachineDropItem, so a machine
 * keeps its compression ratio in item form.
 */
public abstract class CompactMIMachineBlock extends MachineBlock {
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    protected CompactMIMachineBlock(BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
                                    BlockBehaviour.Properties properties) {
        super(blockEntityConstructor::apply, properties);
        registerDefaultState(defaultBlockState().setValue(ACTIVE, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(ACTIVE);
    }

    /**
     * The block entity may be null, for example when the block is broken before it was created.
     */
    protected abstract ItemStack getMachineDropItem(BlockEntity blockEntity);

    @Override
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return List.of(getMachineDropItem(params.getOptionalParameter(LootContextParams.BLOCK_ENTITY)));
    }
}
