/*
 * Static helpers for chemical recipes: matching compares only the chemical, never amounts, and
 * both output calls insert as manual automation.
 */
package icu.kudikan.mekmi.integration.mekanism;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.chemical.ChemicalStack;
import mekanism.api.chemical.IChemicalTank;

public final class MekChemicalRecipeBridge {
    private MekChemicalRecipeBridge() {
    }

    public static boolean matches(ChemicalStack expected, ChemicalStack actual) {
        return !expected.isEmpty() && !actual.isEmpty() && expected.getChemical() == actual.getChemical();
    }

    /**
     * True only when a simulated insert leaves no remainder, so the whole stack fits; an empty
     * stack always gives false.
     */
    public static boolean canReceive(IChemicalTank output, ChemicalStack stack) {
        return !stack.isEmpty()
            && output.insert(stack, Action.SIMULATE, AutomationType.MANUAL).isEmpty();
    }

    public static ChemicalStack receive(IChemicalTank output, ChemicalStack stack) {
        return output.insert(stack, Action.EXECUTE, AutomationType.MANUAL);
    }
}
