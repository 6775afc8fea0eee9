/*
 * Block item for one compact steam machine, fixed by its type, variant and compression ratio. The
 * display name is the translation of the variant's registry id, with the ratio suffix added for
 * anything other than X1 and a colour chosen per variant. On a successful server-side placement,
 * the item copies its compression ratio into the new block entity. The tooltip shows a
 * description, numeric details or key hints, depending on which Mekanism key is held.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;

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

public final class CompactSteamMachineBlockItem extends BlockItem {
    private final CompactSteamMachineType type;
    private final CompactSteamVariant variant;
    /**
     * The shorter constructor sets this to X1, which gives no name suffix.
     */
    private final MekCompressionRatio compressionRatio;

    public CompactSteamMachineBlockItem(Block block, Item.Properties properties, CompactSteamMachineType type, CompactSteamVariant variant) {
        this(block, properties, type, variant, MekCompressionRatio.X1);
    }

    public CompactSteamMachineBlockItem(
            Block block,
            Item.Properties properties,
            CompactSteamMachineType type,
            CompactSteamVariant variant,
            MekCompressionRatio compressionRatio
    ) {
        super(block, properties);
        this.type = type;
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // For example, BASIC with BOILER gives "block.mekmi.basic_compact_boiler", while COMPACT
        // gives "block.mekmi.compact_boiler".
        Component component = Component.translatable("block.mekmi." + this.variant.registryId(this.type));
        if (this.compressionRatio != MekCompressionRatio.X1) {
            // copy() gives a mutable component, so the suffix can be appended without changing the
            // original.
            component = component.copy().append(" " + this.compressionRatio.suffix());
        }
        return component.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The ratio is set only when placement consumed the action, the code runs on the logical
        // server, and the block entity at the clicked position is a
        // CompactSteamMachineBlockEntity. Otherwise the entity keeps whatever ratio it was created
        // with.
        if (result.consumesAction()
                && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactSteamMachineBlockEntity steamMachine) {
            steamMachine.setCompressionRatio(this.compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            List<Component> tooltip,
            TooltipFlag flag
    ) {
        // The description key is checked first, so it wins when both keys are held.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi." + type.baseRegistryId() + ".description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // Extreme reactors and plasma turbines get their own batch line, and every other type
            // uses the steam one.
            String batch;
            if (type.isExtremeReactor()) {
                batch = "tooltip.mekmi.compact_extreme_reactor.batch";
            } else if (type.isPlasmaTurbine()) {
                batch = "tooltip.mekmi.compact_plasma_turbine.batch";
            } else {
                batch = "tooltip.mekmi.compact_steam.batch";
            }
            // The parallel figure is the ratio's parallel processes times batchProcesses. For
            // example, a BASIC variant contributes 3 batches.
            tooltip.add(Component.translatable(batch, Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio))).withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Uses the BigInteger output, so very large ratios display exactly instead of being
            // capped at Long.MAX_VALUE.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_steam.output", Component.literal(MekEnergyDisplay.format(variant.outputEuBig(type, compressionRatio), "EU/t"))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    /**
     * The switch covers all nine variants. INFINITE takes its colour from ParadoxInfiniteColor,
     * and every other variant has a fixed RGB value.
     */
    private TextColor nameColor() {
        return switch (variant) {
            case COMPACT -> TextColor.fromRgb(0xD8D8D8);
            case BASIC -> TextColor.fromRgb(0x5FFFB8);
            case ADVANCED -> TextColor.fromRgb(0xFF806A);
            case ELITE -> TextColor.fromRgb(0x4BF8FF);
            case ULTIMATE -> TextColor.fromRgb(0xF787FF);
            case ABSOLUTE -> TextColor.fromRgb(0xFFC65A);
            case SUPREME -> TextColor.fromRgb(0xB58CFF);
            case COSMIC -> TextColor.fromRgb(0x63B7FF);
            case INFINITE -> ParadoxInfiniteColor.textColor();
        };
    }
}
