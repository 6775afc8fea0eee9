/*
 * Keeps a machine's installed upgrade counts, a pending input stack and an output stack for
 * removed upgrades, and turns those counts into parallelism and energy multipliers. Upgrade items
 * arrive through setInput and tick installs them once the input has stayed INSTALL_TICKS calls, or
 * installImmediately takes them at once; uninstall moves one or all of a type into the output
 * slot, which must be empty first. Two maps hold the counts: one for Mekanism Upgrade types
 * limited to six supported names, and one for the two external overclock items, each capped at
 * sixteen. writeNbt and readNbt persist counts and both slots, and dropStacks turns everything
 * back into items unless a drop was suppressed.
 */
package icu.kudikan.mekmi.machines.upgrade;

import aztech.modern_industrialization.machines.MachineComponent;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mekanism.api.Upgrade;
import mekanism.common.item.interfaces.IUpgradeItem;
import mekanism.common.util.UpgradeUtils;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactMekUpgradeInventory implements MachineComponent.ServerOnly {
    /**
     * Number of consecutive tick calls an input stack must wait before tick installs it; setInput,
     * a full slot or an unusable input reset the count.
     */
    public static final int INSTALL_TICKS = 20;
    /**
     * Packet ids carried by the enum constants and resolved back by externalType(int), which
     * returns the first constant with a matching id.
     */
    public static final int OVERCLOCK_PACKET_ID = 1000;
    public static final int LOSSLESS_OVERCLOCK_PACKET_ID = 1001;
    /**
     * Cap on each external upgrade count, returned by ExternalUpgrade.max and also the clamp
     * applied to each count in overclockEnergyMultiplier.
     */
    private static final int EXTERNAL_MAX = 16;
    /**
     * Upper bound on the power-of-two exponent, so the parallelism multiplier never exceeds 2^32
     * however many upgrades are counted.
     */
    private static final int MAX_EXACT_PARALLEL_EXPONENT = 32;
    private static final ResourceLocation OVERCLOCK_ITEM =
            ResourceLocation.fromNamespaceAndPath("mekoverclock", "overclock_upgrade");
    private static final ResourceLocation LOSSLESS_OVERCLOCK_ITEM =
            ResourceLocation.fromNamespaceAndPath("mekoverclock", "lossless_overclock_upgrade");

    /**
     * Counts per supported upgrade type; uninstall removes an entry once it reaches zero and
     * dropStacks skips non-positive entries.
     */
    private final Map<Upgrade, Integer> installed = new EnumMap<>(Upgrade.class);
    private final Map<ExternalUpgrade, Integer> externalInstalled = new EnumMap<>(ExternalUpgrade.class);
    private ItemStack input = ItemStack.EMPTY;
    private ItemStack output = ItemStack.EMPTY;
    private int installTicks;
    /**
     * One-shot flag: the next dropStacks call returns nothing and clears it.
     */
    private boolean suppressNextDrop;

    /**
     * True for either external overclock item, or for an upgrade item whose type passes supports.
     */
    public boolean accepts(ItemStack stack) {
        return externalType(stack) != null
                || stack.getItem() instanceof IUpgradeItem item && supports(item.getUpgradeType(stack));
    }

    public static boolean supports(Upgrade upgrade) {
        if (upgrade == null) return false;
        // Matches by serialized name, so only these six upgrade types can be accepted, installed,
        // uninstalled or loaded from NBT.
        return switch (upgrade.getSerializedName()) {
            case "speed", "energy", "muffling", "anchor", "stack", "creative" -> true;
            default -> false;
        };
    }

    public ItemStack input() {
        return input;
    }

    public ItemStack output() {
        return output;
    }

    /**
     * Replacing the input restarts the install countdown, so a swapped stack waits the full
     * INSTALL_TICKS again.
     */
    public void setInput(ItemStack stack) {
        input = stack;
        installTicks = 0;
    }

    public void setOutput(ItemStack stack) {
        output = stack;
    }

    /**
     * Builds the stacks to drop: installed upgrades, then the external ones, then copies of input
     * and output; the installed counts themselves are left unchanged.
     */
    public List<ItemStack> dropStacks() {
        if (suppressNextDrop) {
            suppressNextDrop = false;
            return List.of();
        }
        List<ItemStack> drops = new ArrayList<>();
        for (var entry : installed.entrySet()) {
            if (entry.getValue() <= 0) continue;
            // Copies the upgrade's item stack with the installed count; an empty template yields
            // nothing to drop.
            ItemStack stack = UpgradeUtils.getStack(entry.getKey()).copyWithCount(entry.getValue());
            if (!stack.isEmpty()) drops.add(stack);
        }
        for (ExternalUpgrade type : ExternalUpgrade.values()) {
            ItemStack stack = externalStack(type, installed(type));
            if (!stack.isEmpty()) drops.add(stack);
        }
        if (!input.isEmpty()) drops.add(input.copy());
        if (!output.isEmpty()) drops.add(output.copy());
        return drops;
    }

    public void suppressNextDrop() {
        suppressNextDrop = true;
    }

    public int installed(Upgrade upgrade) {
        return upgrade == null ? 0 : installed.getOrDefault(upgrade, 0);
    }

    /**
     * Resolves a name across both maps: the two external names first, then a scan of installed
     * upgrade types; unknown names and null give 0.
     */
    public int installed(String serializedName) {
        if (serializedName == null) return 0;
        if ("overclock".equals(serializedName)) return installed(ExternalUpgrade.OVERCLOCK);
        if ("lossless_overclock".equals(serializedName)) return installed(ExternalUpgrade.LOSSLESS);
        for (var entry : installed.entrySet()) {
            if (serializedName.equals(entry.getKey().getSerializedName())) return entry.getValue();
        }
        return 0;
    }

    public int installed(ExternalUpgrade type) {
        return type == null ? 0 : externalInstalled.getOrDefault(type, 0);
    }

    /**
     * Combined parallelism factor 2^(stack + overclock + lossless) from the current counts,
     * computed by the static form below.
     */
    public AbsoluteInteger externalParallelismMultiplier() {
        return externalParallelismMultiplier(
                installed("stack"),
                installed(ExternalUpgrade.OVERCLOCK),
                installed(ExternalUpgrade.LOSSLESS));
    }

    public AbsoluteInteger overclockEnergyMultiplier() {
        return overclockEnergyMultiplier(
                installed(ExternalUpgrade.OVERCLOCK),
                installed(ExternalUpgrade.LOSSLESS));
    }

    /**
     * Example: stack 3, overclock 2, lossless 1 gives exponent 6 and a multiplier of 64; a total
     * of 40 is capped to 32, giving 2^32.
     */
    static AbsoluteInteger externalParallelismMultiplier(int stack, int overclock, int lossless) {
        int exponent = boundedExponent(stack, overclock, lossless);
        return ParallelNumbers.fromBigInteger(BigInteger.ONE.shiftLeft(exponent));
    }

    /**
     * Each count is clamped to 0..16, then the result is 3^overclock times 2^lossless; overclock 2
     * and lossless 3 give 9 * 8 = 72, and zero of both gives 1.
     */
    static AbsoluteInteger overclockEnergyMultiplier(int overclock, int lossless) {
        int normal = Math.max(0, Math.min(EXTERNAL_MAX, overclock));
        int efficient = Math.max(0, Math.min(EXTERNAL_MAX, lossless));
        return ParallelNumbers.fromBigInteger(BigInteger.valueOf(3L).pow(normal).shiftLeft(efficient));
    }

    private static int boundedExponent(int stack, int overclock, int lossless) {
        // Negative counts count as zero and the sum is taken in long, so three large ints cannot
        // overflow before the cap is applied.
        long total = (long) Math.max(0, stack) + Math.max(0, overclock) + Math.max(0, lossless);
        return (int) Math.min(MAX_EXACT_PARALLEL_EXPONENT, total);
    }

    /**
     * Identifies external upgrades by registry id alone; an empty stack or any other item returns
     * null.
     */
    public static ExternalUpgrade externalType(ItemStack stack) {
        if (stack.isEmpty()) return null;
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (OVERCLOCK_ITEM.equals(id)) return ExternalUpgrade.OVERCLOCK;
        if (LOSSLESS_OVERCLOCK_ITEM.equals(id)) return ExternalUpgrade.LOSSLESS;
        return null;
    }

    /**
     * Reverse lookup from a packet id to its enum constant, null when no constant carries that id.
     */
    public static ExternalUpgrade externalType(int packetId) {
        for (ExternalUpgrade type : ExternalUpgrade.values()) {
            if (type.packetId == packetId) return type;
        }
        return null;
    }

    /**
     * Returns EMPTY for a null type, a non-positive count, or an id that is absent from the
     * registry or resolves to air.
     */
    public static ItemStack externalStack(ExternalUpgrade type, int count) {
        if (type == null || count <= 0) return ItemStack.EMPTY;
        return BuiltInRegistries.ITEM.getOptional(type.itemId)
                .filter(item -> item != Items.AIR)
                .map(item -> new ItemStack(item, count))
                .orElse(ItemStack.EMPTY);
    }

    public int installTicks() {
        return installTicks;
    }

    /**
     * Installs as many items from the stack as still fit, shrinking the caller's stack in place
     * and returning the number taken; 0 means nothing changed. Example: 5 installed of a max of 8
     * and a stack of 10 installs 3, leaving 7 in the stack.
     */
    public int installImmediately(ItemStack stack) {
        ExternalUpgrade external = externalType(stack);
        if (external != null) {
            int added = Math.min(external.max() - installed(external), stack.getCount());
            if (added <= 0) return 0;
            externalInstalled.put(external, installed(external) + added);
            stack.shrink(added);
            installTicks = 0;
            return added;
        }
        if (!(stack.getItem() instanceof IUpgradeItem item)) return 0;
        Upgrade type = item.getUpgradeType(stack);
        if (!supports(type)) return 0;
        int added = Math.min(type.getMax() - installed(type), stack.getCount());
        if (added <= 0) return 0;
        installed.put(type, installed(type) + added);
        stack.shrink(added);
        installTicks = 0;
        return added;
    }

    public boolean uninstall(Upgrade upgrade, boolean all) {
        // Removed upgrades go into the output slot, so removal is refused until that slot has been
        // emptied; all moves the whole count, otherwise one item.
        if (!supports(upgrade) || !output.isEmpty()) return false;
        int available = installed(upgrade);
        if (available <= 0) return false;
        int removed = all ? available : 1;
        installed.put(upgrade, available - removed);
        // Drops the key at zero so the map and the saved NBT do not keep empty entries.
        if (available == removed) installed.remove(upgrade);
        output = UpgradeUtils.getStack(upgrade).copyWithCount(removed);
        return true;
    }

    public boolean uninstall(ExternalUpgrade type, boolean all) {
        if (type == null || !output.isEmpty()) return false;
        int available = installed(type);
        int removed = all ? available : 1;
        // The stack is built before any count changes, so an item missing from the registry leaves
        // the installed count untouched; with nothing installed, count 0 also yields EMPTY and
        // false.
        ItemStack result = externalStack(type, removed);
        if (available <= 0 || result.isEmpty()) return false;
        externalInstalled.put(type, available - removed);
        if (available == removed) externalInstalled.remove(type);
        output = result;
        return true;
    }

    /**
     * Advances the install countdown for the input and, on the INSTALL_TICKS-th consecutive call,
     * installs as much as fits; returns true only on a call where a positive amount was installed.
     */
    public boolean tick() {
        ExternalUpgrade external = externalType(input);
        if (external != null) {
            // A full slot resets the countdown, so the timer only runs while there is room.
            if (installed(external) >= external.max()) {
                installTicks = 0;
                return false;
            }
            // Pre-increment: the install happens on the 20th call, after 19 calls that return
            // false.
            if (++installTicks < INSTALL_TICKS) return false;
            int added = Math.min(external.max() - installed(external), input.getCount());
            externalInstalled.put(external, installed(external) + added);
            input.shrink(added);
            // Replaces an emptied stack with ItemStack.EMPTY so the slot reads as empty from then
            // on.
            if (input.isEmpty()) input = ItemStack.EMPTY;
            installTicks = 0;
            return added > 0;
        }
        // Empty or non-upgrade input resets the countdown and waits.
        if (!(input.getItem() instanceof IUpgradeItem item)) {
            installTicks = 0;
            return false;
        }
        Upgrade type = item.getUpgradeType(input);
        if (!supports(type) || installed(type) >= type.getMax()) {
            installTicks = 0;
            return false;
        }
        if (++installTicks < INSTALL_TICKS) return false;
        int added = Math.min(type.getMax() - installed(type), input.getCount());
        installed.put(type, installed(type) + added);
        input.shrink(added);
        if (input.isEmpty()) input = ItemStack.EMPTY;
        installTicks = 0;
        return added > 0;
    }

    /**
     * Writes supported counts under one compound keyed by serialized name, each external count
     * under its own key, and both slots; the install countdown is not saved.
     */
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        CompoundTag upgrades = new CompoundTag();
        for (var entry : installed.entrySet()) {
            upgrades.putInt(entry.getKey().getSerializedName(), entry.getValue());
        }
        tag.put("mekmiMekUpgrades", upgrades);
        for (ExternalUpgrade type : ExternalUpgrade.values()) {
            tag.putInt(type.nbtKey, installed(type));
        }
        tag.put("mekmiMekUpgradeInput", input.saveOptional(registries));
        tag.put("mekmiMekUpgradeOutput", output.saveOptional(registries));
    }

    /**
     * Replaces all state from the tag: missing keys read as 0 and are skipped, counts are clamped
     * to each type's max, unsupported types are dropped, and the countdown restarts from zero.
     */
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        installed.clear();
        externalInstalled.clear();
        CompoundTag upgrades = tag.getCompound("mekmiMekUpgrades");
        for (Upgrade upgrade : Upgrade.values()) {
            int count = Math.clamp(upgrades.getInt(upgrade.getSerializedName()), 0, upgrade.getMax());
            if (supports(upgrade) && count > 0) installed.put(upgrade, count);
        }
        for (ExternalUpgrade type : ExternalUpgrade.values()) {
            int count = Math.clamp(tag.getInt(type.nbtKey), 0, type.max());
            if (count > 0) externalInstalled.put(type, count);
        }
        input = ItemStack.parseOptional(registries, tag.getCompound("mekmiMekUpgradeInput"));
        output = ItemStack.parseOptional(registries, tag.getCompound("mekmiMekUpgradeOutput"));
        installTicks = 0;
    }


    /**
     * The two overclock upgrades handled outside the Mekanism enum, each tied to a name used by
     * installed(String), an NBT key, a packet id and a registry item id; both share the cap
     * EXTERNAL_MAX.
     */
    public enum ExternalUpgrade {
        OVERCLOCK("overclock", "mekmiMekOverclockUpgrades", OVERCLOCK_PACKET_ID, OVERCLOCK_ITEM),
        LOSSLESS("lossless_overclock", "mekmiMekLosslessOverclockUpgrades", LOSSLESS_OVERCLOCK_PACKET_ID, LOSSLESS_OVERCLOCK_ITEM);

        private final String serializedName;
        private final String nbtKey;
        private final int packetId;
        private final ResourceLocation itemId;

        ExternalUpgrade(String serializedName, String nbtKey, int packetId, ResourceLocation itemId) {
            this.serializedName = serializedName;
            this.nbtKey = nbtKey;
            this.packetId = packetId;
            this.itemId = itemId;
        }

        public String serializedName() {
            return serializedName;
        }

        public int packetId() {
            return packetId;
        }

        public int max() {
            return EXTERNAL_MAX;
        }
    }
}
