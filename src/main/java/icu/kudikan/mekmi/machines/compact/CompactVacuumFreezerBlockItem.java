/*
 * Item form of one compact vacuum freezer tier, carrying a fixed compression ratio that is X1
 * unless one is given. The name gains the ratio suffix when the item is compressed. The details
 * tooltip combines the tier's figures with the ratio value. A successful server-side placement
 * writes the ratio into the new CompactVacuumFreezerBlockEntity. Name colours follow the tier, and
 * INFINITE reads the shared animated colour.
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;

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

/** BlockItem for the compact vacuum freezer, optionally carrying a compression ratio. */
public final class CompactVacuumFreezerBlockItem extends BlockItem {
    private final CompactVacuumFreezerVariant variant;
    /**
     * One ratio per item instance; it is copied into the block entity at placement, and the item
     * has no way to change it.
     */
    private final MekCompressionRatio compressionRatio;

    public CompactVacuumFreezerBlockItem(Block block, Properties properties, CompactVacuumFreezerVariant variant) {
        // With no ratio given, the item is treated as X1 and its name carries no suffix.
        this(block, properties, variant, MekCompressionRatio.X1);
    }

    public CompactVacuumFreezerBlockItem(Block block, Properties properties, CompactVacuumFreezerVariant variant, MekCompressionRatio compressionRatio) {
        super(block, properties);
        this.variant = variant;
        this.compressionRatio = compressionRatio;
    }

    @Override
    public Component getName(ItemStack stack) {
        // Built only from the tier's registry id; the stack argument is not consulted.
        Component name = Component.translatable("block.mekmi." + variant.registryId());
        if (this.compressionRatio != MekCompressionRatio.X1) {
            // The component is copied to get a mutable one before the space and the suffix are
            // appended.
            name = name.copy().append(" " + this.compressionRatio.suffix());
        }
        // Styled fresh on each call, so the INFINITE tier shows the colour at the current phase.
        return name.copy().withStyle(style -> style.withColor(this.nameColor()));
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        // The ratio is set only after placement is confirmed, only on the logical server, and only
        // if the block entity found at the clicked position is a vacuum freezer.
        InteractionResult result = super.place(context);
        if (result.consumesAction() && !context.getLevel().isClientSide()
                && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof CompactVacuumFreezerBlockEntity be) {
            be.setCompressionRatio(this.compressionRatio);
        }
        return result;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description key is checked first, so it wins when both keys are held.
        if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.descriptionKey)) {
            tooltip.add(Component.translatable("tooltip.mekmi.compact_vacuum_freezer.description"));
        } else if (MekKeyHandler.isKeyPressed(MekanismKeyHandler.detailsKey)) {
            // Unlike the universal factory, this passes batchProcesses and the ratio value
            // separately to MekEnergyDisplay.parallel; e.g. ELITE (ordinal 3) contributes 7 batch
            // processes.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_vacuum_freezer.batch", Component.literal(MekEnergyDisplay.parallel(variant.batchProcesses(), this.compressionRatio.value())).withStyle(style -> style.withColor(EnumColor.AQUA.getColor()))));
            // Uses the compact EBF energy translation key with baseFeCapacity and the ratio value;
            // ELITE's base is 64,000 × 7 = 448,000.
            tooltip.add(Component.translatable("tooltip.mekmi.compact_ebf.energy_capacity", Component.literal(MekEnergyDisplay.formatProduct(variant.baseFeCapacity(), this.compressionRatio.value()))));
            tooltip.add(Component.translatable("tooltip.mekmi.compression_ratio", this.compressionRatio.suffix()));
        } else {
            tooltip.add(MekanismLang.HOLD_FOR_DETAILS.translateColored(EnumColor.GRAY, EnumColor.INDIGO, MekanismKeyHandler.detailsKey.getTranslatedKeyMessage()));
            tooltip.add(MekanismLang.HOLD_FOR_DESCRIPTION.translateColored(EnumColor.GRAY, EnumColor.AQUA, MekanismKeyHandler.descriptionKey.getTranslatedKeyMessage()));
        }
    }

    private TextColor nameColor() {
        // INFINITE is handled before the switch because its colour is animated; the switch's
        // INFINITE arm only keeps the switch exhaustive.
        if (variant == CompactVacuumFreezerVariant.INFINITE) {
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
