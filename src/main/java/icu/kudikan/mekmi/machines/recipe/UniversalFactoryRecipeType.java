/*
 * Defines a recipe type whose recipe list is the union of its own recipes and those of 23 Modern
 * Industrialization machine types, so one machine can run any of them. fillRecipeList assembles
 * the list, adding this type's recipes first and then each source in list order. Entries are
 * deduplicated by recipe id, so the first holder with a given id wins. nonGeneratorTypes() exposes
 * the same source list to other code.
 */
package icu.kudikan.mekmi.machines.recipe;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.machines.recipe.ProxyableMachineRecipeType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public final class UniversalFactoryRecipeType extends ProxyableMachineRecipeType {
    /**
     * Order matters: when two sources hold a recipe with the same id, the earlier source's recipe
     * is kept.
     */
    private static final List<MachineRecipeType> NON_GENERATOR_TYPES = List.of(
            MIMachineRecipeTypes.ASSEMBLER,
            MIMachineRecipeTypes.CENTRIFUGE,
            MIMachineRecipeTypes.CHEMICAL_REACTOR,
            MIMachineRecipeTypes.COMPRESSOR,
            MIMachineRecipeTypes.CUTTING_MACHINE,
            MIMachineRecipeTypes.DISTILLERY,
            MIMachineRecipeTypes.ELECTROLYZER,
            MIMachineRecipeTypes.FURNACE,
            MIMachineRecipeTypes.MACERATOR,
            MIMachineRecipeTypes.MIXER,
            MIMachineRecipeTypes.PACKER,
            MIMachineRecipeTypes.POLARIZER,
            MIMachineRecipeTypes.UNPACKER,
            MIMachineRecipeTypes.WIREMILL,
            MIMachineRecipeTypes.BLAST_FURNACE,
            MIMachineRecipeTypes.COKE_OVEN,
            MIMachineRecipeTypes.DISTILLATION_TOWER,
            MIMachineRecipeTypes.HEAT_EXCHANGER,
            MIMachineRecipeTypes.IMPLOSION_COMPRESSOR,
            MIMachineRecipeTypes.OIL_DRILLING_RIG,
            MIMachineRecipeTypes.PRESSURIZER,
            MIMachineRecipeTypes.QUARRY,
            MIMachineRecipeTypes.VACUUM_FREEZER);

    public UniversalFactoryRecipeType(ResourceLocation id) {
        super(id);
        // All four slot kinds are enabled because borrowed recipes may use any of them.
        withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
    }

    @Override
    protected void fillRecipeList(Level level, List<RecipeHolder<MachineRecipe>> target) {
        // A false return from add() marks a duplicate id, which is skipped, so a recipe of this
        // type named x hides any source recipe also named x.
        Set<ResourceLocation> ids = new HashSet<>();
        for (RecipeHolder<MachineRecipe> holder : level.getRecipeManager().getAllRecipesFor(this)) {
            if (ids.add(holder.id())) {
                target.add(holder);
            }
        }
        for (MachineRecipeType source : NON_GENERATOR_TYPES) {
            // A server level uses the source's recipe cache; any other level, such as a client's,
            // reads recipes uncached.
            Collection<RecipeHolder<MachineRecipe>> recipes = level instanceof ServerLevel server
                    ? source.getRecipesWithCache(server)
                    : source.getRecipesWithoutCache(level);
            for (RecipeHolder<MachineRecipe> holder : recipes) {
                if (ids.add(holder.id())) {
                    target.add(holder);
                }
            }
        }
    }

    /**
     * Returns the shared unmodifiable list built by List.of, not a copy.
     */
    public static List<MachineRecipeType> nonGeneratorTypes() {
        return NON_GENERATOR_TYPES;
    }
}
