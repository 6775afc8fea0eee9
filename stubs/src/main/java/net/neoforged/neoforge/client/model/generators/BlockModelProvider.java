// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.generators.BlockModelProvider): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.model.generators;

import net.minecraft.resources.ResourceLocation;

public class BlockModelProvider {
    public ModelFile.ExistingModelFile getExistingFile(ResourceLocation location) {
        return new ModelFile.ExistingModelFile(location);
    }
}
