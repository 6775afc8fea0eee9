/*
 * A @BeforeAll method writes a startup TOML into a temporary game directory and runs this class's
 * main in a child JVM pointed at it. It captures everything the child prints. The tests then
 * compare the child's log text and its printed turbine capacity with the same values loaded in
 * this JVM, so the child must have finished before any test reads its output.
 */
package icu.kudikan.mekmi.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.config.MIServerConfig;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The STARTUP config read from <gameDir>/config/mekmi-startup.toml. This JVM loads the defaults (integration on,
 * no FE/EU override); a child JVM loads the mod again with integration off and an override of 7.
 */
class MekmiConfigTest {
    /**
     * Combined stdout and stderr of the child, set once before any test runs.
     */
    private static String child;

    /** Run in the child JVM: prints the compact turbine's FE capacity. */
    public static void main(String[] args) {
        // Written as KEY=value so the parent can pull the number out with a regex; the exit code 0
        // is what the parent asserts.
        System.out.println("TURBINE_FE_CAPACITY=" + turbineFeCapacity());
        System.exit(0);
    }

    /** The buffer holds 200 ticks of maximum output in FE, so it scales with the FE per EU the machine uses. */
    private static BigInteger turbineFeCapacity() {
        ServerLevel level = MekmiTestWorld.level();
        var item = MekmiSteamRegistry.item(CompactSteamMachineType.TURBINE, CompactSteamVariant.COMPACT).get();
        var turbine = (CompactSteamMachineBlockEntity) MekmiTestWorld.place(level, BlockPos.ZERO, item, MekmiTestWorld.player(level), Direction.NORTH);
        // The capacity is read only after one server tick has run on the placed turbine.
        MekmiTestWorld.tick(level, 1);
        return turbine.feEnergyState().capacityBig();
    }

    @BeforeAll
    static void runChild() throws Exception {
        Path gameDir = Files.createTempDirectory("mekmi-config");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/mekmi-startup.toml"),
                "[mekanism]\nenableMekanismIntegration = false\n[energy]\nforgeEnergyPerEuOverride = 7\n");
        // Starts the command with the java launcher of the running JDK.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        // Copies this JVM's -javaagent arguments so the child runs with the same agents.
        ManagementFactory.getRuntimeMXBean().getInputArguments().stream().filter(a -> a.startsWith("-javaagent:")).forEach(command::add);
        // The mekmi.gameDir property points the child at the temporary directory, and the same
        // classpath lets it load this test class as its main.
        command.addAll(List.of("-Dmekmi.gameDir=" + gameDir, "-cp", System.getProperty("java.class.path"), MekmiConfigTest.class.getName()));
        // Merging stderr into stdout puts the child's log lines into the captured text as well.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe; a non-zero
        // exit fails with that output as the message.
        child = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), child);
    }

    @Test
    void mekanismIntegrationRunsOnlyWhenEnabled() {
        // This JVM keeps the defaults, so its loader log must report integration enabled, and the
        // child's must report it disabled.
        assertTrue(MekmiTestWorld.loader().logLines().stream().anyMatch(l -> l.contains("Mekanism integration enabled")));
        assertTrue(child.contains("Mekanism integration is disabled by configuration"), child);
        assertFalse(child.contains("Mekanism integration enabled"), child);
    }

    @Test
    void steamFamilyUsesMiRatioUnlessOverridden() {
        BigInteger miRatio = turbineFeCapacity();
        // The DOTALL regex keeps only the digits after the marker; if the marker is missing, the
        // whole output is left and BigInteger throws NumberFormatException.
        BigInteger overridden = new BigInteger(child.replaceAll("(?s).*TURBINE_FE_CAPACITY=(\\d+).*", "$1"));
        int fePerEu = MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt();
        // The configured FE per EU must differ from 7, or the override check could not tell the
        // two apart.
        assertTrue(miRatio.signum() > 0 && fePerEu != 7);
        // Capacity is proportional to FE per EU, so miRatio / fePerEu = overridden / 7,
        // cross-multiplied to stay exact. With fePerEu 10 and miRatio 10,000, the child must
        // report 7,000.
        assertEquals(miRatio.multiply(BigInteger.valueOf(7)), overridden.multiply(BigInteger.valueOf(fePerEu)));
    }
}
