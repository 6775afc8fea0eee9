/*
 * Block item for one implosion-compressor tier at one compression ratio. Both are fixed at
 * construction, so each pairing is a distinct item. Its name is the tier's translated registry id
 * plus a ratio suffix unless X1, tinted per tier. After a successful server-side placement it
 * writes its ratio onto the new block entity. The tooltip depends on the held key and shows a
 * fixed input count and capacity in its details view.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactImplosionCompressorBlockEntity;

import java.util.List;

import mekanism.api.text.EnumColor;
import mekanism.client.key.MekKeyHandler;
import mekanism.client.key.MekanismKeyHandler;
import mekanism.common.MekanismLang;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** Tiered and compressed Implosion Compressor item. */
public final class CompactImplosionCompressorBlockItem extends BlockItem {
	/**
	 * Tier that supplies the registry id, name colour and base FE capacity.
	 */
	private final CompactImplosionCompressorVariant variant;
	/**
	 * X1 means uncompressed: no suffix, and X1 is written to the placed machine.
	 */
	private final MekCompressionRatio compressionRatio;

	public CompactImplosionCompressorBlockItem(Block block, Properties properties, CompactImplosionCompressorVariant variant) {
		this(block, properties, variant, MekCompressionRatio.X1);
	}

	public CompactImplosionCompressorBlockItem(Block block, Properties properties,
			CompactImplosionCompressorVariant variant, MekCompressionRatio compressionRatio) {
		super(block, properties);
		this.variant = variant;
		this.compressionRatio = compressionRatio;
	}

	@Override
	public Component getName(ItemStack stack) {
		// For example, ELITE gives "block.mekmi.elite_compact_implosion_compressor".
		Component name = Component.translatable("block.mekmi." + variant.registryId());
		if (compressionRatio != MekCompressionRatio.X1) {
			// The copy produces a mutable component that can take the appended suffix.
			name = name.copy().append(" " + compressionRatio.suffix());
		}
		return name.copy().withStyle(style -> style.withColor(nameColor()));
	}

	@Override
	public InteractionResult place(BlockPlaceContext context) {
		InteractionResult result = super.place(context);
		// Requires a successful placement, the server side, and a matching block entity at the
		// clicked position. Otherwise the ratio is not applied.
		if (result.consumesAction() && !context.getLevel().isClientSide()
				&& context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactImplosionCompressorBlockEntity machine) {
			// Transfers the item's compression onto the machine, so the ratio is not lost on
			// placement.
			machine.setCompressionRatio(compressionRatio);
		}
		return result;
	}

	@Override
	public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// The description key wins over the details key when both are held.
		if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
			tooltip.add(Component.translatable("tooltip.mekmi.compact_implosion_compressor.description"));
		} else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
			// The input count is the literal "4" for every tier and ratio.
			tooltip.add(Component.translatable("tooltip.mekmi.compact_implosion_compressor.inputs",
					Component.literal("4").withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
			// The base is 16,000 FE for COMPACT, otherwise processes × 8,000. For example, BASIC
			// is 3 × 8,000 = 24,000 FE, then formatted as a product with the ratio value.
			tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.energy_capacity",
					Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
			tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
		} else {
			// With neither key held, hints naming both keys are shown instead.
			tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY,
					EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
			tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY,
					EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
		}
	}

	private TextColor nameColor() {
		// INFINITE uses ParadoxInfiniteColor, so it is handled before the exhaustive switch.
		if (variant == CompactImplosionCompressorVariant.INFINITE) {
			return ParadoxInfiniteColor.textColor();
		}
		return switch (variant) {
			case COMPACT -> TextColor.fromRgb(0xD8D8D8);
			case BASIC -> TextColor.fromRgb(0x5FFFB8);
			case ADVANCED -> TextColor.fromRgb(0xFF806A);
			case ELITE -> TextColor.fromRgb(0x4BF8FF);
			case ULTIMATE -> TextColor.fromRgb(0xF787FF);
			case ABSOLUTE -> TextColor.fromRgb(0xFFC65A);
			case SUPREME -> TextColor.fromRgb(0xB58CFF);
			case COSMIC -> TextColor.fromRgb(0x63B7FF);
			// This branch cannot be reached because of the early return above. It exists only to
			// keep the switch exhaustive.
			case INFINITE -> throw new IllegalStateException("handled above");
		};
	}
}
