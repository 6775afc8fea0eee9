// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.data.ExistingFileHelper): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

/** Answers whether a resource exists in the given resource roots (each root holds assets/ and data/). */
public class ExistingFileHelper {
    private final List<Path> roots;
    private final boolean enabled;

    public ExistingFileHelper(Collection<Path> roots, boolean enabled) {
        this.roots = List.copyOf(roots);
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean exists(ResourceLocation location, IResourceType type) {
        String relative = (type.packType() == PackType.CLIENT_RESOURCES ? "assets/" : "data/") + location.getNamespace() + "/"
                + type.prefix() + "/" + location.getPath() + type.suffix();
        return roots.stream().anyMatch(root -> Files.isRegularFile(root.resolve(relative)));
    }

    public enum PackType {
        CLIENT_RESOURCES,
        SERVER_DATA
    }

    public interface IResourceType {
        PackType packType();

        String suffix();

        String prefix();
    }

    public record ResourceType(PackType packType, String suffix, String prefix) implements IResourceType {
    }
}
