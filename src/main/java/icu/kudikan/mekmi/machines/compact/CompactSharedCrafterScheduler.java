/*
 * Ticks a list of crafters in order and reports whether any of them did work. After one idle
 * crafter fails to start a recipe, further idle crafters are skipped for the rest of the tick,
 * while crafters that already hold a recipe keep ticking.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.components.CrafterComponent;

import java.util.List;
import java.util.function.Predicate;

public final class CompactSharedCrafterScheduler {
    private CompactSharedCrafterScheduler() {
    }

    public static boolean tick(List<CrafterComponent> crafters) {
        return tick(crafters, CrafterComponent::hasActiveRecipe, CrafterComponent::tickRecipe);
    }

    /**
     * The generic form takes both checks as predicates, so it can run on any element type.
     */
    static <T> boolean tick(List<T> crafters, Predicate<T> hasActiveRecipe, Predicate<T> tickRecipe) {
        boolean anyActive = false;
        boolean idleLookupFailed = false;

        for (T crafter : crafters) {
            // Once one idle crafter found no recipe, the remaining idle crafters are skipped this tick.
            if (idleLookupFailed && !hasActiveRecipe.test(crafter)) {
                continue;
            }

            boolean worked = tickRecipe.test(crafter);
            anyActive |= worked;
            // A crafter that did no work and still holds no recipe found nothing to run. For
            // example, with [idle and failing, active, idle], the third crafter is skipped.
            if (!worked && !hasActiveRecipe.test(crafter)) {
                idleLookupFailed = true;
            }
        }

        // True if any crafter that was ticked reported work.
        return anyActive;
    }
}
