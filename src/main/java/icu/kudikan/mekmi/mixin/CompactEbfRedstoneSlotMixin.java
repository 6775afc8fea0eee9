/*
 * Replaces the vertical positions of side-panel slots while the compact electric blast furnace
 * screen is open. The first four panel slots are placed at fixed layout rows, and other indices
 * and other screens keep the normal position.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.machines.guicomponents.SlotPanel;

import icu.kudikan.mekmi.client.CompactEbfSlotPositioning;
import icu.kudikan.mekmi.machines.guicomponents.CompactEbfGuiLayout;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "aztech.modern_industrialization.client.machines.guicomponents.SlotPanelClient$1ClientSlot", remap = false)
abstract class CompactEbfRedstoneSlotMixin {
@Redirect(method = "<init>", at = @At(value = "INVOKE", target = "Laztech/modern_industrialization/machines/guicomponents/SlotPanel;getSlotY(I)I"))
	private static int mekmi$placeCompactEbfRedstoneSlot(int index) {
		if (CompactEbfSlotPositioning.isCompactEbf()) {
			// Index 0 goes to the redstone row, 1 to upgrade, 2 to casing and 3 to overdrive;
			// index 4 or higher falls back to getSlotY.
			return switch (index) {
				case 0 -> CompactEbfGuiLayout.REDSTONE_Y;
				case 1 -> CompactEbfGuiLayout.UPGRADE_Y;
				case 2 -> CompactEbfGuiLayout.CASING_Y;
				case 3 -> CompactEbfGuiLayout.OVERDRIVE_Y;
				default -> SlotPanel.getSlotY(index);
			};
		}

		return SlotPanel.getSlotY(index);
	}
}
