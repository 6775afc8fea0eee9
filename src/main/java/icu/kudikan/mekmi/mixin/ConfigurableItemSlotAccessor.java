/*
 * Exposes the markDirty Runnable of MI's ConfigurableItemSlot so that
 * CompactFactoryManualClickMixin can run it after an amount change.
 */
package icu.kudikan.mekmi.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(
        targets = "aztech.modern_industrialization.inventory.ConfigurableItemStack$ConfigurableItemSlot",
        remap = false)
public interface ConfigurableItemSlotAccessor {
    @Accessor("markDirty")
    Runnable mekmi$getMarkDirty();
}
