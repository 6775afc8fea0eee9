/*
 * Block for one universal factory variant. When broken, it drops the compressed item that matches
 * its block entity's compression-upgrade ratio. It falls back to the variant's plain item when the
 * ratio is X1, when no compressed item is registered for that ratio, or when the block entity is
 * not a CompactUniversalFactoryBlockEntity.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CompactUniversalFactoryBlock extends CompactMIMachineBlock {

    /**
     * Selects which registry entries the drop lookups use.
     */
    private final CompactUniversalFactoryVariant variant;

    public CompactUniversalFactoryBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties, CompactUniversalFactoryVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        if (blockEntity instanceof CompactUniversalFactoryBlockEntity machineEntity) {
            MekCompressionRatio ratio = machineEntity.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                DeferredHolder<Item, CompactUniversalFactoryBlockItem> compressed = MekmiUniversalFactoryRegistry.compressedItem(variant, ratio);
                // A null holder falls through to the plain item, so the block always drops
                // something.
                if (compressed != null) {
                    return new ItemStack(compressed.get());
                }
            }
        }
        return new ItemStack(MekmiUniversalFactoryRegistry.item(variant).get());
    }
}
