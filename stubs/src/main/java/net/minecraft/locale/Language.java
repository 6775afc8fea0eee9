// Stand-in for Minecraft 1.21.1 (net.minecraft.locale.Language): only what mekmi calls; written from mekmi's callers.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

/** Translations a run may load; without an entry a key shows as itself. */
public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key, String defaultValue) {
        return entries.getOrDefault(key, defaultValue);
    }
}
