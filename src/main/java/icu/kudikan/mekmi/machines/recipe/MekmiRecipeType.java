/*
 * Recipe type keyed by this mod's id; all behaviour comes from MachineRecipeType.
 */
package icu.kudikan.mekmi.machines.recipe;

import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import net.minecraft.resources.ResourceLocation;

public final class MekmiRecipeType extends MachineRecipeType {
    public MekmiRecipeType(ResourceLocation id) {
        super(id);
    }
}
