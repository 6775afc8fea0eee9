// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.data.LanguageProvider): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.common.data;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;

public abstract class LanguageProvider implements DataProvider {
    private final Map<String, String> data = new LinkedHashMap<>();
    private final PackOutput output;
    private final String modid;
    private final String locale;

    protected LanguageProvider(PackOutput output, String modid, String locale) {
        this.output = output;
        this.modid = modid;
        this.locale = locale;
    }

    protected abstract void addTranslations();

    public void add(String key, String value) {
        if (data.put(key, value) != null) {
            throw new IllegalStateException("Duplicate translation key " + key);
        }
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        // A provider that adds no translations still writes a file holding an empty object here,
        // while NeoForge skips the write when no translations were added.
        addTranslations();
        StringBuilder json = new StringBuilder("{\n");
        // Keys keep insertion order, and only quote, backslash and newline are escaped, unlike
        // NeoForge's Gson output, which escapes every control character.
        data.forEach((k, v) -> json.append(json.length() > 2 ? ",\n" : "").append("  ").append(quote(k)).append(": ").append(quote(v)));
        json.append("\n}\n");
        try {
            cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.RESOURCE_PACK)
                    .resolve(modid).resolve("lang").resolve(locale + ".json"), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                default -> sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    public String getName() {
        return "Languages: " + locale;
    }
}
