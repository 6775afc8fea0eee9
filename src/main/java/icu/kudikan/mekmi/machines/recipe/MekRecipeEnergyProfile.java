/*
 * Holds a recipe's energy rate, duration and total, checked so that the total equals rate times
 * duration. from() derives the profile from a machine recipe, e.g. 32 per tick for 200 ticks gives
 * 6400.
 */
package icu.kudikan.mekmi.machines.recipe;

import aztech.modern_industrialization.machines.recipe.MachineRecipe;

public record MekRecipeEnergyProfile(long fePerTick, long duration, long totalFe) {
    public MekRecipeEnergyProfile {
        if (fePerTick <= 0 || duration <= 0 || totalFe != Math.multiplyExact(fePerTick, duration)) {
            throw new IllegalArgumentException("Invalid Mekmi recipe energy profile");
        }
    }

    public static MekRecipeEnergyProfile from(MachineRecipe recipe) {
        return new MekRecipeEnergyProfile(recipe.eu, recipe.duration, Math.multiplyExact((long) recipe.eu, recipe.duration));
    }
}
