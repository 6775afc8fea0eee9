/*
 * Hooks into the data run and registers every generator with the run's shared pack output. Loot
 * and recipe providers are tied to the server flag, and model and language providers to the client
 * flag. The registry lookup future goes to the providers that need registries, and the
 * existing-file helper goes to the model providers.
 */
package icu.kudikan.mekmi.datagen;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Adds the data providers to a data run (loot, recipes, compression recipes, item models, block models, en_us and zh_cn lang). GatherDataEvent is posted on the mod event bus.
 */
@EventBusSubscriber(modid = "mekmi", bus = EventBusSubscriber.Bus.MOD)
public final class MekmiDataGenerators {
    private MekmiDataGenerators() {
    }

    @SubscribeEvent
    public static void gatherData(GatherDataEvent event) {
        DataGenerator generator = event.getGenerator();
        PackOutput output = generator.getPackOutput();
        ExistingFileHelper fileHelper = event.getExistingFileHelper();
        // The lookup completes asynchronously, so it is passed on as a future rather than resolved
        // here.
        CompletableFuture<HolderLookup.Provider> lookup = event.getLookupProvider();
        // Set.of() names no loot tables that must exist. The single sub-provider builds block
        // drops from MekmiBlockLoot under the block loot context.
        generator.addProvider(event.includeServer(), new LootTableProvider(output, Set.of(),
            List.of(new LootTableProvider.SubProviderEntry(MekmiBlockLoot::new, LootContextParamSets.BLOCK)), lookup));
        generator.addProvider(event.includeServer(), new MekmiRecipeProvider(output, lookup));
        generator.addProvider(event.includeServer(), new MekmiCompressionRecipeProvider(output, lookup));
        // Providers are added only when the event's client flag is set, so a server-only run skips
        // models and lang files.
        generator.addProvider(event.includeClient(), new MekmiItemModelProvider(output, fileHelper));
        generator.addProvider(event.includeClient(), new MekmiModelProvider(output, fileHelper));
        generator.addProvider(event.includeClient(), new MekmiLanguageProvider(output));
        // A second language provider instance writes the zh_cn file alongside the default one.
        generator.addProvider(event.includeClient(), new MekmiLanguageProvider(output, "zh_cn"));
    }
}
