/*
 * Gates chemical transfers by automation type: with input set, any insertion but only manual
 * extraction is allowed; without it, the reverse.
 */
package icu.kudikan.mekmi.integration.mekanism;

import mekanism.api.AutomationType;

public record MekChemicalAutomationPolicy(boolean input) {
    public boolean allowsInsert(AutomationType automationType) {
        return this.input || automationType == AutomationType.MANUAL;
    }

    public boolean allowsExtract(AutomationType automationType) {
        return !this.input || automationType == AutomationType.MANUAL;
    }
}
