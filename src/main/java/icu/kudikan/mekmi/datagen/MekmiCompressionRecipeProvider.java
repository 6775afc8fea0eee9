/*
 * Generates universal-factory recipes that raise each compact machine, and each compression
 * upgrade kit, through seven compression ratios beyond X532480. Every stage consumes two items of
 * the previous ratio plus a batch of late-game Mekanism inputs. The amounts, EU per tick and
 * duration are read from parallel arrays indexed by the stage number. machineIds is also read by
 * MekmiItemModelProvider to decide which item models to generate. Upgrade-kit recipes for the
 * extras grades are wrapped in a mod-loaded condition on mekanism_extras.
 */
package icu.kudikan.mekmi.datagen;

import aztech.modern_industrialization.datagen.recipe.MIRecipesProvider;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;
import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.conditions.ModLoadedCondition;

public final class MekmiCompressionRecipeProvider extends MIRecipesProvider {
    private static final String MEKANISM_EXTRAS = "mekanism_extras";
    /**
     * Stage i outputs FUTURE_RATIOS[i]. All ten int arrays below hold seven entries and are
     * indexed by the same stage, so they must stay as long as this array.
     */
    private static final MekCompressionRatio[] FUTURE_RATIOS = {
        MekCompressionRatio.X1064960,
        MekCompressionRatio.X2129920,
        MekCompressionRatio.X4259840,
        MekCompressionRatio.X8519680,
        MekCompressionRatio.X17039360,
        MekCompressionRatio.X34078720,
        MekCompressionRatio.X68157440
    };
    /**
     * EU per tick doubles with each stage; the last value, 640,000,000, still fits in an int.
     */
    private static final int[] EU_PER_TICK = {10_000_000, 20_000_000, 40_000_000, 80_000_000, 160_000_000, 320_000_000, 640_000_000};
    private static final int[] DURATIONS = {4400, 7600, 11400, 16000, 22000, 30000, 41000};
    private static final int[] ANTIMATTER = {16, 32, 64, 128, 256, 384, 512};
    private static final int[] INDUCTION_COMPONENTS = {16, 32, 64, 128, 256, 384, 512};
    /**
     * Each value is half the antimatter count of the same stage.
     */
    private static final int[] SECONDARY_PELLETS = {8, 16, 32, 64, 128, 192, 256};
    private static final int[] QIO_DRIVES = {2, 4, 8, 16, 32, 48, 64};
    private static final int[] ROBITS = {2, 4, 8, 16, 32, 48, 64};
    private static final int[] CONTROL_CIRCUITS = {16, 32, 64, 128, 256, 384, 512};
    private static final int[] ATOMIC_ALLOYS = {16, 32, 64, 128, 256, 384, 512};
    /**
     * Compression-core counts double at every stage, including the last one, which is 128; the
     * other input counts grow more slowly in their final two stages.
     */
    private static final int[] COMPRESSION_CORES = {2, 4, 8, 16, 32, 64, 128};

    public MekmiCompressionRecipeProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
        super(output);
    }

    @Override
    protected void buildRecipes(RecipeOutput output) {
        // Machine ids with an extras prefix are skipped here, so every machine recipe written by
        // this loop is unconditioned.
        List<String> baseMachineIds = machineIds();
        for (String machineId : baseMachineIds) {
            if (needsExtras(machineId)) {
                continue;
            }
            for (int stage = 0; stage < FUTURE_RATIOS.length; stage++) {
                addRecipe(output, machineId, stage);
            }
        }
        // Upgrade kits are generated for every grade, and addUpgradeKitRecipe conditions the
        // extras grades rather than skipping them.
        for (MekUpgradeGrade grade : MekUpgradeGrade.values()) {
            for (int stage = 0; stage < FUTURE_RATIOS.length; stage++) {
                addUpgradeKitRecipe(output, grade, stage);
            }
        }
    }

    private static void addRecipe(RecipeOutput output, String machineId, int stage) {
        MekCompressionRatio target = FUTURE_RATIOS[stage];
        // Stage 0 starts from X532480, and each later stage starts from the ratio the previous
        // stage produced, which forms a chain. For example, stage 2 takes two X2129920 items and
        // yields one X4259840 item at 40,000,000 EU/t for 11,400 ticks.
        MekCompressionRatio previous = stage == 0 ? MekCompressionRatio.X532480 : FUTURE_RATIOS[stage - 1];
        MekmiMachineRecipeBuilder recipe = new MekmiMachineRecipeBuilder(MekmiRecipeTypes.UNIVERSAL_FACTORY, EU_PER_TICK[stage], DURATIONS[stage]);
        // Machine item ids follow mekmi:<machineId>_<ratio suffix>, so the input is the same
        // machine one ratio lower.
        recipe.addItemInput("mekmi:" + machineId + "_" + previous.suffix(), 2);
        addLateGameInputs(recipe, stage);
        recipe.addItemOutput("mekmi:" + machineId + "_" + target.suffix(), 1);
        // For an id with an extras prefix, the output is wrapped so that the recipe loads only
        // when mekanism_extras is present.
        RecipeOutput conditionedOutput = needsExtras(machineId)
            ? output.withConditions(new ModLoadedCondition(MEKANISM_EXTRAS))
            : output;
        // The recipe id equals the output item id, which is unique per machine and stage because
        // machineIds removes duplicate ids.
        recipe.offerTo(conditionedOutput, ResourceLocation.fromNamespaceAndPath("mekmi", machineId + "_" + target.suffix()));
    }

    private static void addUpgradeKitRecipe(RecipeOutput output, MekUpgradeGrade grade, int stage) {
        MekCompressionRatio target = FUTURE_RATIOS[stage];
        MekCompressionRatio previous = stage == 0 ? MekCompressionRatio.X532480 : FUTURE_RATIOS[stage - 1];
        // The enum name is lowercased with Locale.ROOT, so ABSOLUTE becomes absolute whatever the
        // system locale is.
        String gradeId = grade.name().toLowerCase(Locale.ROOT);
        MekmiMachineRecipeBuilder recipe = new MekmiMachineRecipeBuilder(MekmiRecipeTypes.UNIVERSAL_FACTORY, EU_PER_TICK[stage], DURATIONS[stage]);
        // Kit items live in the compression_upgrade_kit namespace as
        // <grade>_compression_factory_upgrade_kit_<suffix>.
        recipe.addItemInput("compression_upgrade_kit:" + gradeId + "_compression_factory_upgrade_kit_" + previous.suffix(), 2);
        addLateGameInputs(recipe, stage);
        recipe.addItemOutput("compression_upgrade_kit:" + gradeId + "_compression_factory_upgrade_kit_" + target.suffix(), 1);
        // Grades from ABSOLUTE onward load only with mekanism_extras; earlier grades are
        // unconditioned.
        RecipeOutput conditionedOutput = needsExtras(grade)
            ? output.withConditions(new ModLoadedCondition(MEKANISM_EXTRAS))
            : output;
        recipe.offerTo(conditionedOutput, ResourceLocation.fromNamespaceAndPath("compression_upgrade_kit", gradeId + "_compression_factory_upgrade_kit_" + target.suffix()));
    }

    /**
     * Adds eight inputs on every stage, plus one kind of fission pellet.
     */
    private static void addLateGameInputs(MekmiMachineRecipeBuilder recipe, int stage) {
        recipe.addItemInput("mekmi:compression_core", COMPRESSION_CORES[stage]);
        recipe.addItemInput("mekanism:pellet_antimatter", ANTIMATTER[stage]);
        recipe.addItemInput("mekanism:qio_drive_supermassive", QIO_DRIVES[stage]);
        recipe.addItemInput("mekanism:robit", ROBITS[stage]);
        recipe.addItemInput("mekanism:ultimate_induction_cell", INDUCTION_COMPONENTS[stage]);
        recipe.addItemInput("mekanism:ultimate_induction_provider", INDUCTION_COMPONENTS[stage]);
        recipe.addItemInput("mekanism:ultimate_control_circuit", CONTROL_CIRCUITS[stage]);
        recipe.addItemInput("mekanism:alloy_atomic", ATOMIC_ALLOYS[stage]);
        if (SECONDARY_PELLETS[stage] > 0) {
            // Odd stages use polonium and even stages use plutonium. For example, stage 1 adds 16
            // polonium pellets and stage 2 adds 32 plutonium pellets.
            String pellet = stage % 2 == 1 ? "mekanism:pellet_polonium" : "mekanism:pellet_plutonium";
            recipe.addItemInput(pellet, SECONDARY_PELLETS[stage]);
        }
    }

    /**
     * Matches on id prefix alone, so the tier word has to start the machine id for this check to
     * apply.
     */
    private static boolean needsExtras(String machineId) {
        return machineId.startsWith("absolute_") || machineId.startsWith("supreme_")
            || machineId.startsWith("cosmic_") || machineId.startsWith("infinite_");
    }

    private static boolean needsExtras(MekUpgradeGrade grade) {
        // Relies on enum declaration order: ABSOLUTE and every constant declared after it count as
        // extras grades.
        return grade.ordinal() >= MekUpgradeGrade.ABSOLUTE.ordinal();
    }

    /**
     * Collects the registry ids of every compact machine variant. The LinkedHashSet drops
     * duplicate ids while keeping first-seen order, so recipe and model generation run in a stable
     * order.
     */
    static List<String> machineIds() {
        Set<String> ids = new LinkedHashSet<>();
        for (CompactMIProcessingKind kind : CompactMIProcessingKind.values()) {
            for (CompactMIProcessingVariant variant : CompactMIProcessingVariant.values()) {
                ids.add(variant.registryId(kind));
            }
        }
        for (CompactSteamMachineType type : CompactSteamMachineType.values()) {
            // MekmiSteamRegistry registers no extreme reactor items, so they get no ids here.
            if (type.isExtremeReactor()) {
                continue;
            }
            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                ids.add(variant.registryId(type));
            }
        }
        for (CompactEbfVariant variant : CompactEbfVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactCokeOvenVariant variant : CompactCokeOvenVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactDistillationVariant variant : CompactDistillationVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactPressurizerVariant variant : CompactPressurizerVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactOilDrillingRigVariant variant : CompactOilDrillingRigVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactVacuumFreezerVariant variant : CompactVacuumFreezerVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactImplosionCompressorVariant variant : CompactImplosionCompressorVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactHeatExchangerVariant variant : CompactHeatExchangerVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactFusionReactorVariant variant : CompactFusionReactorVariant.values()) {
            ids.add(variant.registryId());
        }
        for (CompactUniversalFactoryVariant variant : CompactUniversalFactoryVariant.values()) {
            ids.add(variant.registryId());
        }
        // List.copyOf returns an unmodifiable list, so callers cannot change the shared id set.
        return List.copyOf(new ArrayList<>(ids));
    }

    /**
     * Subclass that gives access to the builder's recipe so it can be written under an explicit
     * id.
     */
    private static final class MekmiMachineRecipeBuilder extends MachineRecipeBuilder {
        private MekmiMachineRecipeBuilder(MachineRecipeType type, int eu, int duration) {
            super(type, eu, duration);
        }

        private void offerTo(RecipeOutput output, ResourceLocation id) {
            // Passes null as the advancement holder, so no recipe-unlock advancement is written
            // along with the recipe.
            output.accept(id, this.recipe, null);
        }
    }
}
