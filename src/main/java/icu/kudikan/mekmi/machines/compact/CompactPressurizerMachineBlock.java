package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactPressurizerBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Pressurizer block for a single variant. It chooses the item dropped on break.
 */
public final class CompactPressurizerMachineBlock extends CompactMIMachineBlock {
    private final CompactPressurizerVariant variant;

    public CompactPressurizerMachineBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties, CompactPressurizerVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        if (blockEntity instanceof CompactPressurizerBlockEntity machine) {
            // A compressed pressurizer drops its ratio-specific item, so placing it again restores
            // the same ratio.
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                var compressedItem = MekmiPressurizerRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(variant).get(ratio);
                // With no compressed item registered for the ratio, or a non-pressurizer entity,
                // the plain variant item drops and the ratio is lost.
                if (compressedItem != null) {
                    return new ItemStack(compressedItem.get());
                }
            }
        }
        return new ItemStack(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }
}
