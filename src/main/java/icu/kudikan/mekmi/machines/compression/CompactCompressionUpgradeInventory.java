/*
 * Tracks one upgrade of a machine from its source variant to the next declared constant of the
 * same enum. The accepted item is resolved lazily from the target's grade and the compression
 * ratio. At ratio X1 it is a tier installer looked up in the item registry; at any other ratio it
 * is the compression kit that matches both grade and ratio. An item left in the input is consumed
 * after INSTALL_TICKS calls to tick, while contribute consumes one at once. Once the single
 * required kit is consumed, completedTarget is set and held until the owner takes it. The ratio,
 * kit count and input are saved, and completion is worked out again on load.
 */
package icu.kudikan.mekmi.machines.compression;

import aztech.modern_industrialization.machines.MachineComponent;

import icu.kudikan.compressionupgradekit.api.CompressionRatio;
import icu.kudikan.compressionupgradekit.api.CompressionUpgradeGrade;
import icu.kudikan.compressionupgradekit.api.CompressionUpgradeKitItem;
import icu.kudikan.compressionupgradekit.registry.CompressionUpgradeKitRegistry;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import java.util.Locale;
import java.util.Objects;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.registries.DeferredHolder;

public final class CompactCompressionUpgradeInventory<V extends Enum<V>> implements MachineComponent.ServerOnly {
    /**
     * Number of consecutive accepting ticks that must pass before an item in the input slot is
     * consumed.
     */
    public static final int INSTALL_TICKS = 20;

    private MekCompressionRatio ratio = MekCompressionRatio.X1;
    private final V source;
    private final V target;
    private long kitsConsumed;
    private int installTicks;
    private ItemStack input = ItemStack.EMPTY;
    /**
     * Non-null means the upgrade is finished and waiting to be taken; while it is set, tick
     * reports true and contribute accepts nothing.
     */
    private V completedTarget;
    private Item requiredInput;
    /**
     * The flag is kept separately so that a lookup returning null is also cached and not repeated.
     */
    private boolean requiredInputResolved;

    public CompactCompressionUpgradeInventory(V source) {
        this.source = source;
        // Target is null when the source is the last constant, or when its grade has no mapping or
        // is not available.
        this.target = nextVariant(source);
    }

    public MekCompressionRatio ratio() {
        return ratio;
    }

    /**
     * Changing the ratio changes which item is accepted, so progress is reset and the current
     * input is discarded without being handed back.
     */
    public void setRatio(MekCompressionRatio ratio) {
        this.ratio = Objects.requireNonNull(ratio, "ratio");
        invalidateRequiredInput();
        kitsConsumed = 0L;
        installTicks = 0;
        input = ItemStack.EMPTY;
        completedTarget = null;
    }

    public V source() {
        return source;
    }

    public V target() {
        return target;
    }

    public V completedTarget() {
        return completedTarget;
    }

    public long kitsConsumed() {
        return kitsConsumed;
    }

    public long kitsRequired() {
        // At most one kit is ever required; zero means no accepted item resolves, which blocks all
        // progress.
        return requiredInput() == null ? 0L : 1L;
    }

    public int progressScaled() {
        long required = kitsRequired();
        if (required <= 0L) {
            return 0;
        }
        // Partial install time counts toward the bar: with no kits consumed and 5 of 20 ticks
        // done, the fraction is 0.25, which scales to 2500 on a 0 to 10,000 scale.
        double completed = kitsConsumed + (installTicks / (double) INSTALL_TICKS);
        double fraction = completed / required;
        return (int) Math.max(0L, Math.min(10_000L, Math.round(fraction * 10_000.0D)));
    }

    public int installTicks() {
        return installTicks;
    }

    public ItemStack input() {
        return input;
    }

    public ItemStack takeInput() {
        ItemStack result = input.copy();
        input = ItemStack.EMPTY;
        installTicks = 0;
        return result;
    }

    public void setInput(ItemStack stack) {
        // Copies the stack so later changes to the caller's stack do not reach the stored input.
        this.input = stack.isEmpty() ? ItemStack.EMPTY : stack.copy();
        installTicks = 0;
    }

    public boolean accepts(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Item kit = requiredInput();
        if (kit == null) {
            return false;
        }
        // At X1 only the exact installer item matches; at other ratios the stack must be a
        // compression kit.
        if (ratio == MekCompressionRatio.X1) {
            return stack.is(kit);
        }
        if (!(stack.getItem() instanceof CompressionUpgradeKitItem compressionKit)) {
            return false;
        }
        MekUpgradeGrade targetGrade = gradeForTarget(target);
        if (targetGrade == null) {
            return false;
        }
        // The grade and ratio must both match the target; the grade is matched by constant name,
        // so the two grade enums need the same names or valueOf throws.
        return compressionKit.grade() == CompressionUpgradeGrade.valueOf(targetGrade.name())
                && compressionKit.ratio() == CompressionRatio.fromValue(ratio.value());
    }

    public boolean tick() {
        if (completedTarget != null) {
            return true;
        }
        if (input.isEmpty()) {
            installTicks = 0;
            return false;
        }
        // The install timer restarts whenever the input can no longer progress, so ticks are never
        // carried over to a different item.
        if (!accepts(input) || kitsConsumed >= kitsRequired()) {
            installTicks = 0;
            return false;
        }
        installTicks++;
        if (installTicks < INSTALL_TICKS) {
            return false;
        }
        installTicks = 0;
        // After a full INSTALL_TICKS the timer restarts and one item is taken from the input stack
        // itself; true is returned only when it was accepted.
        return contribute(input, 1L) > 0L;
    }

