// Stand-in for Minecraft 1.21.1 (net.minecraft.core.Holder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();

    boolean is(TagKey<T> tag);

    static <T> Holder<T> direct(T value) {
        return new Direct<>(value);
    }

    record Direct<T>(T value) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return false;
        }
    }

    record Reference<T>(ResourceKey<T> key, T value, MappedRegistry<T> registry) implements Holder<T> {
        @Override
        public boolean is(TagKey<T> tag) {
            return registry.isIn(tag, value);
        }
    }
}
