/*
 * Block for the processing-framework compact machines. On harvest it picks a drop item that
 * matches the block entity's compression ratio. It looks the item up in MekmiMIProcessingRegistry
 * by its kind, variant and ratio. If the ratio is X1, the block entity is another type, or no
 * compressed item is registered, it drops the plain item for its kind and variant.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;

import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.registries.DeferredHolder;

/** Processing-framework compact machine block; returns its compression-specific compact item when harvested. */
public final class CompactMIProcessingMachineBlock extends CompactMIMachineBlock {
	/**
	 * Together with the variant, this is the registry key for both the plain and the compressed
	 * drop items.
	 */
	private final CompactMIProcessingKind kind;
	private final CompactMIProcessingVariant variant;

	public CompactMIProcessingMachineBlock(
			BiFunction<BlockPos, BlockState, ? extends MachineBlockEntity> blockEntityConstructor,
			BlockBehaviour.Properties properties, CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
		super(blockEntityConstructor, properties);
		this.kind = kind;
		this.variant = variant;
	}

	@Override
	protected ItemStack getMachineDropItem(BlockEntity blockEntity) {
		// Any other block entity type skips the ratio lookup and drops the plain item.
		if (blockEntity instanceof CompactMIProcessingMachineBlockEntity<?> machine) {
			MekCompressionRatio ratio = machine.compressionUpgrades().ratio();
			// An X1 ratio needs no lookup, because the plain item already represents uncompressed
			// compression.
			if (ratio != MekCompressionRatio.X1) {
				DeferredHolder<Item, CompactMIProcessingMachineBlockItem> compressed = MekmiMIProcessingRegistry.compressedItem(kind,
						variant, ratio);
				// A null result means no compressed item is registered for this kind, variant and
				// ratio. The drop then falls back to the plain item.
				if (compressed != null) {
					return new ItemStack(compressed.get());
				}
			}
		}
		// The fallback drop, which carries no compression ratio.
		return new ItemStack(MekmiMIProcessingRegistry.item(kind, variant).get());
	}
}
