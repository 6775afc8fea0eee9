// Stand-in for Mekanism (mekanism.api.chemical.Chemical): only what mekmi calls; written from mekmi's callers.
package mekanism.api.chemical;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

/** One chemical type, interned by id so instances compare with ==. */
public final class Chemical {
    private static final Map<ResourceLocation, Chemical> BY_ID = new ConcurrentHashMap<>();
    public static final Chemical EMPTY = of(ResourceLocation.fromNamespaceAndPath("mekanism", "empty"));

    private final ResourceLocation id;

    private Chemical(ResourceLocation id) {
        this.id = id;
    }

    public static Chemical of(ResourceLocation id) {
        return BY_ID.computeIfAbsent(id, Chemical::new);
    }

    public ResourceLocation getRegistryName() {
        return id;
    }

    public boolean isEmptyType() {
        return this == EMPTY;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
