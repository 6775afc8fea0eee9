/*
 * Ties one electric blast furnace variant to its block and picks the item it drops when broken.
 * The ratio comes from the block entity's compression upgrades. A ratio of X1, an absent entity or
 * an entity of another class gives the variant's plain item. Any other ratio is resolved through
 * the compact registry's variant-to-ratio map.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Electric blast furnace block for a single variant. A compressed machine drops the item registered for its ratio.
 */
public final class CompactEbfMachineBlock extends CompactMIMachineBlock {
    /**
     * This variant is the key into both compact registry maps.
     */
    private final CompactEbfVariant variant;

    public CompactEbfMachineBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties, CompactEbfVariant variant) {
        super(blockEntityConstructor, properties);
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        // A null block entity fails this pattern match, so the plain item is the result in that
        // case.
        if (blockEntity instanceof CompactElectricBlastFurnaceBlockEntity machine) {
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            if (ratio != MekCompressionRatio.X1) {
                // There is no null check on get(variant), so every variant needs a map in
                // COMPRESSED_ITEMS_BY_VARIANT or this throws.
                var compressedItem = MekmiCompactRegistry.COMPRESSED_ITEMS_BY_VARIANT.get(variant).get(ratio);
                // With no item registered for the ratio the plain item drops and the ratio is lost.
                if (compressedItem != null) {
                    return new ItemStack(compressedItem.get());
                }
            }
        }
        // ITEMS_BY_VARIANT must hold every variant, because the entry is used without a null
        // check.
        return new ItemStack(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }
}
