/*
 * Block item for one compact fusion reactor variant at one compression ratio. The displayed name
 * comes from the variant's registry id, gets a ratio suffix unless the ratio is X1, and is
 * coloured per variant. On a successful server-side placement the item's ratio is written into the
 * new reactor block entity, which carries the compression into the placed machine. The tooltip
 * shows a description or details depending on which Mekanism key is held, and otherwise shows
 * hints for both keys.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactFusionReactorBlockEntity;

import java.util.List;

import mekanism.api.text.EnumColor;
import mekanism.client.key.MekKeyHandler;
import mekanism.client.key.MekanismKeyHandler;
import mekanism.common.MekanismLang;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

public final class CompactFusionReactorBlockItem extends BlockItem {
    private final CompactFusionReactorVariant variant;
    private final MekCompressionRatio compressionRatio;

    public CompactFusionReactorBlockItem(Block block, Properties properties,
            CompactFusionReactorVariant variant) {
        // The three-argument constructor means an uncompressed item, so the name gets no suffix.
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactFusionReactorBlockItem(Block block, Properties properties,
            CompactFusionReactorVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (compressionRatio != MekCompressionRatio.X1) {
            // `copy()` turns the Component into a MutableComponent so the suffix can be appended.
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        return name.copy().withStyle((Style style) -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The ratio is applied only when placement consumed the action, only on the server, and
        // only if the entity at the clicked position is a fusion reactor; otherwise the result
        // passes through unchanged.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactFusionReactorBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // When both keys are held, the description key is checked first and wins.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_fusion_reactor.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // The batch line shows the variant's processing multiplier for this item's ratio, in
            // aqua.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_fusion_reactor.batch",
                    Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio))).withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Energy capacity is shown as the product of the variant's base FE capacity and the
            // ratio value, formatted by `MekEnergyDisplay.formatProduct`.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.energy_capacity",
                    Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO,
                    MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA,
                    MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    private TextColor nameColor() {
        // INFINITE is handled first because its colour comes from `ParadoxInfiniteColor`; the
        // switch arm below is therefore never reached and exists only to make the switch
        // exhaustive.
        if (variant == CompactFusionReactorVariant.INFINITE) {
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
