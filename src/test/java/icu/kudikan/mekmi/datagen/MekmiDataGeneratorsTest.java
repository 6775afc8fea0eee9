/*
 * Runs data generation once before all tests into a temporary src/generated/resources tree. The
 * run is set up with one hand-written model beside it and one model known through an extra
 * resource root. Each test then reads the written files through shared helpers: json parses a
 * file, files lists a directory's relative paths, first picks a value from an array's first
 * object, and keys collects top-level keys. The tests cover loot tables, recipes, compression
 * chains, item models and language files.
 */
package icu.kudikan.mekmi.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MIFluids;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.nuclear.NuclearFuelVariant;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.data.DataGenerator;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.material.Fluid;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** One data run as NeoForge's, through the mod's GatherDataEvent subscriber; each test reads what a provider wrote. */
class MekmiDataGeneratorsTest {
    /**
     * Root of the generated output; every helper path is relative to it.
     */
    private static Path out;
    /**
     * Kept so a test can check which providers the run registered.
     */
    private static DataGenerator generator;

    @BeforeAll
    static void runData() throws IOException {
        Path root = Files.createTempDirectory("mekmi-data");
        // The item model provider looks for hand-written models in src/main/resources beside src/generated/resources.
        Path handWritten = root.resolve("src/main/resources/assets/mekmi/models/item/compact_boiler_x2.json");
        Files.createDirectories(handWritten.getParent());
        Files.writeString(handWritten, "{}");
        // and asks the existing-file helper, which here knows a model from another resource root
        Path existing = root.resolve("existing");
        // Makes compact_boiler_x8 known through the extra root, so it too gets no generated model.
        Path known = existing.resolve("assets/mekmi/models/item/compact_boiler_x8.json");
        Files.createDirectories(known.getParent());
        Files.writeString(known, "{}");
        out = root.resolve("src/generated/resources");
        generator = MekmiTestWorld.loader().runData(out, existing);
    }

