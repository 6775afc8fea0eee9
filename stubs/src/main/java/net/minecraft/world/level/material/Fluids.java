// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.material.Fluids): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.fluids.FluidType;

public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        private final FluidType type = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.air"));

        @Override
        public boolean isSource(FluidState state) {
            return false;
        }

        @Override
        public FluidType getFluidType() {
            return type;
        }
    });
    public static final FlowingFluid WATER = register("water", new FlowingFluid() {
        // Only a description id is set; NeoForge's water type also sets flags such as boating
        // support and source conversion.
        private final FluidType type = new FluidType(FluidType.Properties.create().descriptionId("block.minecraft.water"));

        @Override
        public FluidType getFluidType() {
            return type;
        }
    });

    private Fluids() {
    }

    private static <T extends Fluid> T register(String id, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(id), fluid);
    }
}
