// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.HatchFlags): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import java.util.Set;

public record HatchFlags(Set<HatchType> allowed) {
    public static final class Builder {
        private final java.util.LinkedHashSet<HatchType> allowed = new java.util.LinkedHashSet<>();

        public Builder with(HatchType... types) {
            java.util.Collections.addAll(allowed, types);
            return this;
        }

        public HatchFlags build() {
            return new HatchFlags(Set.copyOf(allowed));
        }
    }
}
