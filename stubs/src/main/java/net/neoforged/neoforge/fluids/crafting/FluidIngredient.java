// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.fluids.crafting.FluidIngredient): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.fluids.crafting;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public final class FluidIngredient implements Predicate<FluidStack> {
    private final List<Fluid> fluids;
    private final TagKey<Fluid> tag;

    private FluidIngredient(List<Fluid> fluids, TagKey<Fluid> tag) {
        this.fluids = fluids;
        this.tag = tag;
    }

    public static FluidIngredient of(Fluid... fluids) {
        return new FluidIngredient(List.of(fluids), null);
    }

    @Override
    public boolean test(FluidStack stack) {
        return tag != null ? stack.is(tag) : fluids.contains(stack.getFluid());
    }

    /**
     * This stub always answers true, while in NeoForge each ingredient type decides, and some
     * answer false.
     */
    public boolean isSimple() {
        return true;
    }

    public FluidStack[] getStacks() {
        if (tag == null) {
            return fluids.stream().map(f -> new FluidStack(f, 1000)).toArray(FluidStack[]::new);
        }
        return net.minecraft.core.registries.BuiltInRegistries.FLUID.getTag(tag)
                .map(set -> set.stream().map(h -> new FluidStack(h.value(), 1000)).toArray(FluidStack[]::new))
                .orElse(new FluidStack[0]);
    }
}
