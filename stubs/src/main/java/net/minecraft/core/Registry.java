// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Registry): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Registry<T> extends Iterable<T> {
    ResourceKey<? extends Registry<T>> key();

    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Set<Map.Entry<ResourceKey<T>, T>> entrySet();

    Optional<HolderSet.Named<T>> getTag(TagKey<T> tag);

    void bindTag(TagKey<T> tag, Iterable<? extends T> values);

    Holder<T> wrapAsHolder(T value);

    <V extends T> V registerValue(ResourceLocation id, V value);

    /**
     * On a defaulted registry this gives the default value for an unknown id, where Minecraft
     * gives an empty Optional.
     */
    default Optional<T> getOptional(ResourceLocation id) {
        return Optional.ofNullable(get(id));
    }

    default Stream<T> stream() {
        return keySet().stream().map(this::get);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return registry.registerValue(id, value);
    }
}
