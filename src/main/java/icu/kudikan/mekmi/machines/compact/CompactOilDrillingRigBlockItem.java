/*
 * Item form of the oil drilling rig tiers, carrying a tier variant and a compression ratio that
 * are fixed when the item is constructed. Its display name is built from the variant's registry
 * id, has the ratio suffix added for any ratio other than X1, and is coloured by tier. After a
 * successful server-side placement it copies its ratio into the new block entity, so the placed
 * machine matches the item. The tooltip shows a description, a details block or the two key hints,
 * depending on which Mekanism key is held.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactOilDrillingRigBlockEntity;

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

public final class CompactOilDrillingRigBlockItem extends BlockItem {
    private final CompactOilDrillingRigVariant variant;
    private final MekCompressionRatio compressionRatio;

    /**
     * Items made without a ratio default to X1, the uncompressed form.
     */
    public CompactOilDrillingRigBlockItem(Block block, Properties properties, CompactOilDrillingRigVariant variant) {
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactOilDrillingRigBlockItem(Block block, Properties properties, CompactOilDrillingRigVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The key follows the variant's registry id, so BASIC gives
        // "block.mekmi.basic_compact_oil_drilling_rig" and COMPACT gives
        // "block.mekmi.compact_oil_drilling_rig".
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        // X1 items keep the plain name; other ratios get a space and the ratio's suffix appended.
        if (compressionRatio != MekCompressionRatio.X1) {
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        // copy() yields a MutableComponent, which is what offers withStyle; the colour comes from
        // the tier.
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The block must be placed first, because the block entity at the clicked position only
        // exists afterwards.
        InteractionResult result = super.place(context);
        // The ratio is applied only on the server and only when placement consumed the action; the
        // instanceof test skips any other block entity found at that spot.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos())
                instanceof CompactOilDrillingRigBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // When both keys are held, the description key wins over the details key.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_oil_drilling_rig.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            tooltip.add(Component.translatable(
                "tooltip.mekmi.compact_oil_drilling_rig.batch",
                Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio)))
                    .withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Shown capacity is the variant's base FE capacity multiplied by the ratio's value,
            // formatted by MekEnergyDisplay; the line reuses the compact_ebf translation key.
            tooltip.add(Component.translatable(
                "tooltip.mekmi.compact_ebf.energy_capacity",
                Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
            tooltip.add(Component.translatable(
                "tooltip.mekmi.compression_ratio",
                compressionRatio.suffix()));
        } else {
            // With neither key held, only the hints naming the two keys are shown.
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(
                EnumColor.GRAY,
                EnumColor.INDIGO,
                MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(
                EnumColor.GRAY,
                EnumColor.AQUA,
                MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    /**
     * INFINITE takes its colour from ParadoxInfiniteColor; every other tier uses a fixed RGB
     * value.
     */
    private TextColor nameColor() {
        if (variant == CompactOilDrillingRigVariant.INFINITE) {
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
            // The switch must cover every constant, so INFINITE needs a case even though the early
            // return means it is never reached.
            case INFINITE -> throw new IllegalStateException("handled above");
        });
    }
}
