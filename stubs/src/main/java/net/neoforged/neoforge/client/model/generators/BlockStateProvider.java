// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.generators.BlockStateProvider): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.model.generators;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

public abstract class BlockStateProvider implements DataProvider {
    private final PackOutput output;
    private final String modid;
    protected final ExistingFileHelper existingFileHelper;
    private final BlockModelProvider blockModels = new BlockModelProvider();
    /** Each block's single model, and whether its item model uses it too. */
    protected final Map<Block, ModelFile> blockStates = new LinkedHashMap<>();
    protected final Map<Block, ModelFile> itemModels = new LinkedHashMap<>();

    public BlockStateProvider(PackOutput output, String modid, ExistingFileHelper existingFileHelper) {
        this.output = output;
        this.modid = modid;
        this.existingFileHelper = existingFileHelper;
    }

    protected abstract void registerStatesAndModels();

    /**
     * The provider returned here builds an ExistingModelFile without checking that the model
     * exists, unlike NeoForge, where getExistingFile throws when the existing-file helper is
     * enabled and the file is missing.
     */
    public BlockModelProvider models() {
        return blockModels;
    }

    public void simpleBlock(Block block, ModelFile model) {
        blockStates.put(block, model);
    }

    public void simpleBlockItem(Block block, ModelFile model) {
        itemModels.put(block, model);
    }

    public void simpleBlockWithItem(Block block, ModelFile model) {
        simpleBlock(block, model);
        simpleBlockItem(block, model);
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        blockStates.clear();
        itemModels.clear();
        registerStatesAndModels();
        try {
            for (Map.Entry<Block, ModelFile> e : blockStates.entrySet()) {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(e.getKey());
                String json = "{\n  \"variants\": {\n    \"\": {\n      \"model\": \"" + e.getValue().getLocation() + "\"\n    }\n  }\n}\n";
                cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(id.getNamespace())
                        .resolve("blockstates").resolve(id.getPath() + ".json"), json.getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<Block, ModelFile> e : itemModels.entrySet()) {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(e.getKey());
                String json = "{\n  \"parent\": \"" + e.getValue().getLocation() + "\"\n}\n";
                cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.RESOURCE_PACK).resolve(id.getNamespace())
                        .resolve("models/item").resolve(id.getPath() + ".json"), json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }
}
