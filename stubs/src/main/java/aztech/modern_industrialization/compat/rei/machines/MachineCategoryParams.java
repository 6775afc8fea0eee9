// Stand-in for Modern Industrialization (aztech.modern_industrialization.compat.rei.machines.MachineCategoryParams): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.compat.rei.machines;

import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** A recipe viewer category for machine recipes: layout, recipe type and which recipes it shows. */
public class MachineCategoryParams {
    public final String englishName;
    public final ResourceLocation category;
    public final SlotPositions itemInputs;
    public final SlotPositions itemOutputs;
    public final SlotPositions fluidInputs;
    public final SlotPositions fluidOutputs;
    public final ProgressBar.Params progressBarParams;
    public final MachineRecipeType recipeType;
    public final Predicate<MachineRecipe> recipePredicate;
    public final boolean isMultiblock;
    public final SteamMode steamMode;
    public final List<ResourceLocation> workstations = new ArrayList<>();

    public MachineCategoryParams(String englishName, ResourceLocation category, SlotPositions itemInputs, SlotPositions itemOutputs,
            SlotPositions fluidInputs, SlotPositions fluidOutputs, ProgressBar.Params progressBarParams,
            MachineRecipeType recipeType, Predicate<MachineRecipe> recipePredicate, boolean isMultiblock, SteamMode steamMode) {
        this.englishName = englishName;
        this.category = category;
        this.itemInputs = itemInputs;
        this.itemOutputs = itemOutputs;
        this.fluidInputs = fluidInputs;
        this.fluidOutputs = fluidOutputs;
        this.progressBarParams = progressBarParams;
        this.recipeType = recipeType;
        this.recipePredicate = recipePredicate;
        this.isMultiblock = isMultiblock;
        this.steamMode = steamMode;
    }
}
