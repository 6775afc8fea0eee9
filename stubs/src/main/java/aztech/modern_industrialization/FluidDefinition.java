// Stand-in for Modern Industrialization (aztech.modern_industrialization.FluidDefinition): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import aztech.modern_industrialization.fluid.MIFluid;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

import net.minecraft.world.level.material.Fluid;

public final class FluidDefinition {
    private final ResourceLocation id;
    private final DeferredHolder<Fluid, MIFluid> fluid;

    FluidDefinition(ResourceLocation id, DeferredHolder<Fluid, MIFluid> fluid) {
        this.id = id;
        this.fluid = fluid;
    }

    public MIFluid asFluid() {
        return fluid.get();
    }

    public FluidVariant variant() {
        return FluidVariant.of(asFluid());
    }
}
