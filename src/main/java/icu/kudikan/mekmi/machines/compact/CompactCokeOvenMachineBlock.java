/*
 * Machine block for a coke oven tier that picks its drop from the block entity's state. A machine
 * whose upgrades report a compression ratio above X1 drops the matching compressed item from the
 * registry. Every other machine drops the tier's plain item.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactCokeOvenBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CompactCokeOvenMachineBlock extends CompactMIMachineBlock {
    private final CompactCokeOvenVariant variant;

    public CompactCokeOvenMachineBlock(BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
                                       BlockBehaviour.Properties properties,
                                       CompactCokeOvenVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        if (blockEntity instanceof CompactCokeOvenBlockEntity machine) {
            // The ratio is read from the block entity's compression upgrades, so a machine that
            // was upgraded after placement drops the item for its current ratio.
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                // The per-variant map is looked up by ratio; a ratio with no registered compressed
                // item gives null and falls through to the plain item.
                DeferredHolder<Item, CompactCokeOvenBlockItem> item = MekmiCokeOvenRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(variant).get(ratio);
                if (item != null) {
                    return new ItemStack(item.get());
                }
            }
        }
        // This fallback covers a block entity of another type, ratio X1, or an unregistered ratio,
        // so the block always drops an item.
        return new ItemStack(MekmiCokeOvenRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }
}
