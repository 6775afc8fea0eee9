// Stand-in for NeoForge 21.1 (net.neoforged.fml.ModList): only what mekmi calls; written from mekmi's callers.
package net.neoforged.fml;

import java.util.LinkedHashMap;
import java.util.Map;

/** The mods the host loaded; the loader adds each container. */
public class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    public static ModList get() {
        return INSTANCE;
    }

    public void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }
}
