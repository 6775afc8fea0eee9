/*
 * Block form of the oil drilling rig tiers, whose drop is chosen from the ratio stored in its
 * block entity, which is the value the item set at placement, so breaking a compressed machine
 * gives back the compressed item.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactOilDrillingRigBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class CompactOilDrillingRigMachineBlock extends CompactMIMachineBlock {
    private final CompactOilDrillingRigVariant variant;

    public CompactOilDrillingRigMachineBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties,
            CompactOilDrillingRigVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        // Falls back to the base item when the block entity is another type, when the ratio is X1,
        // or when no compressed item is registered for that ratio.
        if (blockEntity instanceof CompactOilDrillingRigBlockEntity machine) {
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                // The registry maps variant to a per-ratio map; a null entry means this variant
                // has no item for that ratio.
                var compressedItem = MekmiOilDrillingRigRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(variant).get(ratio);
                if (compressedItem != null) {
                    return new ItemStack(compressedItem.get());
                }
            }
        }
        // Uncompressed item for this tier.
        return new ItemStack(MekmiOilDrillingRigRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }
}
