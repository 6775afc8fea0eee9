/*
 * Suppresses the default labels and configurable slot backgrounds on machine screens that belong
 * to the compact electric blast furnace, and leaves other machine screens unchanged. Both hooks
 * cancel at HEAD, so the original methods do not run at all for that screen.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MachineScreen.class, remap = false)
abstract class CompactEbfMachineScreenMixin {
@Inject(method = "renderLabels", at = @At("HEAD"), cancellable = true)
	private void mekmi$hideDefaultLabels(GuiGraphics guiGraphics, int mouseX, int mouseY, CallbackInfo ci) {
		if (mekmi$isCompactEbf((MachineScreen) (Object) this)) {
			ci.cancel();
		}
	}

	@Inject(method = "renderConfigurableSlotBackgrounds", at = @At("HEAD"), cancellable = true)
	private void mekmi$hideDefaultSlotBackgrounds(CallbackInfo ci) {
		if (mekmi$isCompactEbf((MachineScreen) (Object) this)) {
			ci.cancel();
		}
	}

	/**
	 * Same test as the slot render hook: the "mekmi" namespace and a path ending in the furnace
	 * name.
	 */
	private static boolean mekmi$isCompactEbf(MachineScreen screen) {
		ResourceLocation id = screen.getGuiParams().blockId;
		return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_electric_blast_furnace");
	}
}
