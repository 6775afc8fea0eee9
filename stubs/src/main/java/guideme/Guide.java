// Stand-in for GuideME (guideme.Guide): only what mekmi calls; written from mekmi's callers.
package guideme;

import guideme.extensions.ExtensionPoint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/** A built guide, known by id once built. */
public final class Guide {
    private static final Map<ResourceLocation, Guide> GUIDES = new LinkedHashMap<>();

    private final ResourceLocation id;
    private final String folder;
    private final String defaultLanguage;
    private final Map<ExtensionPoint<?>, List<Object>> extensions;

    Guide(ResourceLocation id, String folder, String defaultLanguage, Map<ExtensionPoint<?>, List<Object>> extensions) {
        this.id = id;
        this.folder = folder;
        this.defaultLanguage = defaultLanguage;
        this.extensions = extensions;
    }

    public static GuideBuilder builder(ResourceLocation id) {
        return new GuideBuilder(id);
    }

    static synchronized void register(Guide guide) {
        if (GUIDES.putIfAbsent(guide.id, guide) != null) {
            throw new IllegalStateException("Guide already registered: " + guide.id);
        }
    }

    @Nullable
    public static synchronized Guide byId(ResourceLocation id) {
        return GUIDES.get(id);
    }

    public String getFolder() {
        return folder;
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getExtensions(ExtensionPoint<T> point) {
        return (List<T>) List.copyOf(extensions.getOrDefault(point, List.of()));
    }
}
