/*
 * Block item for one distillation tower tier, carrying the tier and a compression ratio set at
 * construction. Its display name is the translated tier name plus the ratio suffix for non-X1
 * ratios, colored by tier. On a successful server-side placement the ratio is pushed into the new
 * block entity. The tooltip shows the description, the batch and energy details, or key hints,
 * depending on the Mekanism keys held.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactDistillationTowerBlockEntity;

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

public final class CompactDistillationTowerBlockItem extends BlockItem {
    private final CompactDistillationVariant variant;
    private final MekCompressionRatio compressionRatio;

    /**
     * Defaults to X1, which gives an unsuffixed name and an uncompressed placed machine.
     */
    public CompactDistillationTowerBlockItem(Block block, Properties properties, CompactDistillationVariant variant) {
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactDistillationTowerBlockItem(Block block, Properties properties, CompactDistillationVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The translation key follows registryId, for example
        // "block.mekmi.cosmic_compact_distillation_tower".
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (compressionRatio != MekCompressionRatio.X1) {
            // Component has no append, so the name is copied into a MutableComponent first; the
            // suffix is joined with a space.
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // Placement must have consumed the action and run on the server before the ratio is set.
        // The instanceof check skips a position holding no distillation block entity.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactDistillationTowerBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            // Holding the description key takes priority over the details key.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_distillation_tower.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // Unlike the coke oven item, the batch text passes the tier's batchProcesses and the
            // ratio value as two separate arguments to MekEnergyDisplay.parallel.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_distillation_tower.batch", Component.literal(MekEnergyDisplay.parallel(variant.batchProcesses(), compressionRatio.value()))
                    .withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Capacity is formatted as base FE capacity times the ratio value, under the shared
            // EBF translation key.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.energy_capacity", Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            // With neither key held, the tooltip shows hints naming the details and description
            // keys.
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    /**
     * INFINITE uses the color from ParadoxInfiniteColor, and the other tiers get fixed RGB values.
     */
    private TextColor nameColor() {
        if (variant == CompactDistillationVariant.INFINITE) {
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
            // Unreachable because of the early return, but the switch expression must cover every
            // enum constant to compile.
            case INFINITE -> throw new IllegalStateException("handled above");
        });
    }
}
