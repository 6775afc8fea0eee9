/*
 * Switches CompactEbfSlotPositioning on around the Modern Industrialization slot panel's client
 * menu setup. The HEAD hook calls begin, and the RETURN hook calls end once setupMenu returns
 * normally. Whatever slots setupMenu positions in between are laid out while that state is active.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.client.machines.guicomponents.SlotPanelClient;
import aztech.modern_industrialization.machines.gui.GuiComponent;

import icu.kudikan.mekmi.client.CompactEbfSlotPositioning;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SlotPanelClient.class, remap = false)
abstract class SlotPanelClientMixin {
    @Inject(method = "setupMenu", at = @At("HEAD"))
    private void mekmi$beginCompactEbfLayout(GuiComponent.MenuFacade menu, CallbackInfo ci) {
        ResourceLocation blockId = menu.getGuiParams().blockId;
        // begin is called with false for every other block, so each setupMenu call still opens a
        // state that end then closes. For example, mekmi:compact_electric_blast_furnace gives
        // true, while mekmi:electric_blast_furnace gives false.
        CompactEbfSlotPositioning.begin("mekmi".equals(blockId.getNamespace())
                && blockId.getPath().endsWith("compact_electric_blast_furnace"));
    }

    @Inject(method = "setupMenu", at = @At("RETURN"))
    private void mekmi$endCompactEbfLayout(GuiComponent.MenuFacade menu, CallbackInfo ci) {
        CompactEbfSlotPositioning.end();
    }
}
