package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and replaces the synced data held by an MI client GUI component.
 */
@Mixin(value = GuiComponentClient.class, remap = false)
public interface GuiComponentClientAccessor {
    /**
     * Typed as Object, so callers must cast it to the component's own data type.
     */
    @Accessor("data")
    Object mekmi$getData();

    @Accessor("data")
    void mekmi$setData(Object data);
}
