/*
 * Takes over plain left and right PICKUP clicks on MI configurable item slots whose capacity is
 * above 64, and moves items between the cursor and the slot using the exact big-number amount from
 * CompactExactStackAmount. Left click takes the whole amount or inserts the whole cursor stack;
 * right click takes half, rounded up, or inserts one item. Each change writes both the saturated
 * long amount and the exact amount, then runs the slot's markDirty callback through
 * ConfigurableItemSlotAccessor and cancels MI's own handler. Other click types and buttons, slots
 * of 64 or less, and locking mode fall through to MI unchanged.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.ConfigurableScreenHandler;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

@Mixin(value = ConfigurableScreenHandler.class, remap = false)
abstract class CompactFactoryManualClickMixin {
    @Inject(method = "clicked", at = @At("HEAD"), cancellable = true)
    private void mekmi$handleExpandedItemClick(int slotId, int button, ClickType clickType,
            Player player, CallbackInfo ci) {
        // Only PICKUP clicks with a non-negative slot id are handled here; negative ids go to MI.
        if (clickType != ClickType.PICKUP || slotId < 0) {
            return;
        }
        AbstractContainerMenu menu = (AbstractContainerMenu) (Object) this;
        // Guards the list lookup below against ids past the end of the slot list.
        if (slotId >= menu.slots.size()) {
            return;
        }
        Slot slot = menu.slots.get(slotId);
        if (!(slot instanceof ConfigurableItemStack.ConfigurableItemSlot configurableSlot)) {
            return;
        }
        ConfigurableItemStack configurable = configurableSlot.getConfStack();
        AbsoluteInteger capacity = mekmi$exactCapacity(configurable);
        // A capacity of 64 or less means the slot is unexpanded, so MI's normal logic is enough;
        // locking mode is also left to MI.
        if (capacity.compareTo(ParallelNumbers.valueOf(64L)) <= 0
                || ((ConfigurableScreenHandler) (Object) this).lockingMode) {
            return;
        }

        // Handle plain left/right PICKUP clicks on expanded slots; other buttons fall through to MI.
        if (button != 0 && button != 1) {
            return;
        }
        // A click on an inactive expanded slot is consumed with no change.
        if (!slot.isActive()) {
            ci.cancel();
            return;
        }

        ItemStack carried = menu.getCarried();
        if (carried.isEmpty()) {
            AbsoluteInteger amount = CompactExactStackAmount.get(configurable);
            if (!slot.mayPickup(player) || configurable.isResourceBlank() || amount.isZero()) {
                ci.cancel();
                return;
            }
            BigInteger exactAmount = ParallelNumbers.toBigInteger(amount);
            // Right click takes half, rounded up: an amount of 7 gives (7+1)>>1 = 4, and an amount
            // of 1 gives 1.
            BigInteger requested = button == 0
                    ? exactAmount
                    : exactAmount.add(BigInteger.ONE).shiftRight(1);
            // The cursor stack count is an int, so a stored 5,000,000,000 yields 2147483647 taken
            // and leaves the rest in the slot.
            int taken = requested.min(BigInteger.valueOf(Integer.MAX_VALUE)).intValue();
            if (taken <= 0) {
                ci.cancel();
                return;
            }
            menu.setCarried(configurable.getVariant().toStack(taken));
            // The amount is reduced in place and then written back, so the long amount and the
            // exact amount both change.
            amount.subtract(ParallelNumbers.valueOf(taken));
            mekmi$setExactAmount(configurable, amount);
            mekmi$markDirty(configurableSlot);
            ci.cancel();
            return;
        }

        if (!slot.mayPlace(carried)) {
            ci.cancel();
            return;
        }
        ItemVariant carriedVariant = ItemVariant.of(carried);
        AbsoluteInteger amount = CompactExactStackAmount.get(configurable);
        // A blank resource or a zero amount counts as empty, which lets any item go in and rekey
        // the slot at the setKey call.
        boolean empty = configurable.isResourceBlank() || amount.isZero();
        // A filled slot accepts only the same item with the same components, compared through a
        // one-item stack.
        if (!empty
                && !ItemStack.isSameItemSameComponents(configurable.getVariant().toStack(1), carried)) {
            ci.cancel();
            return;
        }

        // Works on a copy so the capacity value itself is not reduced.
        AbsoluteInteger remainingCapacity = capacity.copy();
        remainingCapacity.subtract(amount);
        if (remainingCapacity.compareTo(ParallelNumbers.valueOf(0L)) <= 0) {
            ci.cancel();
            return;
        }
        int requested = button == 0 ? carried.getCount() : 1;
        long remainingCapacityLong = ParallelNumbers.toLongSaturated(remainingCapacity);
        // Example: capacity 1000, amount 990 and a left click with 64 carried gives min(10, 64,
        // 64) = 10 inserted, and 54 stay on the cursor.
        int inserted = (int) Math.min(Math.min(remainingCapacityLong, requested), carried.getCount());
        if (inserted <= 0) {
            ci.cancel();
            return;
        }
        // The slot is keyed only after inserted is known to be positive, so an empty slot is never
        // keyed without gaining items.
        if (empty) {
            configurable.setKey(carriedVariant);
        }
        amount.add(ParallelNumbers.valueOf(inserted));
        mekmi$setExactAmount(configurable, amount);
        carried.shrink(inserted);
        menu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
        mekmi$markDirty(configurableSlot);
        ci.cancel();
    }

    /**
     * Runs the slot's markDirty Runnable, read through the accessor, after each amount change.
     */
    private static void mekmi$markDirty(ConfigurableItemStack.ConfigurableItemSlot slot) {
        ((ConfigurableItemSlotAccessor) slot).mekmi$getMarkDirty().run();
    }

    /**
     * The UNEXPANDED marker means no factory capacity is set, so MI's getCapacity is used, clamped
     * at zero.
     */
    private static AbsoluteInteger mekmi$exactCapacity(ConfigurableItemStack stack) {
        CompactFactorySlotCapacity expanded = (CompactFactorySlotCapacity) stack;
        AbsoluteInteger exact = expanded.mekmi$getFactoryCapacityExact();
        return exact.compareTo(CompactFactorySlotCapacity.UNEXPANDED) == 0
                ? ParallelNumbers.valueOf(Math.max(
                        0L,
                        stack.getCapacity()))
                : exact;
    }

    /**
     * The long amount is saturated for MI code that reads it, and the exact value is kept
     * alongside it.
     */
    private static void mekmi$setExactAmount(ConfigurableItemStack stack, AbsoluteInteger amount) {
        stack.setAmount(ParallelNumbers.toLongSaturated(amount));
        CompactExactStackAmount.set(stack, amount);
    }
}
