/*
 * Holds up to sixteen single items in one of two modes: template items, or tools in the forge tool
 * tag. Templates are checked against recipe ingredients through satisfies, and a universal
 * template can stand in for regular ones. Tool durability is pooled across slots and drawn down
 * slot by slot through damageTools. Every change bumps a revision counter. Slots are saved under
 * per-kind NBT keys, so a template store and a tool store can share one tag.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.MachineComponent;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class CompactAuxiliaryInventory implements Container, MachineComponent.ServerOnly {
    public static final int SLOT_COUNT = 16;

    /**
     * Selects the acceptance rule: TEMPLATE uses the template item rules, and TOOL takes items in
     * the forge tool tag.
     */
    public enum Kind { TEMPLATE, TOOL }

    private final Kind kind;
    private final ItemStack[] stacks = new ItemStack[SLOT_COUNT];
    /**
     * Bumped by each mutating call and by setChanged, so callers can detect changes by comparing
     * values. It is not written to NBT.
     */
    private long revision;

    public CompactAuxiliaryInventory(Kind kind) {
        this.kind = kind;
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    public Kind kind() { return kind; }
    public long revision() { return revision; }

    /**
     * Returns a copy so callers cannot alter the stored stack. getItem below returns the live
     * stack instead.
     */
    public ItemStack stack(int slot) {
        checkSlot(slot);
        return stacks[slot].copy();
    }

    public boolean accepts(ItemStack stack) {
        if (stack.isEmpty()) return false;
        return kind == Kind.TEMPLATE
                ? CompactAuxiliaryItemRules.isTemplateItem(stack)
                : stack.is(aztech.modern_industrialization.items.ForgeTool.TAG);
    }

    /**
     * A stack that the ingredient tests true for wins at once. Otherwise, a universal template in
     * any slot satisfies only ingredients that list some regular template item.
     */
    public boolean satisfies(Ingredient ingredient) {
        if (kind != Kind.TEMPLATE || ingredient == null) return false;
        var universal = false;
        for (var stack : stacks) {
            if (stack.isEmpty()) continue;
            if (ingredient.test(stack)) return true;
            universal |= CompactAuxiliaryItemRules.isUniversalTemplate(stack);
        }
        return universal && CompactAuxiliaryItemRules.isTemplateIngredient(ingredient);
    }

    public long availableToolDurability() {
        if (kind != Kind.TOOL) return 0L;
        var total = 0L;
        for (var stack : stacks) {
            if (stack.isEmpty() || !stack.is(aztech.modern_industrialization.items.ForgeTool.TAG) || !stack.isDamageableItem()) {
                continue;
            }
            // Example: a tool with max damage 100 and damage 30 adds 70. addExact throws
            // ArithmeticException rather than wrapping on overflow.
            total = Math.addExact(total, Math.max(0, stack.getMaxDamage() - stack.getDamageValue()));
        }
        return total;
    }

    public boolean damageTools(long baseDamage) {
        // Nothing is changed when the request cannot be met in full, so a true result always means
        // the whole amount was applied.
        if (kind != Kind.TOOL || baseDamage < 0 || availableToolDurability() < baseDamage) return false;
        var remaining = baseDamage;
        // Damage is spread in slot order. Example: base 100 with slot 0 holding 70 left and slot 1
        // holding 50 left gives slot 0 all 70, which empties it, and slot 1 gets 30.
        for (var slot = 0; slot < SLOT_COUNT && remaining > 0; slot++) {
            var stack = stacks[slot];
            if (stack.isEmpty() || !stack.is(aztech.modern_industrialization.items.ForgeTool.TAG) || !stack.isDamageableItem()) {
                continue;
            }
            var available = Math.max(0, stack.getMaxDamage() - stack.getDamageValue());
            // The cast cannot overflow because available is an int and the minimum is no larger.
            var damage = (int) Math.min(available, remaining);
            stack.setDamageValue(stack.getDamageValue() + damage);
            remaining -= damage;
            if (stack.getDamageValue() >= stack.getMaxDamage()) stacks[slot] = ItemStack.EMPTY;
        }
        // Zero damage changes nothing, so revision stays as it was.
        if (baseDamage > 0) revision++;
        return remaining == 0;
    }

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override public boolean isEmpty() { for (var stack : stacks) if (!stack.isEmpty()) return false; return true; }
    @Override public ItemStack getItem(int slot) { checkSlot(slot); return stacks[slot]; }
    @Override public ItemStack removeItem(int slot, int amount) {
        checkSlot(slot);
        var stack = stacks[slot];
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        var removed = stack.split(amount);
        if (stack.isEmpty()) stacks[slot] = ItemStack.EMPTY;
        // Revision moves only when something was actually taken.
        if (!removed.isEmpty()) revision++;
        return removed;
    }
    @Override public ItemStack removeItemNoUpdate(int slot) {
        checkSlot(slot);
        var removed = stacks[slot];
        stacks[slot] = ItemStack.EMPTY;
        if (!removed.isEmpty()) revision++;
        return removed;
    }
    @Override public void setItem(int slot, ItemStack stack) { setStack(slot, stack); }
    @Override public void setChanged() { revision++; }
    @Override public boolean stillValid(Player player) { return true; }
    @Override public void clearContent() {
        // Skipping when already empty keeps revision unchanged for a clear that does nothing.
        if (isEmpty()) return;
        Arrays.fill(stacks, ItemStack.EMPTY);
        revision++;
    }

    public void setStack(int slot, ItemStack stack) {
        checkSlot(slot);
        if (!stack.isEmpty() && !accepts(stack)) {
            throw new IllegalArgumentException("Unsupported compact auxiliary item: " + stack);
        }
        // Each slot holds at most one item; a larger stack is stored as a single-item copy.
        stacks[slot] = stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(Math.min(1, stack.getCount()));
        revision++;
    }

    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        var prefix = kind == Kind.TEMPLATE ? "mekmiTemplateStack" : "mekmiToolStack";
        for (var slot = 0; slot < SLOT_COUNT; slot++) {
            if (!stacks[slot].isEmpty()) {
                tag.put(prefix + slot, stacks[slot].saveOptional(registries));
            } else {
                // Empty slots remove their key so a reused tag does not bring back a stale item.
                tag.remove(prefix + slot);
            }
        }
    }

    public void writeClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
        writeNbt(tag, registries);
    }

    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        var prefix = kind == Kind.TEMPLATE ? "mekmiTemplateStack" : "mekmiToolStack";
        for (var slot = 0; slot < SLOT_COUNT; slot++) {
            // A missing key yields an empty compound, which parses to an empty stack, so absent
            // slots are cleared.
            var saved = tag.getCompound(prefix + slot);
            stacks[slot] = readSingleStack(registries, saved);
        }
        revision++;
    }

    public void readClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
        var prefix = kind == Kind.TEMPLATE ? "mekmiTemplateStack" : "mekmiToolStack";
        for (var slot = 0; slot < SLOT_COUNT; slot++) {
            var saved = tag.getCompound(prefix + slot);
            stacks[slot] = readSingleStack(registries, saved);
        }
        revision++;
    }

    private ItemStack readSingleStack(HolderLookup.Provider registries, CompoundTag tag) {
        var parsed = ItemStack.parseOptional(registries, tag);
        // The count is forced to one so loaded data keeps the single-item rule.
        return parsed.isEmpty() ? ItemStack.EMPTY : parsed.copyWithCount(1);
    }

    private static void checkSlot(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            throw new IndexOutOfBoundsException("Invalid auxiliary slot: " + slot);
        }
    }
}
