// Stand-in for Modern Industrialization (aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage.TransferVariant;

import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/** A fluid, amount-free. */
public final class FluidVariant implements TransferVariant<Fluid> {
    private static final FluidVariant BLANK = new FluidVariant(null);

    /**
     * Only the fluid is kept, with no data components, unlike the library's variant, so equality,
     * hashing and saved data here depend on the fluid alone.
     */
    private final Fluid fluid;

    private FluidVariant(Fluid fluid) {
        this.fluid = fluid;
    }

    public static FluidVariant blank() {
        return BLANK;
    }

    public static FluidVariant of(Fluid fluid) {
        return fluid == null || fluid == Fluids.EMPTY ? BLANK : new FluidVariant(fluid);
    }

    public static FluidVariant fromNbt(CompoundTag tag) {
        if (tag == null || !tag.contains("fluid")) {
            return BLANK;
        }
        return of(BuiltInRegistries.FLUID.get(ResourceLocation.parse(tag.getString("fluid"))));
    }

    @Override
    public boolean isBlank() {
        return fluid == null;
    }

    @Override
    public Fluid getObject() {
        return getFluid();
    }

    public Fluid getFluid() {
        return fluid == null ? Fluids.EMPTY : fluid;
    }

    public FluidStack toStack(int amount) {
        return isBlank() ? FluidStack.EMPTY : new FluidStack(fluid, amount);
    }

    @Override
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        if (!isBlank()) {
            tag.putString("fluid", BuiltInRegistries.FLUID.getKey(fluid).toString());
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FluidVariant other && Objects.equals(fluid, other.fluid);
    }

    @Override
    public int hashCode() {
        return fluid == null ? 0 : fluid.hashCode();
    }

    @Override
    public String toString() {
        return "FluidVariant{" + (isBlank() ? "blank" : BuiltInRegistries.FLUID.getKey(fluid)) + "}";
    }
}
