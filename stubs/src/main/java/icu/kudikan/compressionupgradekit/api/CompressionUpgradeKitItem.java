// Stand-in for Compression Upgrade Kit (icu.kudikan.compressionupgradekit.api.CompressionUpgradeKitItem): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.compressionupgradekit.api;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class CompressionUpgradeKitItem extends Item {
    private final CompressionUpgradeGrade grade;
    private final CompressionRatio ratio;

    public CompressionUpgradeKitItem(Properties properties, CompressionUpgradeGrade grade, CompressionRatio ratio) {
        super(properties);
        this.grade = grade;
        this.ratio = ratio;
    }

    public CompressionUpgradeGrade grade() {
        return grade;
    }

    public CompressionRatio ratio() {
        return ratio;
    }

    /** Used on a CompressionUpgradeTarget that accepts it, the kit in hand is installed (the target takes it). */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof CompressionUpgradeTarget target)) {
            return InteractionResult.PASS;
        }
        ItemStack stack = context.getItemInHand();
        if (!target.acceptsCompressionUpgrade(stack)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        return target.installCompressionUpgrade(stack) ? InteractionResult.CONSUME : InteractionResult.FAIL;
    }
}
