/*
 * Item form of one compact universal factory tier, carrying a fixed compression ratio that
 * defaults to X1. The variant and the ratio feed three paths. The display name gains the ratio
 * suffix when the item is compressed. The details tooltip derives its batch and energy figures
 * from both values. A successful server-side placement writes the ratio into the new block entity.
 * The name colour comes from the tier, and INFINITE reads the shared animated colour instead of a
 * fixed one.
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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;

/** BlockItem for the compact universal factory, optionally carrying a compression ratio. */
public final class CompactUniversalFactoryBlockItem extends BlockItem {
    private final CompactUniversalFactoryVariant variant;
    /**
     * Fixed for this item instance and read by getName, place and appendHoverText alike.
     */
    private final MekCompressionRatio compressionRatio;

    public CompactUniversalFactoryBlockItem(Block block, Properties properties, CompactUniversalFactoryVariant variant) {
        // An item registered without a ratio acts as uncompressed X1, so getName adds no suffix to
        // its name.
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactUniversalFactoryBlockItem(Block block, Properties properties, CompactUniversalFactoryVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // The name ignores the stack's data and is built only from the variant's registry id and
        // this item's ratio.
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (this.compressionRatio != MekCompressionRatio.X1) {
            // The component is copied to get a mutable one before appending; the result reads as
            // the tier name, then a space, then the ratio suffix.
            name = name.copy().append(" " + this.compressionRatio.suffix());
        }
        // The colour is recomputed on every call, so an INFINITE name follows whatever phase
        // ParadoxInfiniteColor holds at that moment.
        return name.copy().withStyle(style -> style.withColor(this.nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The block is placed first, and the ratio is applied only if placement went through, the
        // level is not client-side, and the block entity at the clicked position is a compact
        // processing machine.
        InteractionResult result = super.place(context);
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactMIProcessingMachineBlockEntity<?> be) {
            be.setCompressionRatio(this.compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // When both keys are held, the description key wins; when neither is held, two hint lines
        // naming the keys are shown.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_universal_factory.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // The batch figure is processingMultiplier for this ratio, that is, the ratio's
            // parallel processes times batchProcesses; e.g. BASIC has 3 batch processes, so a
            // ratio with 4 parallel processes shows 12.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_mi_processing.batch", Component.literal(MekEnergyDisplay.parallel(variant.processingMultiplier(this.compressionRatio))).withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Passes baseFeCapacity and the ratio value to MekEnergyDisplay.formatProduct instead
            // of multiplying them here.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_mi_processing.energy_capacity", Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), this.compressionRatio.value()))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", this.compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    private TextColor nameColor() {
        // INFINITE returns early because its colour changes over time; the INFINITE arm below is
        // never reached and only keeps the enum switch exhaustive.
        if (variant == CompactUniversalFactoryVariant.INFINITE) {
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
