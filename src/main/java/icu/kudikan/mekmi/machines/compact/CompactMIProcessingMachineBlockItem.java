/*
 * Item form of a compact processing machine block, fixed at creation to one machine kind, one tier
 * variant and one compression ratio. The displayed name is the variant's translation key for that
 * kind, plus the ratio suffix unless the ratio is X1, and it is coloured per variant. When a
 * placement succeeds on the server, the ratio is copied into the new block entity. The tooltip
 * switches between a description, tier details or key hints depending on which keybind is held.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;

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

public final class CompactMIProcessingMachineBlockItem extends BlockItem {
    private final CompactMIProcessingKind kind;
    private final CompactMIProcessingVariant variant;
    /**
     * Never changes after construction; `place` copies it into the block entity and the name and
     * tooltip derive their numbers from it.
     */
    private final MekCompressionRatio compressionRatio;

    public CompactMIProcessingMachineBlockItem(Block block, Properties settings, CompactMIProcessingKind kind,
                                               CompactMIProcessingVariant variant) {
        // Defaulting to X1 also keeps the ratio suffix out of the item name.
        this(block, settings, kind, variant, MekCompressionRatio.X1);
    }

    public CompactMIProcessingMachineBlockItem(Block block, Properties settings, CompactMIProcessingKind kind,
                                               CompactMIProcessingVariant variant, MekCompressionRatio compressionRatio) {
        super(block, settings);
        this.kind = kind;
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The COMPACT tier has an empty id, so its key uses the kind's base id alone; any other
        // tier prefixes it with its id and an underscore.
        Component name = Component.translatable("block.mekmi." + variant.registryId(kind));
        if (compressionRatio != MekCompressionRatio.X1) {
            name = name.copy().append(" " + compressionRatio.suffix());
        }
        return name.copy().withStyle(style -> style.withColor(nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        InteractionResult result = super.place(context);
        // The ratio is pushed only when placement consumed the action, only on the logical server,
        // and only if the block entity there is a compact processing machine; otherwise the block
        // keeps whatever ratio its entity starts with.
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactMIProcessingMachineBlockEntity<?> machine) {
            machine.setCompressionRatio(compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tip,
                                TooltipFlag flag) {
        // The description key is checked first, so it takes precedence when both keys are held.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tip.add(Component.translatable("tooltip.mekmi." + kind.baseRegistryId() + ".description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // Shows ratio.parallelProcesses() times batchProcesses(); for example BASIC (3
            // batches) at a ratio giving 4 parallel shows 12.
            tip.add(Component.translatable("tooltip.mekmi.compact_mi_processing.batch",
                    Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(compressionRatio)))
                            .withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            tip.add(Component.translatable("tooltip.mekmi.compact_mi_processing.energy_capacity",
                    Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), compressionRatio.value()))));
            tip.add(Component.translatable("tooltip.mekmi.compression_ratio", compressionRatio.suffix()));
        } else {
            tip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO,
                    MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA,
                    MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    private TextColor nameColor() {
        // INFINITE takes its colour from ParadoxInfiniteColor, so it returns before the switch;
        // the throwing INFINITE arm exists only because the switch expression must cover every
        // constant.
        if (variant == CompactMIProcessingVariant.INFINITE) {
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
