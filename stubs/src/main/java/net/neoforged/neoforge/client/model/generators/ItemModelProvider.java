// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.generators.ItemModelProvider): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.model.generators;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class ItemModelProvider implements DataProvider {
    public static final ExistingFileHelper.ResourceType MODEL =
            new ExistingFileHelper.ResourceType(ExistingFileHelper.PackType.CLIENT_RESOURCES, ".json", "models");
    protected final PackOutput output;
    protected final String modid;
    protected final ExistingFileHelper existingFileHelper;
    protected final Map<ResourceLocation, ItemModelBuilder> generatedModels = new LinkedHashMap<>();

    protected ItemModelProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerModels();

    public ItemModelBuilder getBuilder(String path) {
        ResourceLocation location = path.contains(":") ? ResourceLocation.parse(path) : ResourceLocation.fromNamespaceAndPath(modid, path);
        ResourceLocation modelId = location.getPath().contains("/") ? location : location.withPrefix("item/");
        // Generated models are not recorded with the existing-file helper here, unlike NeoForge,
        // so later existence checks never see them.
        return generatedModels.computeIfAbsent(modelId, ItemModelBuilder::new);
    }

    public ItemModelBuilder withExistingParent(String name, ResourceLocation parent) {
        // The parent is used as given, while NeoForge looks it up as an existing file and throws
        // when an enabled helper cannot find it.
        return getBuilder(name).parent(parent);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        generatedModels.clear();
        registerModels();
        try {
            for (ItemModelBuilder model : generatedModels.values()) {
                ResourceLocation id = model.getLocation();
                cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(id.getNamespace())
                        .resolve("models").resolve(id.getPath() + ".json"), model.toJson().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }
}