    /**
     * Wraps IOException as unchecked so the helper works inside lambdas; a file whose top level is
     * not an object throws IllegalStateException.
     */
    private static JsonObject json(String path) {
        try {
            return new JsonParser().parse(Files.readString(out.resolve(path))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Relative paths with forward slashes, sorted in a TreeSet, so equality checks and failure
     * messages are the same on every OS.
     */
    private static Set<String> files(String dir) throws IOException {
        try (Stream<Path> files = Files.walk(out.resolve(dir))) {
            return files.filter(Files::isRegularFile).map(f -> out.resolve(dir).relativize(f).toString().replace('\\', '/'))
                    .collect(Collectors.toCollection(TreeSet::new));
        }
    }

    private static String id(Fluid fluid) {
        return BuiltInRegistries.FLUID.getKey(fluid).toString();
    }

    private static String first(JsonObject recipe, String list, String key) {
        return recipe.getAsJsonArray(list).get(0).getAsJsonObject().get(key).getAsString();
    }

    private static Set<String> keys(JsonObject json) {
        return json.entrySet().stream().map(e -> e.getKey()).collect(Collectors.toSet());
    }

    @Test
    void blockLootDropsEachBlocksOwnItem() throws IOException {
        // Collects each mekmi block whose same-id item is a BlockItem of that very block; exactly
        // these must have a loot table file, and more than 300 are required.
        Set<String> blocksWithItems = new TreeSet<>();
        BuiltInRegistries.BLOCK.entrySet().forEach(e -> {
            ResourceLocation id = e.getKey().location();
            if (id.getNamespace().equals("mekmi") && BuiltInRegistries.ITEM.get(id) instanceof BlockItem item && item.getBlock() == e.getValue()) {
                blocksWithItems.add(id.getPath() + ".json");
            }
        });
        assertTrue(blocksWithItems.size() > 300, "blocks: " + blocksWithItems.size());
        assertEquals(blocksWithItems, files("data/mekmi/loot_table/blocks"));
        JsonObject table = json("data/mekmi/loot_table/blocks/ultimate_compact_boiler.json");
        assertEquals("minecraft:block", table.get("type").getAsString());
        JsonObject pool = table.getAsJsonArray("pools").get(0).getAsJsonObject();
        assertEquals(1.0, pool.get("rolls").getAsDouble());
        assertEquals("mekmi:ultimate_compact_boiler", first(pool, "entries", "name"));
    }

    @Test
    void recipeProviderWritesBoilersAndEveryFuelWithEveryCoolant() throws IOException {
        for (CompactSteamMachineType type : CompactSteamMachineType.values()) {
            String id = CompactSteamVariant.COMPACT.registryId(type);
            // Matches by file-name suffix anywhere under the recipe tree: boilers need their water
            // and heavy-water recipes, and other steam machine types need none.
            long written = files("data/modern_industrialization/recipe").stream()
                    .filter(f -> f.endsWith("/" + id + "_water.json") || f.endsWith("/" + id + "_heavy_water.json")).count();
            assertEquals(type.isBoiler() ? 2 : 0, written, id);
        }
        // 256 EU/t at 1 EU per mB: 63 ticks give 16128 mB of steam from 1008 mB of water; the fuel is only shown.
        JsonObject boiler = json("data/modern_industrialization/recipe/steam_boiler/steam_boiler/compact_boiler/compact_boiler_water.json");
        assertEquals(256, boiler.get("eu").getAsInt());
        assertEquals(63, boiler.get("duration").getAsInt());
        assertEquals("c:fuels", first(boiler, "item_inputs", "tag"));
        // A probability of 0 keeps the fuel tag in the recipe without consuming it.
        assertEquals(0.0, boiler.getAsJsonArray("item_inputs").get(0).getAsJsonObject().get("probability").getAsDouble());
        assertEquals(1008, boiler.getAsJsonArray("fluid_inputs").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(16128, boiler.getAsJsonArray("fluid_outputs").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(id(MIFluids.STEAM.asFluid()), first(boiler, "fluid_outputs", "fluid"));
        // High pressure: 2048 EU/t at 8 EU per mB is the same 256 mB/t, of high pressure heavy water steam.
        JsonObject highPressure = json("data/modern_industrialization/recipe/steam_boiler_high_pressure/steam_boiler/"
                + "compact_high_pressure_large_steam_boiler/compact_high_pressure_large_steam_boiler_heavy_water.json");
        assertEquals(2048, highPressure.get("eu").getAsInt());
        assertEquals(16128, highPressure.getAsJsonArray("fluid_outputs").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(id(MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid()), first(highPressure, "fluid_inputs", "fluid"));
        assertEquals(id(MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid()), first(highPressure, "fluid_outputs", "fluid"));

        String nuclear = "data/modern_industrialization/recipe/compact_nuclear_reactor/nuclear_reactor/";
        // Generation covers all() fuel variants, four coolant files each, while the JEI side uses
        // available().
        assertEquals(NuclearFuelVariant.all().size() * 4, files(nuclear).size());
        NuclearFuelVariant fuel = NuclearFuelVariant.all().getLast();
        JsonObject reactor = json(nuclear + fuel.recipePath() + "_heavy_water.json");
        assertEquals(id(MIFluids.HEAVY_WATER.asFluid()), first(reactor, "fluid_inputs", "fluid"));
        // The last fuel cooled by heavy water makes 16 mB of output, and its depleted item count
        // equals the fuel size.
        assertEquals(16, reactor.getAsJsonArray("fluid_outputs").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals(fuel.fuelId().toString(), first(reactor, "item_inputs", "item"));
        assertEquals(fuel.depletedId().toString(), first(reactor, "item_outputs", "item"));
        assertEquals(fuel.size(), reactor.getAsJsonArray("item_outputs").get(0).getAsJsonObject().get("amount").getAsInt());
        // One of the fuel's four files carries no coolant suffix in its name.
        assertTrue(files(nuclear).contains(fuel.recipePath() + ".json"));
    }

    @Test
    void compressionChainsForMachinesAndKitsWithExtrasConditions() throws IOException {
        // One chain step makes x1064960 in the universal factory from 2 of the x532480 item, at
        // 10,000,000 EU/t for 4,400 ticks, with no load condition.
        JsonObject first = json("data/mekmi/recipe/compact_boiler_x1064960.json");
        assertEquals("modern_industrialization:universal_factory", first.get("type").getAsString());
        assertEquals(10_000_000, first.get("eu").getAsInt());
        assertEquals(4400, first.get("duration").getAsInt());
        assertEquals("mekmi:compact_boiler_x532480", first(first, "item_inputs", "item"));
        assertEquals(2, first.getAsJsonArray("item_inputs").get(0).getAsJsonObject().get("amount").getAsInt());
        assertEquals("mekmi:compact_boiler_x1064960", first(first, "item_outputs", "item"));
        assertFalse(first.has("neoforge:conditions"));
        JsonObject second = json("data/mekmi/recipe/compact_boiler_x2129920.json");
        assertEquals("mekmi:compact_boiler_x1064960", first(second, "item_inputs", "item"));
        // The next step, x2129920, consumes the x1064960 item plus 16 polonium pellets; the
        // substring check depends on Gson's compact output and key order.
        assertTrue(second.toString().contains("\"item\":\"mekanism:pellet_polonium\",\"amount\":16"));
        // Machines of the extras tiers get no chain; kits of those grades get one, loaded only with Mekanism Extras.
        assertFalse(Files.exists(out.resolve("data/mekmi/recipe/absolute_compact_boiler_x1064960.json")));
        String kits = "data/compression_upgrade_kit/recipe/";
        // Eight kits with seven chain recipes each give 56 files.
        assertEquals(8 * 7, files(kits).size());
        // Kits of standard grades load unconditionally, while extras grades carry a mod_loaded
        // condition on mekanism_extras.
        assertFalse(json(kits + "ultimate_compression_factory_upgrade_kit_x68157440.json").has("neoforge:conditions"));
        JsonObject condition = json(kits + "absolute_compression_factory_upgrade_kit_x1064960.json")
                .getAsJsonArray("neoforge:conditions").get(0).getAsJsonObject();
        assertEquals("neoforge:mod_loaded", condition.get("type").getAsString());
        assertEquals("mekanism_extras", condition.get("modid").getAsString());

        // Every item a chain names is registered (no chain for the never-registered extreme reactors).
        for (String file : files("data/mekmi/recipe")) {
            JsonObject recipe = json("data/mekmi/recipe/" + file);
            for (String list : new String[] {"item_inputs", "item_outputs"}) {
                for (JsonElement e : recipe.getAsJsonArray(list)) {
                    String item = e.getAsJsonObject().get("item").getAsString();
                    assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(item)), file + ": " + item);
                }
            }
        }
        // Seven chain recipes for each machine id outside the four extras tiers, and no other
        // files.
        assertEquals(MekmiCompressionRecipeProvider.machineIds().stream()
                .filter(id -> !id.matches("(absolute|supreme|cosmic|infinite)_.*")).count() * 7, files("data/mekmi/recipe").size());
    }

    @Test
    void itemModelsForCompressedMachineItemsUnlessHandWritten() throws IOException {
        Set<String> models = files("assets/mekmi/models/item");
        // No model for the plain id; each non-X1 ratio gets a model whose parent is the base
        // block, except the two boiler models supplied by hand.
        for (String base : MekmiCompressionRecipeProvider.machineIds()) {
            assertFalse(models.contains(base + ".json"), base);
            for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                String name = base + "_" + ratio.suffix() + ".json";
                if (ratio != MekCompressionRatio.X1 && !name.equals("compact_boiler_x2.json") && !name.equals("compact_boiler_x8.json")) {
                    assertEquals("mekmi:block/" + base, json("assets/mekmi/models/item/" + name).get("parent").getAsString(), name);
                }
            }
        }
        assertFalse(models.contains("compact_boiler_x2.json"));
        assertFalse(models.contains("compact_boiler_x8.json"));
        // The total must be machine ids × (ratio count − 1) − 2; for example, 10 ids and 8 ratios
        // would give 68 files.
        assertEquals(MekmiCompressionRecipeProvider.machineIds().size() * (MekCompressionRatio.values().length - 1) - 2, models.size());
    }

    @Test
    void languagesAndTierBlockModels() throws IOException {
        JsonObject english = json("assets/mekmi/lang/en_us.json");
        JsonObject chinese = json("assets/mekmi/lang/zh_cn.json");
        // English has eight entries, and Chinese must provide exactly the same keys.
        assertEquals(8, english.entrySet().size());
        assertEquals(keys(english), keys(chinese));
        assertEquals("Basic Crusher", english.get("block.mekmi.basic_crusher").getAsString());
        assertEquals("\u57fa\u7840\u7c89\u788e\u673a", chinese.get("block.mekmi.basic_crusher").getAsString());
        // The model provider ran, but no <tier>_crusher-like block is registered, so it wrote no state or model.
        assertTrue(generator.getProviders().stream().anyMatch(p -> p instanceof MekmiModelProvider));
        try (Stream<Path> files = Files.walk(out)) {
            assertTrue(files.noneMatch(f -> f.toString().contains("blockstates")));
        }
        // Under assets/mekmi only lang and models directories were written.
        assertEquals(Set.of("lang", "models"), files("assets/mekmi").stream().map(f -> f.split("/")[0]).collect(Collectors.toSet()));
    }
}
