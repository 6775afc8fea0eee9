// Stand-in for Minecraft 1.21.1 (net.minecraft.data.loot.LootTableProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data.loot;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

/** Runs loot sub providers and writes each table to data/<namespace>/loot_table/<path>.json. */
public class LootTableProvider implements DataProvider {
    private final PackOutput output;
    private final List<SubProviderEntry> subProviders;
    private final CompletableFuture<HolderLookup.Provider> registries;

    public LootTableProvider(PackOutput output, Set<ResourceKey<LootTable>> requiredTables,
            List<SubProviderEntry> subProviders, CompletableFuture<HolderLookup.Provider> registries) {
        // requiredTables is ignored. Minecraft's provider reports each required table that no sub
        // provider generated and then fails the run.
        this.output = output;
        this.subProviders = subProviders;
        this.registries = registries;
    }

    public record SubProviderEntry(Function<HolderLookup.Provider, LootTableSubProvider> provider, LootContextParamSet paramSet) {
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        HolderLookup.Provider lookup = registries.join();
        try {
            for (SubProviderEntry entry : subProviders) {
                List<Map.Entry<ResourceLocation, LootTable>> tables = new ArrayList<>();
                entry.provider().apply(lookup).generate((key, builder) -> tables.add(Map.entry(key.location(), builder.build())));
                for (var table : tables) {
                    JsonObject json = toJson(table.getValue(), entry.paramSet());
                    ResourceLocation id = table.getKey();
                    cache.writeIfNeeded(output.getOutputFolder(PackOutput.Target.DATA_PACK).resolve(id.getNamespace())
                            .resolve("loot_table").resolve(id.getPath() + ".json"),
                            new GsonBuilder().setPrettyPrinting().create().toJson(json).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
        return CompletableFuture.completedFuture(null);
    }

    private static JsonObject toJson(LootTable table, LootContextParamSet paramSet) {
        JsonObject json = new JsonObject();
        json.addProperty("type", paramSet.name().toString());
        JsonArray pools = new JsonArray();
        for (LootPool pool : table.pools()) {
            JsonObject p = new JsonObject();
            p.addProperty("rolls", pool.rolls().getFloat());
            JsonArray entries = new JsonArray();
            for (LootPoolEntryContainer container : pool.entries()) {
                JsonObject e = new JsonObject();
                // Only item entries get a type and a name here, and any other entry kind becomes
                // an empty object. Pool conditions, functions and bonus rolls are also left out,
                // whereas Minecraft serializes the whole table through its codec.
                if (container instanceof LootItem item) {
                    e.addProperty("type", "minecraft:item");
                    e.addProperty("name", BuiltInRegistries.ITEM.getKey(item.item()).toString());
                }
                entries.add(e);
            }
            p.add("entries", entries);
            pools.add(p);
        }
        json.add("pools", pools);
        return json;
    }
}
