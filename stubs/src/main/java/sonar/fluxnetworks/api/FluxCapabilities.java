// Stand-in for Flux Networks (sonar.fluxnetworks.api.FluxCapabilities): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.capabilities.BlockCapability;

import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

public final class FluxCapabilities {
    public static final BlockCapability<IFNEnergyStorage, Direction> BLOCK =
            BlockCapability.createSided(id("fn_energy"), IFNEnergyStorage.class);
    /** Typed loosely, as mekmi reads it: the providers hand out IBigNumberEnergyStorage handlers. */
    public static final BlockCapability<Object, Direction> BIG_NUMBER_BLOCK =
            loose(BlockCapability.createSided(id("big_number_energy"), IBigNumberEnergyStorage.class));

    private FluxCapabilities() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fluxnetworks", path);
    }

    @SuppressWarnings("unchecked")
    private static BlockCapability<Object, Direction> loose(BlockCapability<?, Direction> capability) {
        return (BlockCapability<Object, Direction>) capability;
    }
}
