// Stand-in for Minecraft 1.21.1 (net.minecraft.core.HolderSet): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        public Stream<Holder<T>> stream() {
            return contents.stream();
        }

        @Override
        public Iterator<Holder<T>> iterator() {
            return contents.iterator();
        }
    }
}
