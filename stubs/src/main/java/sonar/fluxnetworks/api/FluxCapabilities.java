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
    public static final BlockCapability<IBigNumberEnergyStorage, Direction> BIG_NUMBER_BLOCK =
            BlockCapability.createSided(id("big_number_energy"), IBigNumberEnergyStorage.class);

    private FluxCapabilities() {
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("fluxnetworks", path);
    }
}
