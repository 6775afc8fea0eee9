/*
 * Machine block for one fusion reactor variant that picks its drop so compression survives
 * breaking. It reads the compression ratio from the block entity and looks up the compressed item
 * for that variant and ratio. If the ratio is X1, no compressed item is registered, or the entity
 * is not a fusion reactor, it drops the plain variant item.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactFusionReactorBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class CompactFusionReactorMachineBlock extends CompactMIMachineBlock {
    private final CompactFusionReactorVariant variant;

    public CompactFusionReactorMachineBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties, CompactFusionReactorVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        // A null or non-fusion block entity skips the compressed lookup and falls through to the
        // plain item.
        if (blockEntity instanceof CompactFusionReactorBlockEntity machine) {
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                var compressed = MekmiFusionReactorRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(variant).get(ratio);
                // A ratio with no registered item for this variant also falls back to the plain
                // drop instead of failing.
                if (compressed != null) {
                    return new ItemStack(compressed.get());
                }
            }
        }
        return new ItemStack(MekmiFusionReactorRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }
}
