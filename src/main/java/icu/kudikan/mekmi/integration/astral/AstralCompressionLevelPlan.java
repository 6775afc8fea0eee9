/*
 * Decides which compression levels Mekmi supplies itself, based on whether Astral Mekanism is
 * loaded and compatible, the levels it reports, and a target maximum, and returns the result as an
 * AstralCompatibilityPlan.
 */
package icu.kudikan.mekmi.integration.astral;

import icu.kudikan.mekmi.compression.MekCompressedMaterialStack;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AstralCompressionLevelPlan {
    private AstralCompressionLevelPlan() {
    }

    public static AstralCompatibilityPlan create(
        boolean astralLoaded,
        boolean compatible,
        Set<Integer> existingLevels,
        int targetMaximum
    ) {
        // Target must lie between 1 and MAX_LEVEL inclusive, otherwise this throws.
        if (targetMaximum < 1
            || targetMaximum > MekCompressedMaterialStack.MAX_LEVEL) {
            throw new IllegalArgumentException("Target compression level must be between 1 and 200");
        }
        // Nulls and levels outside 1 to target are dropped; for example, target 4 with reported
        // {2, 3, 9, null} keeps {2, 3}.
        var existing = new LinkedHashSet<Integer>();
        for (var level : existingLevels) {
            if (level != null
                && level >= 1
                && level <= targetMaximum) {
                existing.add(level);
            }
        }
        var provide = new LinkedHashSet<Integer>();
        // When Astral is absent or incompatible, Mekmi takes every level from 1 to target,
        // whatever the existing levels are.
        if (!astralLoaded || !compatible) {
            for (int level = 1; level <= targetMaximum; level++) {
                provide.add(level);
            }
        } else {
            // When Astral is compatible, only the gaps are provided: existing {2, 3} with target 4
            // gives {1, 4}.
            for (int level = 1; level <= targetMaximum; level++) {
                if (!existing.contains(level)) provide.add(level);
            }
        }

        // Not being loaded takes priority over being incompatible, which matches the branch order
        // above.
        var diagnostic = !astralLoaded
            ? "Astral Mekanism is not loaded; Mekmi owns levels 1-" + targetMaximum
            : !compatible
                ? "Astral Mekanism is incompatible; Mekmi fallback owns levels 1-" + targetMaximum
                : "Astral Mekanism is compatible; Mekmi only supplies missing levels";

        return new AstralCompatibilityPlan(astralLoaded, compatible, existing, provide, diagnostic);
    }
}
