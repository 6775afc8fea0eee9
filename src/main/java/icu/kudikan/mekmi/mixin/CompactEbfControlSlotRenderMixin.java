/*
 * Hooks client-side slot rendering. It skips slots that the compact machine screens reskin or
 * hide, and it draws large item amounts in the compact electric blast furnace itself. The first
 * check cancels rendering outright. The second replaces rendering only when the slot holds an item
 * and its exact amount is above 64; otherwise default rendering runs.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;

import icu.kudikan.mekmi.client.CompactSlotAmountRenderer;
import icu.kudikan.mekmi.client.gui.CompactAuxiliaryMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactCoilMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactDistillationMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactEbfMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMekanismScreen;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.parallelapi.ParallelNumbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

@Mixin(AbstractContainerScreen.class)
abstract class CompactEbfControlSlotRenderMixin {
@Inject(method = "renderSlot", at = @At("HEAD"), cancellable = true)
	private void mekmi$hideControlSlots(GuiGraphics guiGraphics, Slot slot, CallbackInfo ci) {
		// Since && binds tighter than ||, each screen's own predicate is called only when the
		// instanceof for that screen type matches.
		if ((Object) this instanceof CompactEbfMekanismScreen electricBlastFurnace && electricBlastFurnace.isReskinnedSlot(slot)
				|| (Object) this instanceof CompactCoilMekanismScreen coil && coil.hideVanillaSlot(slot)
				|| (Object) this instanceof CompactAuxiliaryMekanismScreen auxiliary && auxiliary.hideVanillaSlot(slot)
				|| (Object) this instanceof CompactDistillationMekanismScreen distillationUnit && distillationUnit.isReskinnedSlot(slot)
				|| (Object) this instanceof CompactVacuumFreezerMekanismScreen vacuumFreezer && vacuumFreezer.isReskinnedSlot(slot)) {
			ci.cancel();
			return;
		}

		// The furnace is matched by the "mekmi" namespace and a path suffix, so any mekmi block
		// whose path ends with that name matches too.
		if ((Object) this instanceof MachineScreen screen
				&& screen.getGuiParams().blockId.getNamespace().equals("mekmi")
				&& screen.getGuiParams().blockId.getPath().endsWith("compact_electric_blast_furnace")
				&& slot instanceof ConfigurableItemStack.ConfigurableItemSlot configurableSlot) {
			AbsoluteInteger amount = CompactExactStackAmount.get(configurableSlot.getConfStack());
			ItemStack stack = slot.getItem();
			// An amount of 64 or less, or an empty slot, falls through to normal rendering with
			// its count. An amount of 200 is drawn by the exact-amount renderer instead.
			if (amount.compareTo(ParallelNumbers.valueOf(64L)) > 0 && !stack.isEmpty()) {
				CompactSlotAmountRenderer.renderExactItem(guiGraphics, Minecraft.getInstance().font, stack, amount, slot.x, slot.y);
				ci.cancel();
			}
		}
	}
}
