// Stand-in for Modern Industrialization (aztech.modern_industrialization.datagen.model.BaseModelProvider): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.datagen.model;

import aztech.modern_industrialization.MI;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.generators.BlockStateProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/** Block state provider with MI's helpers. */
public abstract class BaseModelProvider extends BlockStateProvider {
    public BaseModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, MI.ID, existingFileHelper);
    }

    /** Uses the block's existing model for its state and its item. */
    public void existingModelWithItem(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        var model = models().getExistingFile(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath()));
        simpleBlockWithItem(block, model);
    }
}
