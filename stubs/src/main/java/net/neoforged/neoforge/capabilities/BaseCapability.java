// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities.BaseCapability): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.resources.ResourceLocation;

public abstract class BaseCapability<T, C> {
    private final ResourceLocation name;
    private final Class<T> typeClass;
    private final Class<C> contextClass;

    protected BaseCapability(ResourceLocation name, Class<T> typeClass, Class<C> contextClass) {
        this.name = name;
        this.typeClass = typeClass;
        this.contextClass = contextClass;
    }

    /**
     * NeoForge's class also exposes name() and contextClass(); this stub offers only typeClass().
     */
    public final Class<T> typeClass() {
        return typeClass;
    }
}
