// Stand-in for GuideME (guideme.GuideBuilder): only what mekmi calls; written from mekmi's callers.
package guideme;

import guideme.extensions.ExtensionPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class GuideBuilder {
    private final ResourceLocation id;
    private String folder;
    private String defaultLanguage = "en_us";
    private final Map<ExtensionPoint<?>, List<Object>> extensions = new LinkedHashMap<>();

    GuideBuilder(ResourceLocation id) {
        this.id = id;
        this.folder = id.getPath();
    }

    public GuideBuilder folder(String folder) {
        this.folder = folder;
        return this;
    }

    public GuideBuilder defaultLanguage(String language) {
        this.defaultLanguage = language;
        return this;
    }

    public <T> GuideBuilder extension(ExtensionPoint<T> point, T extension) {
        extensions.computeIfAbsent(point, key -> new ArrayList<>()).add(point.extensionClass().cast(extension));
        return this;
    }

    /** Builds the guide and registers it under its id. */
    public Guide build() {
        Guide guide = new Guide(id, folder, defaultLanguage, extensions);
        Guide.register(guide);
        return guide;
    }
}
