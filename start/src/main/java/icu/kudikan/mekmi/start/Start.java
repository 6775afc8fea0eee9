package icu.kudikan.mekmi.start;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;

/**
 * The start: loads the mod as NeoForge does (StandInLoader), prints what it registered, then runs a compact machine
 * in a small world. Settings: -Dmekmi.optionalMods=a,b (optional mods present), -Dmekmi.gameDir=dir (its config/ is read).
 */
public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        Set<String> optional = Arrays.stream(System.getProperty("mekmi.optionalMods", "").split(","))
                .map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
        Path gameDir = Path.of(System.getProperty("mekmi.gameDir", "run"));
        StandInLoader loader = StandInLoader.load(Dist.CLIENT, optional, gameDir);
        System.out.println("== loaded mekmi with optional mods " + optional + ", game dir " + gameDir);
        RegistrationSummary.print(loader);
        MachineRun.run(StartWorld.level());
    }
}
