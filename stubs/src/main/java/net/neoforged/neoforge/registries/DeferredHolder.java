// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.registries.DeferredHolder): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    @SuppressWarnings("unchecked")
    private Registry<R> registry() {
        return (Registry<R>) BuiltInRegistries.REGISTRIES.get(ResourceKey.createRegistryKey(key.registry()));
    }

    @SuppressWarnings("unchecked")
    void bind(boolean throwOnMissing) {
        if (value != null) {
            return;
        }
        Registry<R> registry = registry();
        if (registry != null && registry.containsKey(key.location())) {
            value = (T) registry.get(key.location());
        } else if (throwOnMissing) {
            // A missing entry fails here with IllegalStateException, unlike NeoForge, whose get()
            // fails with a NullPointerException on an unbound holder.
            throw new IllegalStateException("Registry entry not present: " + key.location());
        }
    }

    @Override
    public T get() {
        bind(true);
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    public boolean isBound() {
        bind(false);
        return value != null;
    }

    public ResourceLocation getId() {
        return key.location();
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Registry<R> registry = registry();
        return isBound() && registry != null && registry.wrapAsHolder(value).is(tag);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