    public long contribute(ItemStack stack, long requested) {
        if (!accepts(stack) || requested <= 0L || completedTarget != null) {
            return 0L;
        }
        // Takes the smallest of the request, the stack count and the kits still needed: asking for
        // 1 from a stack of 3 with 1 kit outstanding takes 1, and a second call takes 0.
        long accepted = Math.min(Math.min(requested, stack.getCount()), kitsRequired() - kitsConsumed);
        if (accepted <= 0L) {
            return 0L;
        }
        // The cast cannot overflow because accepted is bounded by the stack's int count; the
        // caller's stack is shrunk in place.
        stack.shrink((int) accepted);
        kitsConsumed += accepted;
        installTicks = 0;
        if (stack.isEmpty()) {
            input = ItemStack.EMPTY;
        }
        // Reaching the single required kit marks completion, which stops any further
        // contributions.
        if (kitsConsumed == kitsRequired()) {
            completedTarget = target;
        }
        return accepted;
    }

    public V takeCompletedTarget() {
        V result = completedTarget;
        completedTarget = null;
        return result;
    }

    /**
     * For a source at ordinal 2 the candidate is ordinal 3, which is kept only if its grade is
     * available; the last constant yields null.
     */
    private static <V extends Enum<V>> V nextVariant(V source) {
        V[] variants = source.getDeclaringClass().getEnumConstants();
        int nextOrdinal = source.ordinal() + 1;
        if (nextOrdinal < 0 || nextOrdinal >= variants.length) {
            return null;
        }
        V candidate = variants[nextOrdinal];
        return targetAvailable(candidate) ? candidate : null;
    }

    private Item requiredInput() {
        if (!requiredInputResolved) {
            requiredInput = target == null ? null : requiredUpgradeInput(target, ratio);
            requiredInputResolved = true;
        }
        return requiredInput;
    }

    private void invalidateRequiredInput() {
        requiredInput = null;
        requiredInputResolved = false;
    }

    private static boolean targetAvailable(Enum<?> target) {
        MekUpgradeGrade grade = gradeForTarget(target);
        // Grades from ABSOLUTE upward are available only when the mekanism_extras mod is loaded.
        return grade != null && (grade.ordinal() < MekUpgradeGrade.ABSOLUTE.ordinal()
                || ModList.get().isLoaded("mekanism_extras"));
    }

    private static Item requiredUpgradeInput(Enum<?> target, MekCompressionRatio ratio) {
        MekUpgradeGrade grade = gradeForTarget(target);
        if (grade == null || !targetAvailable(target)) {
            return null;
        }
        if (ratio == MekCompressionRatio.X1) {
            String namespace = grade.ordinal() >= MekUpgradeGrade.ABSOLUTE.ordinal()
                    ? "mekanism_extras" : "mekanism";
            // For the ABSOLUTE grade this builds mekanism_extras:absolute_tier_installer; an id
            // that is not registered gives null, so no item is accepted.
            var id = ResourceLocation.fromNamespaceAndPath(namespace,
                    grade.name().toLowerCase(Locale.ROOT) + "_tier_installer");
            return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
        }
        CompressionUpgradeGrade kitGrade = CompressionUpgradeGrade.valueOf(grade.name());
        CompressionRatio kitRatio = CompressionRatio.fromValue(ratio.value());
        DeferredHolder<Item, CompressionUpgradeKitItem> holder = CompressionUpgradeKitRegistry.item(kitGrade, kitRatio);
        // A grade and ratio pair without a registered kit also gives null.
        return holder == null ? null : holder.get();
    }

    // The first variant has no grade; each later variant maps to the grade one below its ordinal.
    private static MekUpgradeGrade gradeForTarget(Enum<?> target) {
        if (target == null) {
            return null;
        }
        int gradeOrdinal = target.ordinal() - 1;
        MekUpgradeGrade[] grades = MekUpgradeGrade.values();
        // For example, a target at ordinal 1 maps to grades[0].
        return gradeOrdinal < 0 || gradeOrdinal >= grades.length ? null : grades[gradeOrdinal];
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        // Install ticks and completedTarget are not saved; a partial timer is lost, and completion
        // is rebuilt from the kit count on read.
        tag.putLong("mekmiCompressionRatio", ratio.value());
        tag.putLong("mekmiCompressionFactoryKits", kitsConsumed);
        tag.put("mekmiCompressionFactoryKitInput", input.saveOptional(registries));
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        completedTarget = null;
        try {
            // A missing ratio key falls back to X1, and an unrecognised stored value is caught and
            // also becomes X1.
            ratio = MekCompressionRatio.fromValue(tag.contains("mekmiCompressionRatio")
                    ? tag.getLong("mekmiCompressionRatio")
                    : MekCompressionRatio.X1.value());
        } catch (IllegalArgumentException ignored) {
            ratio = MekCompressionRatio.X1;
        }
        // The cached item must be cleared before the clamp because kitsRequired depends on the
        // ratio just read.
        invalidateRequiredInput();
        kitsConsumed = Math.clamp(tag.getLong("mekmiCompressionFactoryKits"), 0L, kitsRequired());
        installTicks = 0;
        input = ItemStack.parseOptional(registries, tag.getCompound("mekmiCompressionFactoryKitInput"));
        // An input that does not match the loaded ratio and target is discarded.
        if (!accepts(input)) {
            input = ItemStack.EMPTY;
        }
        // A saved count that already meets the requirement restores the pending completion, and
        // the input is dropped because it can no longer be used.
        if (target != null && kitsRequired() > 0L && kitsConsumed >= kitsRequired()) {
            completedTarget = target;
            input = ItemStack.EMPTY;
        }
    }
}
