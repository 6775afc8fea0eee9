/*
 * Block item for an electric blast furnace tier with a fixed compression ratio. It names itself
 * from the tier's registry id plus the ratio suffix, colored per tier, and copies the ratio into
 * the block entity placed from it on the server. Its details tooltip is a seven-line sheet built
 * by addDetails, each line a colored label wrapping a separately colored value.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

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
 * Not final, unlike the other tier block items.
 */
public class CompactEbfBlockItem extends BlockItem {
    private final CompactEbfVariant variant;
    private final MekCompressionRatio compressionRatio;

    /**
     * Uses ratio X1: no name suffix, and capacity is shown at the base value.
     */
    public CompactEbfBlockItem(Block block, Properties properties, CompactEbfVariant variant) {
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactEbfBlockItem(Block block, Properties properties, CompactEbfVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // For example, ULTIMATE reads "block.mekmi.ultimate_compact_ebf..." through registryId,
        // and the translatable is copied before any change because only MutableComponent supports
        // append and withStyle.
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (compressionRatio != MekCompressionRatio.X1) {
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // Runs only on the server after a placement that consumed the action, and only if the
        // placed block entity is a compact blast furnace.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactElectricBlastFurnaceBlockEntity machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Description wins when both keys are held; details go through addDetails.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            addDetails(tooltip);
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    /**
     * Lines are added in a fixed order. Owner, security and inventory always show the same texts
     * here: no owner, public, empty.
     */
    private void addDetails(List<Component> tooltip) {
        tooltip.add(detail("tooltip.mekmi.compact_ebf.machine_family", EnumColor.INDIGO, gray(Component.translatable("tooltip.mekmi.compact_ebf.machine_family_value"))));
        tooltip.add(detail("tooltip.mekmi.compact_ebf.owner", EnumColor.RED, gray(Component.translatable("tooltip.mekmi.compact_ebf.no_owner"))));
        tooltip.add(detail("tooltip.mekmi.compact_ebf.security", EnumColor.INDIGO, colored(Component.translatable("tooltip.mekmi.compact_ebf.public"), EnumColor.BRIGHT_GREEN)));
        tooltip.add(detail("tooltip.mekmi.compact_ebf.recipe_type", EnumColor.INDIGO, gray(Component.translatable("tooltip.mekmi.compact_ebf.recipe_type_value"))));
        // Capacity is multiplied here with multiplyExact and then formatted, so an overflowing
        // product throws instead of showing a wrapped number.
        tooltip.add(detail("tooltip.mekmi.compact_ebf.energy_capacity", EnumColor.AQUA, gray(Component.literal(formatFe(Math.multiplyExact(variant.baseFeCapacity(), compressionRatio.value()))))));
        tooltip.add(detail("tooltip.mekmi.compression_ratio", EnumColor.INDIGO, gray(Component.literal(compressionRatio.suffix()))));
        tooltip.add(detail("tooltip.mekmi.compact_ebf.inventory", EnumColor.AQUA, gray(Component.translatable("tooltip.mekmi.compact_ebf.inventory_empty"))));
    }

    /**
     * The label key gets the label color, and the value keeps its own color because it sets one
     * itself.
     */
    private static Component detail(String key, EnumColor labelColor, Component value) {
        return Component.translatable(key, value).withStyle(style -> style.withColor(labelColor.getColor()));
    }

    private static Component gray(Component component) {
        return colored(component, EnumColor.GRAY);
    }

    /**
     * The component is copied before it is styled, so callers' components are left unchanged.
     */
    private static Component colored(Component component, EnumColor color) {
        return component.copy().withStyle(style -> style.withColor(color.getColor()));
    }

    private static String formatFe(long amount) {
        return MekEnergyDisplay.format(amount);
    }

    /**
     * INFINITE gets its color from ParadoxInfiniteColor; the other tiers use fixed RGB values.
     */
    private TextColor nameColor() {
        if (variant == CompactEbfVariant.INFINITE) {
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
            // Never reached after the early return, but required because an enum switch expression
            // must be exhaustive.
            case INFINITE -> throw new IllegalStateException("handled above");
        });
    }
}
