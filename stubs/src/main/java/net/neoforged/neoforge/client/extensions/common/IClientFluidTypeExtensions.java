// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.resources.ResourceLocation;

public interface IClientFluidTypeExtensions {
    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }
}
