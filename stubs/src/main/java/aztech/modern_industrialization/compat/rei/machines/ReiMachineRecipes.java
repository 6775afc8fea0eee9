// Stand-in for Modern Industrialization (aztech.modern_industrialization.compat.rei.machines.ReiMachineRecipes): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.compat.rei.machines;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.blockentities.multiblocks.ElectricBlastFurnaceBlockEntity;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Rectangle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

/** What the recipe viewer shows for machines: categories, their workstations and click areas. */
public final class ReiMachineRecipes {
    public static final Map<ResourceLocation, MachineCategoryParams> categories = new LinkedHashMap<>();
    public static final Map<ResourceLocation, List<ResourceLocation>> machineToCategories = new HashMap<>();
    public static final Map<ResourceLocation, Rectangle> machineToClickArea = new HashMap<>();

    static {
        // MI's own machine categories, one per recipe type, plus one per blast furnace coil tier.
        for (MachineRecipeType type : MIMachineRecipeTypes.getRecipeTypes()) {
            registerMICategory(type.getId(), type, recipe -> true);
        }
        registerMICategory(MI.id("steam_blast_furnace"), MIMachineRecipeTypes.BLAST_FURNACE, recipe -> recipe.eu <= 4);
        for (ElectricBlastFurnaceBlockEntity.Tier tier : ElectricBlastFurnaceBlockEntity.tiers) {
            registerMICategory(MI.id("electric_blast_furnace_" + tier.coilBlockId().getPath()), MIMachineRecipeTypes.BLAST_FURNACE,
                    recipe -> recipe.eu <= tier.maxBaseEu());
        }
    }

    private ReiMachineRecipes() {
    }

    private static void registerMICategory(ResourceLocation id, MachineRecipeType type, Predicate<MachineRecipe> predicate) {
        // Every category made here has empty slot positions for item and fluid inputs and outputs,
        // and a fixed arrow progress bar. Modern Industrialization instead gives each machine's
        // category the slot layout of that machine's own screen.
        registerCategory(id, new MachineCategoryParams(id.getPath(), id, SlotPositions.empty(), SlotPositions.empty(),
                SlotPositions.empty(), SlotPositions.empty(), new ProgressBar.Params(77, 33, "arrow"), type, predicate, false,
                SteamMode.ELECTRIC_ONLY));
    }

    public static void registerCategory(ResourceLocation category, MachineCategoryParams params) {
        if (categories.put(category, params) != null) {
            throw new IllegalStateException("Duplicate machine category " + category);
        }
    }

    public static void registerWorkstation(ResourceLocation category, ResourceLocation item) {
        MachineCategoryParams params = categories.get(category);
        if (params == null) {
            throw new IllegalArgumentException("Unknown machine category " + category);
        }
        if (!params.workstations.contains(item)) {
            params.workstations.add(item);
        }
    }

    public static void registerRecipeCategoryForMachine(ResourceLocation machine, ResourceLocation category) {
        List<ResourceLocation> list = machineToCategories.computeIfAbsent(machine, k -> new ArrayList<>());
        if (!list.contains(category)) {
            list.add(category);
        }
    }

    public static void registerMachineClickArea(ResourceLocation machine, Rectangle area) {
        machineToClickArea.put(machine, area);
    }
}
