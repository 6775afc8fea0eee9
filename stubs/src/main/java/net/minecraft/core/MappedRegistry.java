// Stand-in for Minecraft 1.21.1 (net.minecraft.core.MappedRegistry): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public T get(ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return java.util.Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> set = new LinkedHashSet<>();
        byId.forEach((id, v) -> set.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(key, id), v)));
        return set;
    }

    @Override
    public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) {
        List<T> values = tags.get(tag);
        if (values == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        values.forEach(v -> holders.add(wrapAsHolder(v)));
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    public boolean isIn(TagKey<T> tag, T value) {
        List<T> values = tags.get(tag);
        return values != null && values.contains(value);
    }

    @Override
    public void bindTag(TagKey<T> tag, Iterable<? extends T> values) {
        List<T> list = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        values.forEach(list::add);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Holder.direct(value) : new Holder.Reference<>(ResourceKey.create(key, id), value, this);
    }

    @Override
    public <V extends T> V registerValue(ResourceLocation id, V value) {
        // Only the id is checked for duplicates. Minecraft also throws when the same value is
        // registered twice and refuses registration once the registry is frozen; this stub has no
        // freeze, and registering a value under a second id just points its reverse lookup at the
        // newer id.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.location());
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public Iterator<T> iterator() {
        return java.util.Collections.unmodifiableCollection(byId.values()).iterator();
    }
}
