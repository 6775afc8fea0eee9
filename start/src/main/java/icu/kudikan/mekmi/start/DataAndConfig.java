package icu.kudikan.mekmi.start;

import aztech.modern_industrialization.config.MIServerConfig;
import icu.kudikan.mekmi.config.MekmiConfig;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.fml.loading.StandInLoader;

/** A data run as NeoForge's (the mod's GatherDataEvent providers) and the STARTUP config values taking effect. */
final class DataAndConfig {
    private DataAndConfig() {
    }

    static void run(StandInLoader loader, Path gameDir, ServerLevel level) throws IOException {
        Path output = gameDir.resolve("generated/resources");
        System.out.println("== data run into " + output);
        if (Files.exists(output)) {
            try (Stream<Path> old = Files.walk(output)) {
                for (Path p : old.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
        loader.runData(output);
        List<Path> files;
        try (Stream<Path> walk = Files.walk(output)) {
            files = walk.filter(Files::isRegularFile).map(output::relativize).sorted().toList();
        }
        files.stream().collect(Collectors.groupingBy(f -> f.subpath(0, Math.min(3, f.getNameCount() - 1)).toString(),
                TreeMap::new, Collectors.counting())).forEach((dir, n) -> System.out.println("  " + dir + ": " + n + " files"));
        for (String name : new String[] {"data/mekmi/loot_table/blocks/basic_compact_boiler.json",
                "data/compression_upgrade_kit/recipe/absolute_compression_factory_upgrade_kit_x1064960.json",
                "assets/mekmi/models/item/compact_boiler_x2.json", "assets/mekmi/lang/en_us.json"}) {
            System.out.println("  " + name + ": " + Files.readString(output.resolve(name)).replaceAll("\\s+", " "));
        }

        System.out.println("== startup config " + gameDir.resolve("config/mekmi-startup.toml"));
        System.out.println("enableMekanismIntegration = " + MekmiConfig.INSTANCE.enableMekanismIntegration.getAsBoolean() + " -> "
                + loader.logLines().stream().filter(l -> l.contains("Mekanism integration")).findFirst().orElse("(no log line)"));
        BlockPos pos = new BlockPos(8, 64, 0);
        StartWorld.place(level, pos, MekmiSteamRegistry.item(CompactSteamMachineType.TURBINE, CompactSteamVariant.COMPACT).get(),
                StartWorld.player(level), Direction.NORTH);
        level.getServer().tick();
        BigInteger buffer = ((CompactSteamMachineBlockEntity) level.getBlockEntity(pos)).feEnergyState().capacityBig();
        long euPerTick = CompactSteamVariant.COMPACT.baseOutputEu(CompactSteamMachineType.TURBINE);
        // The buffer holds 200 ticks of maximum output, in FE.
        System.out.println("forgeEnergyPerEuOverride = " + MekmiConfig.INSTANCE.forgeEnergyPerEuOverride.get()
                + " -> compact turbine buffer " + buffer + " FE = 200 ticks x " + euPerTick + " EU/t x "
                + buffer.divide(BigInteger.valueOf(200 * euPerTick)) + " FE/EU (MI's ratio: "
                + MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt() + ")");
    }
}
