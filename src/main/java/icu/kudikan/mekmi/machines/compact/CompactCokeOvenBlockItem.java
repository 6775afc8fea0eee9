/*
 * Block item for one coke oven tier, fixed at construction to a variant and a compression ratio.
 * getName builds a translated name from the variant's registry id, adds the ratio suffix for any
 * ratio other than X1, and colors it by tier. place hands the ratio to the block entity that was
 * just placed, so the machine keeps the compression the item carried. The tooltip switches between
 * description, details and key hints, depending on which Mekanism key is held.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactCokeOvenBlockEntity;

import java.util.List;

import mekanism.api.text.EnumColor;
import mekanism.client.key.MekKeyHandler;
import mekanism.client.key.MekanismKeyHandler;
import mekanism.common.MekanismLang;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public final class CompactCokeOvenBlockItem extends BlockItem {
    private final CompactCokeOvenVariant variant;
    private final MekCompressionRatio compressionRatio;

    /**
     * Uncompressed form: with X1 the name has no suffix and the placed machine gets ratio X1.
     */
    public CompactCokeOvenBlockItem(Block block, Properties properties, CompactCokeOvenVariant variant) {
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactCokeOvenBlockItem(Block block, Properties properties, CompactCokeOvenVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // For BASIC the key becomes "block.mekmi.basic_compact_coke_oven"; for COMPACT it is
        // "block.mekmi.compact_coke_oven", because registryId drops the empty id.
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (compressionRatio != MekCompressionRatio.X1) {
            // append and withStyle exist only on MutableComponent, so the translatable is copied
            // before the suffix is added.
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The ratio is written only when placement consumed the action and only on the server
        // side. The block entity is looked up at the placement position, so a failed or
        // client-side placement leaves nothing to update.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactCokeOvenBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description key is tested first, so holding both keys shows only the description.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_coke_oven.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // The batch size shown comes from the variant's processingMultiplier for this ratio
            // and is drawn in aqua.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_coke_oven.batch", Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio)))
                    .withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Capacity is shown as the tier's base FE capacity times the ratio value. It reuses
            // the EBF translation key.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.energy_capacity", Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    /**
     * INFINITE takes its color from ParadoxInfiniteColor and returns early. Every other tier maps
     * to a fixed RGB value.
     */
    private TextColor nameColor() {
        if (variant == CompactCokeOvenVariant.INFINITE) {
            return ParadoxInfiniteColor.textColor();
        }

        return TextColor.fromRgb(switch (variant) {
            case COMPACT -> 0xd8d8d8;
            case BASIC -> 0x5fffb8;
            case ADVANCED -> 0xff806a;
            case ELITE -> 0x4bf8ff;
            case ULTIMATE -> 0xf787ff;
            case ABSOLUTE -> 0xffc65a;
            case SUPREME -> 0xb58cff;
            case COSMIC -> 0x63b7ff;
            // A switch expression over an enum must cover every constant, so INFINITE needs a
            // branch here even though the early return means it is never reached.
            case INFINITE -> throw new IllegalStateException("handled above");
        });
    }
}
