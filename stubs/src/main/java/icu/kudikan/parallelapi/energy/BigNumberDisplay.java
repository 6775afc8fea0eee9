// Stand-in for Parallel API (icu.kudikan.parallelapi.energy.BigNumberDisplay): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi.energy;

import icu.kudikan.parallelapi.CompactNumberDisplay;

import sonar.fluxnetworks.api.energy.BigNumber;

/** Energy amounts as short labels. */
public final class BigNumberDisplay {
    private BigNumberDisplay() {
    }

    public static String compact(BigNumber value) {
        return CompactNumberDisplay.compact(value.value());
    }
}
