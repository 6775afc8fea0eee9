/*
 * Picks the item a broken steam-family machine drops. The block keeps its type and variant.
 * getMachineDropItem reads the compression ratio from the block entity's upgrades and looks up the
 * compressed item for that type, variant and ratio. Any case that gives no such item falls back to
 * the plain item for type and variant.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Steam-family machine block for one type and variant. A compressed machine drops the item
 * registered for its ratio.
 */
public final class CompactSteamMachineBlock extends CompactMIMachineBlock {
    /**
     * Together with the ratio, type and variant form the key for both registry lookups in
     * getMachineDropItem.
     */
    private final CompactSteamMachineType type;
    private final CompactSteamVariant variant;

    /**
     * The block entity constructor and properties go straight to the base class; type and variant
     * matter only to the drop lookup in this class.
     */
    public CompactSteamMachineBlock(
            BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
            BlockBehaviour.Properties properties, CompactSteamMachineType type, CompactSteamVariant variant) {
        super(blockEntityConstructor, properties);
        this.type = type;
        this.variant = variant;
    }

    @Override
    protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
        // A block entity of another class, or none at all, skips the ratio check and gets the
        // plain item.
        if (blockEntity instanceof CompactSteamMachineBlockEntity machine) {
            MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
            // X1 counts as uncompressed, so it goes to the plain item without a compressed lookup.
            if (ratio != MekCompressionRatio.X1) {
                var compressedItem = MekmiSteamRegistry.compressedItem(type, variant, ratio);
                // With no item registered for the ratio the plain item drops and the ratio is lost.
                if (compressedItem != null) {
                    return new ItemStack(compressedItem.get());
                }
            }
        }
        // Reached in three cases: X1, a block entity of another class, or a ratio with no
        // registered compressed item.
        return new ItemStack(MekmiSteamRegistry.item(type, variant).get());
    }
}
