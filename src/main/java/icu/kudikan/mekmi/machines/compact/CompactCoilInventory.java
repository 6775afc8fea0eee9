/*
 * Holds up to sixteen coil items, one per slot, and turns them into coil profiles with an energy
 * limit. Profiles come from two sources: those registered through add, and those resolved from
 * installed items via the blast furnace coil tier table or CompactEbfTier. The combined profile
 * list and the highest maxBaseEu are cached. Every mutating call marks that cache dirty, and the
 * next read of allows or profiles rebuilds it.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.blockentities.multiblocks.ElectricBlastFurnaceBlockEntity;
import aztech.modern_industrialization.machines.components.DropableComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class CompactCoilInventory implements Container, MachineComponent.ServerOnly, DropableComponent {
    public static final int SLOT_COUNT = 16;

    /**
     * Registered profiles count toward allows and profiles even when no coil is installed.
     */
    private final List<CompactCoilProfile> profiles = new ArrayList<>();
    private final ItemStack[] installedStacks = new ItemStack[SLOT_COUNT];
    private List<CompactCoilProfile> cachedProfiles = List.of();
    private long cachedMaxBaseEu;
    /**
     * Starts dirty so the first read builds the cache.
     */
    private boolean profileCacheDirty = true;

    public CompactCoilInventory() {
        Arrays.fill(installedStacks, ItemStack.EMPTY);
    }

    public boolean add(CompactCoilProfile profile) {
        for (var existing : profiles) {
            // Ids are compared as strings; a duplicate id is rejected and the list is left
            // unchanged.
            if (existing.id().equals(profile.id())) {
                return false;
            }
        }
        profiles.add(profile);
        profileCacheDirty = true;
        return true;
    }

    public boolean allows(long baseEu) {
        // Zero or negative energy is never allowed. Example: registered limit 128 and an installed
        // coil with limit 512 give a maximum of 512, so 300 passes.
        if (baseEu <= 0) return false;
        refreshProfileCache();
        return baseEu <= cachedMaxBaseEu;
    }

    public List<CompactCoilProfile> profiles() {
        refreshProfileCache();
        // The returned list is immutable: registered profiles first, then distinct installed
        // profiles in slot order.
        return cachedProfiles;
    }

    public ItemStack stack(int slot) {
        checkSlot(slot);
        return installedStacks[slot].copy();
    }

    @Override public int getContainerSize() { return SLOT_COUNT; }

    @Override public boolean isEmpty() {
        return Arrays.stream(installedStacks).allMatch(ItemStack::isEmpty);
    }

    @Override public ItemStack getItem(int slot) {
        checkSlot(slot);
        // Returns the live stack, unlike stack(int), which copies.
        return installedStacks[slot];
    }

    @Override public ItemStack removeItem(int slot, int amount) {
        checkSlot(slot);
        var stack = installedStacks[slot];
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        var removed = stack.split(amount);
        if (stack.isEmpty()) installedStacks[slot] = ItemStack.EMPTY;
        // The cache is marked dirty even though the removed amount is not checked.
        profileCacheDirty = true;
        return removed;
    }

    @Override public ItemStack removeItemNoUpdate(int slot) {
        checkSlot(slot);
        var stack = installedStacks[slot];
        installedStacks[slot] = ItemStack.EMPTY;
        profileCacheDirty = true;
        return stack;
    }

    @Override public void setItem(int slot, ItemStack stack) { setStack(slot, stack); }
    @Override public void setChanged() { profileCacheDirty = true; }
    @Override public boolean stillValid(Player player) { return true; }

    @Override public void clearContent() {
        Arrays.fill(installedStacks, ItemStack.EMPTY);
        profileCacheDirty = true;
    }

    /**
     * Only the first non-empty coil is returned as the drop. The machine adds the coils of the
     * later slots to its own drops.
     */
    @Override public ItemStack getDrop() {
        for (var stack : installedStacks) {
            if (!stack.isEmpty()) return stack.copy();
        }
        return ItemStack.EMPTY;
    }

    public boolean accepts(ItemStack stack) {
        return !stack.isEmpty() && profileFor(stack).isPresent();
    }

    public void setStack(int slot, ItemStack stack) {
        checkSlot(slot);
        if (!stack.isEmpty() && !accepts(stack)) {
            throw new IllegalArgumentException("Not a supported compact EBF coil: " + stack);
        }
        // Each slot holds at most one coil; a larger stack is stored as a single-item copy.
        installedStacks[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        profileCacheDirty = true;
    }

    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        for (var slot = 0; slot < SLOT_COUNT; slot++) {
            // Every slot is written, empty ones included, so each indexed key is present after
            // saving.
            tag.put("compactCoilStack" + slot, installedStacks[slot].saveOptional(registries));
        }
    }

    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        for (var slot = 0; slot < SLOT_COUNT; slot++) {
            // A missing key yields an empty compound, which parses to an empty stack, so absent
            // slots are cleared.
            restoreStack(slot, ItemStack.parseOptional(registries, tag.getCompound("compactCoilStack" + slot)));
        }
        // Fall back to the unindexed single-coil key when the first slot is empty.
        if (installedStacks[0].isEmpty() && tag.contains("compactCoilStack")) {
            restoreStack(0, ItemStack.parseOptional(registries, tag.getCompound("compactCoilStack")));
        }
    }

    private static void checkSlot(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            throw new IndexOutOfBoundsException("Invalid coil slot: " + slot);
        }
    }

    /**
     * Unlike setStack, this does not check accepts, so a saved coil is restored even if no profile
     * matches it. Such a coil then adds nothing in refreshProfileCache.
     */
    private void restoreStack(int slot, ItemStack stack) {
        checkSlot(slot);
        installedStacks[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1);
        profileCacheDirty = true;
    }

    private void refreshProfileCache() {
        if (!profileCacheDirty) return;
        var result = new ArrayList<>(profiles);
        // The maximum starts at 0, so with no profiles and no known coils allows rejects
        // everything.
        var maxBaseEu = 0L;
        for (var profile : profiles) {
            maxBaseEu = Math.max(maxBaseEu, profile.maxBaseEu());
        }
        for (var stack : installedStacks) {
            var resolved = profileFor(stack);
            if (resolved.isEmpty()) continue;
            var profile = resolved.get();
            maxBaseEu = Math.max(maxBaseEu, profile.maxBaseEu());
            var duplicate = false;
            for (var existing : result) {
                if (existing.id().equals(profile.id())) {
                    duplicate = true;
                    break;
                }
            }
            // Installed coils whose id is already listed still raise the maximum but are not
            // listed twice.
            if (!duplicate) result.add(profile);
        }
        cachedProfiles = List.copyOf(result);
        cachedMaxBaseEu = maxBaseEu;
        profileCacheDirty = false;
    }

    private static Optional<CompactCoilProfile> profileFor(ItemStack stack) {
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The blast furnace coil tier table is consulted first; CompactEbfTier entries are checked
        // only when it has no entry for this item.
        var tier = ElectricBlastFurnaceBlockEntity.tiersByCoil.get(id);
        if (tier != null) {
            // The profile id is the item id string, so several installed coils of the same item
            // collapse to one profile.
            return Optional.of(new CompactCoilProfile(id.toString(), tier.maxBaseEu()));
        }
        for (var legacyTier : CompactEbfTier.values()) {
            if (legacyTier.coilId().equals(id)) {
                return Optional.of(new CompactCoilProfile(id.toString(), legacyTier.maxBaseEu()));
            }
        }
        return Optional.empty();
    }
}
