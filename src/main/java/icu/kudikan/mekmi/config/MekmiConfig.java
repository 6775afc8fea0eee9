/*
 * Builds the mod's NeoForge config spec: toggles for each machine tier, Mekanism integration
 * switches, an energy-conversion override and parallel-hatch settings. The static block creates
 * one MeksfConfigBuilder and passes it to the private constructor. The constructor defines every
 * entry on it in order, and only then is SPEC built from it. Each entry follows the same chain:
 * start opens a section with its comment lines, gameRestart marks the value as needing a restart,
 * and define or defineInRange creates the value and closes the section.
 */
package icu.kudikan.mekmi.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class MekmiConfig {
    /**
     * The single shared instance whose fields other code reads. It is created in the static block
     * before SPEC, so all of its values are defined on the same builder that SPEC is built from.
     */
    public static final MekmiConfig INSTANCE;
    public static final ModConfigSpec SPEC;

    public final ModConfigSpec.BooleanValue enableBasicMachines;
    public final ModConfigSpec.BooleanValue enableAdvancedMachines;
    public final ModConfigSpec.BooleanValue enableEliteMachines;
    public final ModConfigSpec.BooleanValue enableUltimateMachines;
    public final ModConfigSpec.BooleanValue enableMekanismIntegration;
    public final ModConfigSpec.BooleanValue enableMekanismExtrasCompatibility;
    public final ModConfigSpec.BooleanValue enableChemicalMachines;
    public final ModConfigSpec.IntValue forgeEnergyPerEuOverride;
    public final ModConfigSpec.BooleanValue enableMultiSlotFluidHatches;
    public final ModConfigSpec.BooleanValue enableParallelHatches;
    public final ModConfigSpec.IntValue maxParallelCount;

    static {
        MeksfConfigBuilder builder = new MeksfConfigBuilder();
        INSTANCE = new MekmiConfig(builder);
        // build runs only after the constructor has defined all eleven values, so the spec holds
        // every one of them; building before the constructor ran would give a spec without these
        // entries.
        SPEC = builder.build();
    }

    private MekmiConfig(MeksfConfigBuilder builder) {
        // start pushes a section named by its first argument, and define places the key inside it,
        // so this value ends up at enableBasicMachines.enableBasicMachines with a default of true.
        this.enableBasicMachines = builder
            .start("enableBasicMachines",
                "Enable Basic Tier Machines",
                "Whether to register Basic tier (LV cable) MEK machines for MI.")
            .gameRestart()
            .define("enableBasicMachines", true);

        this.enableAdvancedMachines = builder
            .start("enableAdvancedMachines",
                "Enable Advanced Tier Machines",
                "Whether to register Advanced tier (MV cable) MEK machines for MI.")
            .gameRestart()
            .define("enableAdvancedMachines", true);

        this.enableEliteMachines = builder
            .start("enableEliteMachines",
                "Enable Elite Tier Machines",
                "Whether to register Elite tier (HV cable) MEK machines for MI.")
            .gameRestart()
            .define("enableEliteMachines", true);

        this.enableUltimateMachines = builder
            .start("enableUltimateMachines",
                "Enable Ultimate Tier Machines",
                "Whether to register Ultimate tier (EV cable) MEK machines for MI.")
            .gameRestart()
            .define("enableUltimateMachines", true);

        // This entry and the next two all open a section named mekanism, so their keys sit side by
        // side as mekanism.enableMekanismIntegration, mekanism.enableMekanismExtrasCompatibility
        // and mekanism.enableChemicalMachines.
        this.enableMekanismIntegration = builder
            .start("mekanism",
                "Mekanism Integration",
                "Settings for Mekanism chemical capabilities and machine integration.")
            .gameRestart()
            .define("enableMekanismIntegration", true);

        // The default is false, unlike every other toggle here, so the extras hooks stay off until
        // a user enables them.
        this.enableMekanismExtrasCompatibility = builder
            .start("mekanism",
                "Mekanism Extras Compatibility",
                "Enable compatibility hooks for a version-compatible Mekanism Extras installation.")
            .gameRestart()
            .define("enableMekanismExtrasCompatibility", false);

        this.enableChemicalMachines = builder
            .start("mekanism",
                "Chemical Machines",
                "Register chemical hatches and chemical processors when Mekanism integration is enabled.")
            .gameRestart()
            .define("enableChemicalMachines", true);

        // The accepted range is 0 to Integer.MAX_VALUE. According to its description, 0 keeps the
        // MI server value and any positive number replaces it; a negative number falls outside the
        // range.
        this.forgeEnergyPerEuOverride = builder
            .start("energy",
                "Energy Conversion",
                "Override MI Forge Energy per EU; zero follows the MI server configuration.")
            .gameRestart()
            .defineInRange("forgeEnergyPerEuOverride", 0, 0, Integer.MAX_VALUE);

        this.enableMultiSlotFluidHatches = builder
            .start("enableMultiSlotFluidHatches",
                "Enable Multi-Slot Fluid Hatches",
                "Whether to enable multi-slot fluid input/output hatches for all tiers.")
            .gameRestart()
            .define("enableMultiSlotFluidHatches", true);

        this.enableParallelHatches = builder
            .start("enableParallelHatches",
                "Enable Parallel Control Hatches",
                "Whether to enable parallel control hatches for MI multiblocks.")
            .gameRestart()
            .define("enableParallelHatches", true);

        // The lower bound of 1 keeps a zero or negative parallel count out of the config; the
        // default is 512.
        this.maxParallelCount = builder
            .start("maxParallelCount",
                "Maximum Parallel Count",
                "Maximum parallel processing count for Ultimate tier parallel control hatch.")
            .gameRestart()
            .defineInRange("maxParallelCount", 512, 1, Integer.MAX_VALUE);
    }
}
