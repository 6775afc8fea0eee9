/*
 * Writes an item model for every compressed ratio of each machine id from
 * MekmiCompressionRecipeProvider.machineIds. Each model is parented on the base machine's block
 * model. A model is skipped when one already exists, either as a resource known to the
 * existing-file helper or as a JSON file in the source item-model folder.
 */
package icu.kudikan.mekmi.datagen;

import icu.kudikan.mekmi.compression.MekCompressionRatio;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.generators.ItemModelProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public final class MekmiItemModelProvider extends ItemModelProvider {
    private final Path sourceItemModels;

    public MekmiItemModelProvider(PackOutput output, ExistingFileHelper existingFileHelper) {
        super(output, "mekmi", existingFileHelper);
        // Goes up two directories from the generated output folder and then into main/resources.
        // For example, an output folder of <root>/src/generated/resources resolves to
        // <root>/src/main/resources/assets/mekmi/models/item.
        this.sourceItemModels = output.getOutputFolder()
            .getParent()
            .getParent()
            .resolve("main/resources/assets/mekmi/models/item");
    }

    @Override
    protected void registerModels() {
        for (String baseId : MekmiCompressionRecipeProvider.machineIds()) {
            registerGeneratedMachineFamily(baseId);
        }
    }

    private void registerGeneratedMachineFamily(String baseId) {
        for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
            // X1 is skipped, so the base item id itself never gets a generated model from this
            // loop.
            if (ratio == MekCompressionRatio.X1) {
                continue;
            }
            String itemId = baseId + "_" + ratio.suffix();
            ResourceLocation itemModel = ResourceLocation.fromNamespaceAndPath("mekmi", "item/" + itemId);
            if (!hasExistingModel(itemId, itemModel)) {
                // The model for <baseId>_<suffix> inherits the block model mekmi:block/<baseId>
                // without any overrides.
                withExistingParent(itemId, blockModel(baseId));
            }
        }
    }

    private boolean hasExistingModel(String itemId, ResourceLocation itemModel) {
        // The helper is consulted only when it is enabled; the on-disk check runs in either case,
        // so hand-written JSON always wins over a generated model.
        return existingFileHelper.isEnabled() && existingFileHelper.exists(itemModel, MODEL)
            || Files.isRegularFile(sourceItemModels.resolve(itemId + ".json"));
    }

    private static ResourceLocation blockModel(String baseId) {
        return ResourceLocation.fromNamespaceAndPath("mekmi", "block/" + baseId);
    }
}
