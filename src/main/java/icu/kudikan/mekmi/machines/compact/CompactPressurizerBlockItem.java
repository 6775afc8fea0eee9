package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactPressurizerBlockEntity;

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

/**
 * Block item for one pressurizer variant at one fixed compression ratio. The ratio is carried onto
 * the machine when it is placed.
 */
public final class CompactPressurizerBlockItem extends BlockItem {
    private final CompactPressurizerVariant variant;
    private final MekCompressionRatio compressionRatio;

    public CompactPressurizerBlockItem(Block block, Properties properties, CompactPressurizerVariant variant) {
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactPressurizerBlockItem(Block block, Properties properties, CompactPressurizerVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        // X1 adds no suffix, so the uncompressed item keeps the plain block name.
        if (compressionRatio != MekCompressionRatio.X1) {
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        // copy() yields a mutable component before styling; the colour depends only on the
        // variant.
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The ratio is set only server-side, after a successful placement, and only when the
        // entity at the clicked position is a pressurizer. In any other case it is not applied.
        if (result.consumesAction()
                && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof CompactPressurizerBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description key wins when both keys are held.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_pressurizer.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            tooltip.add(Component.translatable(
                    "tooltip.mekmi.compact_pressurizer.batch",
                    Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio)))
                            .withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))
            ));
            // Capacity is displayed as base capacity times the ratio value. It must match how the
            // machine scales its energy buffer.
            tooltip.add(Component.translatable(
                    "tooltip.mekmi.compact_ebf.energy_capacity",
                    Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))
            ));
            // Shows the ratio suffix even for X1, unlike the item name.
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(
                    EnumColor.GRAY,
                    EnumColor.INDIGO,
                    MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()
            ));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(
                    EnumColor.GRAY,
                    EnumColor.AQUA,
                    MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()
            ));
        }
    }

    private TextColor nameColor() {
        // INFINITE uses ParadoxInfiniteColor, which makes the INFINITE switch case unreachable. It
        // is there only so the switch covers every constant.
        if (variant == CompactPressurizerVariant.INFINITE) {
            return ParadoxInfiniteColor.textColor();
        }
        return TextColor.fromRgb(switch (variant) {
            case COMPACT -> 0xD8D8D8;
            case BASIC -> 0x5FFFB8;
            case ADVANCED -> 0xFF806A;
            case ELITE -> 0x4BF8FF;
            case ULTIMATE -> 0xF787FF;
            case ABSOLUTE -> 0xFFC65A;
            case SUPREME -> 0xB58CFF;
            case COSMIC -> 0x63B7FF;
            case INFINITE -> throw new IllegalStateException("handled above");
        });
    }
}
