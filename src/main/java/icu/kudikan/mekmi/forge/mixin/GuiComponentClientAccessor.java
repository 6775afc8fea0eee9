/*
 * Mixin accessor that exposes AutoExtractClient's extractStatus boolean array, so other code can
 * read the array or replace it.
 */
package icu.kudikan.mekmi.forge.mixin;

import aztech.modern_industrialization.machines.guicomponents.AutoExtractClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = AutoExtractClient.class, remap = false)
public interface GuiComponentClientAccessor {
    @Accessor("extractStatus")
    boolean[] mekmi$getExtractStatus();

    @Accessor("extractStatus")
    void mekmi$setExtractStatus(boolean[] extractStatus);
}
