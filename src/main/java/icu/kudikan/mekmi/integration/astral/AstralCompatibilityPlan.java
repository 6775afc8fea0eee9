/*
 * Immutable result of the Astral Mekanism check: whether it is loaded and compatible, which levels
 * it already has, which levels Mekmi must supply, and a message explaining the choice.
 */
package icu.kudikan.mekmi.integration.astral;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public record AstralCompatibilityPlan(
    boolean astralLoaded,
    boolean compatible,
    Set<Integer> existingLevels,
    Set<Integer> levelsToProvide,
    String diagnostic
) {
    /**
     * Copies both sets into insertion-ordered unmodifiable sets, so later changes to the caller's
     * sets do not show here; a null diagnostic throws.
     */
    public AstralCompatibilityPlan {
        existingLevels = Collections.unmodifiableSet(new LinkedHashSet<>(existingLevels));
        levelsToProvide = Collections.unmodifiableSet(new LinkedHashSet<>(levelsToProvide));
        Objects.requireNonNull(diagnostic, "diagnostic");
    }

    /**
     * True unless Astral is both loaded and compatible.
     */
    public boolean shouldProvideOwnCompression() {
        return !astralLoaded || !compatible;
    }

    public boolean shouldProvideLevel(int level) {
        return levelsToProvide.contains(level);
    }
}
