/*
 * Tests that loading the mod binds its registries and runs its setup. The first test loads through
 * MekmiTestWorld, then lists the compiled init package directory. It reflects over each class's
 * static DeferredRegister fields and resolves every holder, then checks the log line, config,
 * capability providers, payloads, JEI categories and the infinite packer block. The second test
 * counts mekmi blocks in this JVM. It then starts a child JVM whose Child.main loads with no
 * optional mods. The child prints the infinite check and then its own block count, and that count
 * must come out lower.
 */
package icu.kudikan.mekmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.kudikan.mekmi.config.MekmiConfig;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import org.junit.jupiter.api.Test;

/** The mod loaded as the start loads it: every holder bound, the constructor's listeners run, optional tiers only with their mod. */
class MekmiLoadTest {
    /**
     * Present when mekanism_extras is loaded and absent without it, so its presence separates the
     * two setups.
     */
    private static final ResourceLocation INFINITE_PACKER = ResourceLocation.fromNamespaceAndPath("mekmi", "infinite_compact_packer");

    @Test
    void everyRegistryBindsAndTheConstructorsListenersRan() throws Exception {
        // Loading comes first: the init classes read the mod list when their statics initialise,
        // and the holders resolve only once the loader has registered them.
        StandInLoader loader = MekmiTestWorld.loader();
        // Resolves the init package as a directory under the class path root. The listing below
        // therefore needs the classes to be laid out in a directory, not packed in a jar.
        Path init = Path.of(Mekmi.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolve("icu/kudikan/mekmi/init");
        int registers = 0;
        try (Stream<Path> files = Files.list(init)) {
            // Names containing $ are nested or anonymous classes, so only top-level init classes
            // are scanned.
            for (Path file : files.filter(f -> !f.getFileName().toString().contains("$")).toList()) {
                // Turns a file name such as Foo.class into icu.kudikan.mekmi.init.Foo.
                // Class.forName also runs that class's static initialiser.
                String name = "icu.kudikan.mekmi.init." + file.getFileName().toString().replace(".class", "");
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && DeferredRegister.class.isAssignableFrom(field.getType())) {
                        // Needed for private fields; field.get(null) works because only static
                        // fields reach this point.
                        field.setAccessible(true);
                        registers++;
                        for (DeferredHolder<?, ?> holder : ((DeferredRegister<?>) field.get(null)).getEntries()) {
                            // The holder's id is the failure message, so a failing assertion names
                            // the entry that did not bind.
                            assertNotNull(holder.get(), holder.getId().toString());
                        }
                    }
                }
            }
        }
        // A lower bound rather than an exact count: adding registers keeps the test passing, while
        // a scan that finds almost none still fails.
        assertTrue(registers >= 40, "DeferredRegisters found: " + registers);
        // Matched with endsWith, so any prefix before the message is accepted.
        assertTrue(loader.logLines().stream().anyMatch(l -> l.endsWith("Mekmi loaded successfully")));
        assertTrue(MekmiConfig.SPEC.isLoaded());
        assertTrue(loader.capabilityProviderCount() > 0);
        assertTrue(loader.payloadCount() > 0);
        assertFalse(loader.jei().categories().isEmpty());
        assertTrue(BuiltInRegistries.BLOCK.containsKey(INFINITE_PACKER));
    }

    /** Without mekanism_extras (a second JVM: registries are global) there is no INFINITE tier; the absent config file is written. */
    @Test
    void withoutMekanismExtrasTheTopTiersAreAbsent() throws Exception {
        MekmiTestWorld.loader();
        // Counted after loading with mekanism_extras; the child's count without it must be
        // smaller.
        long withExtras = BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("mekmi")).count();
        // The child gets its own empty game directory, where the absent config file gets written.
        Path gameDir = Files.createTempDirectory("mekmi-child");
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Java agents given to this JVM are copied, so the child runs with the same
        // instrumentation.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent")).forEach(command::add);
        // The child runs Child.main on the same class path, with the game directory as its only
        // argument.
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Child.class.getName(), gameDir.toString()));
        // Merges stderr into stdout, so the assertion messages carry everything the child printed.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all output before waitFor stops the child from blocking on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        List<String> lines = out.lines().toList();
        // The count is the child's last printed line; any earlier output is ignored when parsing.
        long without = Long.parseLong(lines.get(lines.size() - 1));
        assertTrue(without < withExtras, out);
        assertTrue(out.contains("infinite: false"), out);
    }

    /**
     * Runs only in the child JVM. It prints the infinite check first and the count last, the order
     * the parent parses.
     */
    public static final class Child {
        public static void main(String[] args) {
            // An empty set of optional mods, where MekmiTestWorld's loader passes mekanism_extras.
            StandInLoader.load(Dist.CLIENT, Set.of(), Path.of(args[0]));
            System.out.println("infinite: " + BuiltInRegistries.BLOCK.containsKey(INFINITE_PACKER));
            System.out.println(BuiltInRegistries.BLOCK.keySet().stream().filter(id -> id.getNamespace().equals("mekmi")).count());
        }
    }
}
