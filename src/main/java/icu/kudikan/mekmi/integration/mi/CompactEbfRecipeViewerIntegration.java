/*
 * Registers the mod's compact machines with Modern Industrialization's REI machine-recipe layer,
 * so that recipe-viewer categories list them as workstations. register() first attaches each
 * available compact variant to one of several existing MI categories, but only when that category
 * is already present in ReiMachineRecipes.categories. It then creates new categories in the
 * "mekmi" namespace for steam boilers, steam-power machines, MI processing kinds and the universal
 * factory, and attaches their variants. Every machine id goes through registerCompactWorkstation,
 * which also adds one id for each compression ratio except X1. A static flag, checked and set
 * under the class lock, makes repeat calls do nothing.
 */
package icu.kudikan.mekmi.integration.mi;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.compat.rei.machines.MachineCategoryParams;
import aztech.modern_industrialization.compat.rei.machines.ReiMachineRecipes;
import aztech.modern_industrialization.compat.rei.machines.SteamMode;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.blockentities.multiblocks.ElectricBlastFurnaceBlockEntity;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.init.MekmiHeatExchangerRegistry;
import icu.kudikan.mekmi.init.MekmiImplosionCompressorRegistry;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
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
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeType;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public final class CompactEbfRecipeViewerIntegration {
    /**
     * Set only at the very end of register(), and read and written only inside that synchronized
     * method. If any step throws, it stays false, so a later call runs every registration again.
     */
    private static boolean registered;

    private CompactEbfRecipeViewerIntegration() {
    }

    /**
     * Static and synchronized, so concurrent callers are serialized and only the first call that
     * completes does the work. Steps that create categories (the helper calls near the end) must
     * run after the containsKey lookups above, because those lookups only see categories that
     * already exist.
     */
    public static synchronized void register() {
        if (registered) {
            return;
        }

        // Candidate blast-furnace categories: the steam blast furnace plus one per electric blast
        // furnace tier. The tier id is built from the coil block id's path; for example, a coil
        // whose path is "x_coil" gives MI.id("electric_blast_furnace_x_coil").
        List<net.minecraft.resources.ResourceLocation> categories = new ArrayList<>();
        categories.add(MI.id("steam_blast_furnace"));
        for (ElectricBlastFurnaceBlockEntity.Tier tier : ElectricBlastFurnaceBlockEntity.tiers) {
            categories.add(MI.id("electric_blast_furnace_" + tier.coilBlockId().getPath()));
        }
        for (CompactEbfVariant variant : CompactEbfVariant.values()) {
            // Variants the compact registry reports as unavailable get no workstation at all,
            // including their compressed forms.
            if (!MekmiCompactRegistry.isVariantAvailable(variant)) {
                continue;
            }
            // The id's path is taken unchanged from variant.registryId(), always under the "mekmi"
            // namespace. The same id is reused for every blast-furnace category in the inner loop.
            var compactId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    variant.registryId());
            for (var category : categories) {
                // Checked per category inside the variant loop because this list holds several ids
                // and any of them may be absent. Absent ones are skipped instead of being created
                // here.
                if (!ReiMachineRecipes.categories.containsKey(category)) {
                    continue;
                }
                // The same compact EBF id is attached to every blast-furnace category that exists,
                // so one machine can show recipes from the steam and every electric tier. Each
                // call builds a fresh ProgressBar.Params whose rectangle becomes the click area.
                registerCompactWorkstation(category, compactId, new ProgressBar.Params(77, 42, "arrow"));
            }
        }

        var distillationCategory = MI.id("distillation_tower");
        // Unlike the blast-furnace case, there is a single category, so the existence check sits
        // outside the variant loop. When MI lacks the category, no distillation variant is
        // registered.
        if (ReiMachineRecipes.categories.containsKey(distillationCategory)) {
            for (CompactDistillationVariant variant : CompactDistillationVariant.values()) {
                if (!MekmiDistillationRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var compactDistillationTower = net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath("mekmi", variant.registryId());
                registerCompactWorkstation(distillationCategory, compactDistillationTower,
                        new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var cokeOvenCategory = MI.id("coke_oven");
        if (ReiMachineRecipes.categories.containsKey(cokeOvenCategory)) {
            for (CompactCokeOvenVariant variant : CompactCokeOvenVariant.values()) {
                if (!MekmiCokeOvenRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var machine = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                        variant.registryId());
                // Coke oven, pressurizer, oil drilling rig, vacuum freezer and implosion
                // compressor all use the same progress position, (76, 45), for the click area.
                // Distillation uses it too, while the blast furnaces use (77, 42).
                registerCompactWorkstation(cokeOvenCategory, machine, new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var pressurizerCategory = MI.id("pressurizer");
        if (ReiMachineRecipes.categories.containsKey(pressurizerCategory)) {
            for (CompactPressurizerVariant variant : CompactPressurizerVariant.values()) {
                if (!MekmiPressurizerRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var machine = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                        variant.registryId());
                registerCompactWorkstation(pressurizerCategory, machine, new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var oilDrillingRigCategory = MI.id("oil_drilling_rig");
        if (ReiMachineRecipes.categories.containsKey(oilDrillingRigCategory)) {
            for (CompactOilDrillingRigVariant variant : CompactOilDrillingRigVariant.values()) {
                if (!MekmiOilDrillingRigRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var machine = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                        variant.registryId());
                registerCompactWorkstation(oilDrillingRigCategory, machine,
                        new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var vacuumFreezerCategory = MI.id("vacuum_freezer");
        if (ReiMachineRecipes.categories.containsKey(vacuumFreezerCategory)) {
            for (CompactVacuumFreezerVariant variant : CompactVacuumFreezerVariant.values()) {
                if (!MekmiVacuumFreezerRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var compactVacuumFreezer = net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath("mekmi", variant.registryId());
                registerCompactWorkstation(vacuumFreezerCategory, compactVacuumFreezer,
                        new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var implosionCompressorCategory = MI.id("implosion_compressor");
        if (ReiMachineRecipes.categories.containsKey(implosionCompressorCategory)) {
            for (CompactImplosionCompressorVariant variant : CompactImplosionCompressorVariant.values()) {
                if (!MekmiImplosionCompressorRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var compactImplosionCompressor = net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath("mekmi", variant.registryId());
                registerCompactWorkstation(implosionCompressorCategory, compactImplosionCompressor,
                        new ProgressBar.Params(76, 45, "arrow"));
            }
        }

        var heatExchangerCategory = MI.id("heat_exchanger");
        if (ReiMachineRecipes.categories.containsKey(heatExchangerCategory)) {
            for (CompactHeatExchangerVariant variant : CompactHeatExchangerVariant.values()) {
                if (!MekmiHeatExchangerRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var compactHeatExchanger = net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath("mekmi", variant.registryId());
                // The heat exchanger's click area sits further right, at x 124, than the other
                // attached machines, which use 76 or 77.
                registerCompactWorkstation(heatExchangerCategory, compactHeatExchanger,
                        new ProgressBar.Params(124, 45, "arrow"));
            }
        }

        var fusionReactorCategory = MI.id("fusion_reactor");
        if (ReiMachineRecipes.categories.containsKey(fusionReactorCategory)) {
            for (CompactFusionReactorVariant variant : CompactFusionReactorVariant.values()) {
                if (!MekmiFusionReactorRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var compactFusionReactor = net.minecraft.resources.ResourceLocation
                        .fromNamespaceAndPath("mekmi", variant.registryId());
                // The fusion reactor uses x 98 for its click area, which differs from every other
                // attached category here.
                registerCompactWorkstation(fusionReactorCategory, compactFusionReactor,
                        new ProgressBar.Params(98, 45, "arrow"));
            }
        }
        // The calls from here on create categories in the "mekmi" namespace themselves, so they
        // skip the containsKey checks used above.
        registerSteamBoilerCategories();
        registerSteamPowerCategories();
        registerRemainingMIProcessingCategories();
        registerUniversalFactoryCategory();

        registered = true;
    }

    /**
     * Builds and registers one "mekmi:universal_factory" category, then attaches each available
     * universal-factory variant to it. The same progress position, (117, 124), is used for both
     * the category and the workstation click area.
     */
    private static void registerUniversalFactoryCategory() {
        var categoryId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi", "universal_factory");
        // Arguments follow MachineCategoryParams' order: name, id, item inputs, item outputs,
        // fluid inputs, fluid outputs, progress bar, recipe type, predicate, a boolean, and steam
        // mode. The grids here are a 6-by-4 item input block at (6, 18), a 6-by-4 output block at
        // (146, 18), and 4-by-4 fluid blocks at (6, 98) and (180, 98).
        var params = new MachineCategoryParams(
                "Universal Factory",
                categoryId,
                slots(6, 18, 6, 4),
                slots(146, 18, 6, 4),
                slots(6, 98, 4, 4),
                slots(180, 98, 4, 4),
                new ProgressBar.Params(117, 124, "arrow"),
                MekmiRecipeTypes.UNIVERSAL_FACTORY,
                recipe -> recipe.eu <= MachineTier.UNLIMITED.getMaxEu(),
                false,
                SteamMode.ELECTRIC_ONLY);
        // Must run before the variants are attached below, so the workstations refer to a category
        // that is already registered.
        ReiMachineRecipes.registerCategory(categoryId, params);
        for (CompactUniversalFactoryVariant variant : CompactUniversalFactoryVariant.values()) {
            if (!MekmiUniversalFactoryRegistry.isVariantAvailable(variant)) {
                continue;
            }
            var machine = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    variant.registryId());
            registerCompactWorkstation(categoryId, machine, new ProgressBar.Params(117, 124, "arrow"));
        }
    }

    /**
     * The quarry is registered separately because processingLayout has no layout for it. It gets
     * one item input at (35, 35) and a quarry-specific output grid. Every other kind then goes
     * through the lookup helpers. Both paths filter recipes with the MULTIBLOCK tier's EU cap, not
     * the UNLIMITED cap used by the universal factory.
     */
    private static void registerRemainingMIProcessingCategories() {
        registerMIProcessingCategory(CompactMIProcessingKind.ELECTRIC_QUARRY, "Compact Electric Quarry",
                MIMachineRecipeTypes.QUARRY, new SlotPositions.Builder().addSlot(35, 35).build(),
                quarryOutputPositions(), SlotPositions.empty(), SlotPositions.empty(),
                recipe -> recipe.eu <= MachineTier.MULTIBLOCK.getMaxEu(), SteamMode.ELECTRIC_ONLY);
        for (CompactMIProcessingKind kind : CompactMIProcessingKind.values()) {
            // Skipping the quarry here avoids reaching the throwing branch of processingLayout,
            // and avoids registering the "mekmi" quarry category twice.
            if (kind == CompactMIProcessingKind.ELECTRIC_QUARRY) {
                continue;
            }
            var layout = processingLayout(kind);
            registerMIProcessingCategory(kind, processingEnglishName(kind), processingRecipeType(kind),
                    layout.itemInputs(), layout.itemOutputs(), layout.fluidInputs(), layout.fluidOutputs(),
                    recipe -> recipe.eu <= MachineTier.MULTIBLOCK.getMaxEu(), SteamMode.ELECTRIC_ONLY);
        }
    }

    /**
     * Item output grid for the quarry only: a 4-by-4 block that starts at (98, 18).
     */
    private static SlotPositions quarryOutputPositions() {
        var positions = new SlotPositions.Builder();
        positions.addSlots(98, 18, 4, 4);
        return positions.build();
    }

    /**
     * Builds one category whose id is "mekmi:" plus kind.baseRegistryId(). The progress bar comes
     * from the kind's own x, y and icon. It then attaches every available processing variant of
     * that kind. The variant's id depends on both variant and kind, so each kind-and-variant pair
     * gets its own machine id and its compressed forms.
     */
    private static void registerMIProcessingCategory(CompactMIProcessingKind kind, String englishName,
            MachineRecipeType recipeType, SlotPositions itemInputs, SlotPositions itemOutputs,
            SlotPositions fluidInputs, SlotPositions fluidOutputs, Predicate<MachineRecipe> recipePredicate,
            SteamMode steamMode) {
        var categoryId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi", kind.baseRegistryId());
        // One Params instance is shared by the category and every workstation click area below, so
        // they always match for a given kind.
        var progress = new ProgressBar.Params(kind.progressX(), kind.progressY(), kind.progressIcon());
        var params = new MachineCategoryParams(
                englishName,
                categoryId,
                itemInputs,
                itemOutputs,
                fluidInputs,
                fluidOutputs,
                progress,
                recipeType,
                recipePredicate,
                false,
                steamMode);
        // Registered before the loop so each workstation below points at an existing category.
        // This happens even if no variant turns out to be available.
        ReiMachineRecipes.registerCategory(categoryId, params);

        for (CompactMIProcessingVariant variant : CompactMIProcessingVariant.values()) {
            if (!MekmiMIProcessingRegistry.isVariantAvailable(variant)) {
                continue;
            }
            var machineId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    variant.registryId(kind));
            registerCompactWorkstation(categoryId, machineId, progress);
        }
    }

    /**
     * A switch expression over the enum with no default must cover every constant. Adding a new
     * CompactMIProcessingKind therefore fails to compile until it is mapped here, in
     * processingEnglishName and in processingLayout.
     */
    private static MachineRecipeType processingRecipeType(CompactMIProcessingKind kind) {
        return switch (kind) {
            case FURNACE -> MIMachineRecipeTypes.FURNACE;
            case MACERATOR -> MIMachineRecipeTypes.MACERATOR;
            case COMPRESSOR -> MIMachineRecipeTypes.COMPRESSOR;
            case CUTTING_MACHINE -> MIMachineRecipeTypes.CUTTING_MACHINE;
            case ASSEMBLER -> MIMachineRecipeTypes.ASSEMBLER;
            case MIXER -> MIMachineRecipeTypes.MIXER;
            case POLARIZER -> MIMachineRecipeTypes.POLARIZER;
            case WIREMILL -> MIMachineRecipeTypes.WIREMILL;
            case PACKER -> MIMachineRecipeTypes.PACKER;
            case UNPACKER -> MIMachineRecipeTypes.UNPACKER;
            case CHEMICAL_REACTOR -> MIMachineRecipeTypes.CHEMICAL_REACTOR;
            case DISTILLERY -> MIMachineRecipeTypes.DISTILLERY;
            case ELECTROLYZER -> MIMachineRecipeTypes.ELECTROLYZER;
            case CENTRIFUGE -> MIMachineRecipeTypes.CENTRIFUGE;
            case ELECTRIC_QUARRY -> MIMachineRecipeTypes.QUARRY;
        };
    }

    /**
     * Display name passed as the category's English name. The quarry's case repeats the literal
     * passed directly in registerRemainingMIProcessingCategories.
     */
    private static String processingEnglishName(CompactMIProcessingKind kind) {
        return switch (kind) {
            case FURNACE -> "Compact Electric Furnace";
            case MACERATOR -> "Compact Macerator";
            case COMPRESSOR -> "Compact Compressor";
            case CUTTING_MACHINE -> "Compact Cutting Machine";
            case ASSEMBLER -> "Compact Assembler";
            case MIXER -> "Compact Mixer";
            case POLARIZER -> "Compact Polarizer";
            case WIREMILL -> "Compact Wiremill";
            case PACKER -> "Compact Packer";
            case UNPACKER -> "Compact Unpacker";
            case CHEMICAL_REACTOR -> "Compact Chemical Reactor";
            case DISTILLERY -> "Compact Distillery";
            case ELECTROLYZER -> "Compact Electrolyzer";
            case CENTRIFUGE -> "Compact Centrifuge";
            case ELECTRIC_QUARRY -> "Compact Electric Quarry";
        };
    }

    /**
     * Slot layouts per kind, in the order item inputs, item outputs, fluid inputs, fluid outputs.
     * For example, ASSEMBLER has a 3-by-3 item input grid at (42, 27), a 1-by-3 output column at
     * (139, 27) and a 2-by-1 fluid input row at (98, 27), with no fluid outputs.
     */
    private static ProcessingLayout processingLayout(CompactMIProcessingKind kind) {
        return switch (kind) {
            case FURNACE, COMPRESSOR, WIREMILL -> new ProcessingLayout(
                    slot(56, 35),
                    slot(102, 35),
                    SlotPositions.empty(),
                    SlotPositions.empty());
            case MACERATOR -> new ProcessingLayout(slot(56, 35), slots(102, 27, 2, 2), SlotPositions.empty(),
                    SlotPositions.empty());
            case CUTTING_MACHINE -> new ProcessingLayout(slot(60, 35), slot(120, 35), slot(40, 35),
                    SlotPositions.empty());
            // The distillery uses fluids only: its item slot sets are empty and it has one fluid
            // slot on each side.
            case DISTILLERY -> new ProcessingLayout(SlotPositions.empty(), SlotPositions.empty(), slot(56, 35),
                    slot(102, 35));
            case PACKER -> new ProcessingLayout(slots(56, 18, 1, 3), slot(102, 36), SlotPositions.empty(),
                    SlotPositions.empty());
            case UNPACKER -> new ProcessingLayout(slot(56, 36), slots(102, 27, 1, 2), SlotPositions.empty(),
                    SlotPositions.empty());
            case POLARIZER -> new ProcessingLayout(slots(56, 23, 1, 2), slot(102, 32), SlotPositions.empty(),
                    SlotPositions.empty());
            case ASSEMBLER -> new ProcessingLayout(slots(42, 27, 3, 3), slots(139, 27, 1, 3), slots(98, 27, 2, 1),
                    SlotPositions.empty());
            // The mixer is the only kind here whose fluid inputs and fluid outputs are both 1-by-2
            // columns. They sit at x 42 and x 149, around the item grids.
            case MIXER -> new ProcessingLayout(slots(62, 27, 2, 2), slots(129, 27, 1, 2), slots(42, 27, 1, 2),
                    slots(149, 27, 1, 2));
            case CENTRIFUGE -> new ProcessingLayout(slots(42, 27, 1, 1), slots(93, 27, 2, 2), slot(42, 45),
                    slots(131, 27, 2, 2));
            case CHEMICAL_REACTOR -> new ProcessingLayout(slots(30, 27, 3, 1), slots(116, 27, 3, 1), slots(30, 47, 3, 1),
                    slots(116, 47, 3, 1));
            case ELECTROLYZER -> new ProcessingLayout(slot(42, 27), slots(93, 27, 2, 2), slot(42, 47),
                    slots(131, 27, 2, 2));
            // Unreachable from registerRemainingMIProcessingCategories, which skips the quarry
            // before calling this. Any other caller passing the quarry gets an
            // IllegalArgumentException.
            case ELECTRIC_QUARRY -> throw new IllegalArgumentException("Quarry has its own layout");
        };
    }

    /**
     * Builds a fresh SlotPositions holding one position, so layouts never share a builder.
     */
    private static SlotPositions slot(int x, int y) {
        return new SlotPositions.Builder().addSlot(x, y).build();
    }

    /**
     * Builds a fresh SlotPositions grid of the given width and height starting at (x, y), via the
     * builder's addSlots.
     */
    private static SlotPositions slots(int x, int y, int width, int height) {
        return new SlotPositions.Builder().addSlots(x, y, width, height).build();
    }

    /**
     * Creates one category per steam machine type whose isBoiler() is true, then attaches every
     * available steam variant for that type. The four slot sets are built once and shared across
     * all boiler categories: one item input, no item outputs, one fluid input and one fluid
     * output.
     */
    private static void registerSteamBoilerCategories() {
        var itemInputs = new SlotPositions.Builder().addSlot(15, 35).build();
        var itemOutputs = SlotPositions.empty();
        var fluidInputs = new SlotPositions.Builder().addSlot(50, 53).build();
        var fluidOutputs = new SlotPositions.Builder().addSlot(134, 53).build();
        for (CompactSteamMachineType machine : CompactSteamMachineType.values()) {
            // Filtering here keeps steamBoilerEnglishName from being called with a constant that
            // would make it throw.
            if (!machine.isBoiler()) {
                continue;
            }
            var categoryId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    machine.baseRegistryId());
            var params = new MachineCategoryParams(
                    steamBoilerEnglishName(machine),
                    categoryId,
                    itemInputs,
                    itemOutputs,
                    fluidInputs,
                    fluidOutputs,
                    new ProgressBar.Params(82, 42, "arrow"),
                    MekmiRecipeTypes.steamBoiler(machine),
                    recipe -> true,
                    false,
                    SteamMode.ELECTRIC_ONLY);
            ReiMachineRecipes.registerCategory(categoryId, params);
            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                    continue;
                }
                var machineId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                        variant.registryId(machine));
                // The workstation click area uses (77, 42), while the category's progress bar
                // above sits at (82, 42). The two positions are set separately and differ.
                registerCompactWorkstation(categoryId, machineId, new ProgressBar.Params(77, 42, "arrow"));
            }
        }
    }

    /**
     * Registers three non-boiler steam machines, each with its own slot layout and recipe type.
     * Both diesel generators share the DIESEL_GENERATOR recipe type, but each has its own category
     * id from its baseRegistryId.
     */
    private static void registerSteamPowerCategories() {
        registerSteamPowerCategory(CompactSteamMachineType.DIESEL_GENERATOR, "Compact Diesel Generator",
                SlotPositions.empty(), SlotPositions.empty(), new SlotPositions.Builder().addSlot(50, 53).build(),
                SlotPositions.empty(), MekmiRecipeTypes.DIESEL_GENERATOR);
        registerSteamPowerCategory(CompactSteamMachineType.LARGE_DIESEL_GENERATOR,
                "Compact Large Diesel Generator", SlotPositions.empty(), SlotPositions.empty(),
                new SlotPositions.Builder().addSlot(50, 53).build(), SlotPositions.empty(),
                MekmiRecipeTypes.DIESEL_GENERATOR);
        // The nuclear reactor has one item input and one fluid input on the left, and two item
        // outputs and two fluid outputs on the right, at x 108 and 126.
        registerSteamPowerCategory(CompactSteamMachineType.NUCLEAR_REACTOR, "Compact Nuclear Reactor",
                new SlotPositions.Builder().addSlot(15, 35).build(),
                new SlotPositions.Builder().addSlot(108, 35).addSlot(126, 35).build(),
                new SlotPositions.Builder().addSlot(15, 53).build(),
                new SlotPositions.Builder().addSlot(108, 53).addSlot(126, 53).build(),
                MekmiRecipeTypes.NUCLEAR_REACTOR);
    }

    /**
     * Same pattern as the boiler categories: a "mekmi" category from machine.baseRegistryId(),
     * with progress at (82, 42), an accept-all predicate and electric-only steam mode. Every
     * available steam variant is then attached with the click area at (77, 42).
     */
    private static void registerSteamPowerCategory(CompactSteamMachineType machine, String englishName,
            SlotPositions itemInputs, SlotPositions itemOutputs, SlotPositions fluidInputs,
            SlotPositions fluidOutputs, MekmiRecipeType recipeType) {
        var categoryId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                machine.baseRegistryId());
        var params = new MachineCategoryParams(
                englishName,
                categoryId,
                itemInputs,
                itemOutputs,
                fluidInputs,
                fluidOutputs,
                new ProgressBar.Params(82, 42, "arrow"),
                recipeType,
                recipe -> true,
                false,
                SteamMode.ELECTRIC_ONLY);
        ReiMachineRecipes.registerCategory(categoryId, params);
        for (CompactSteamVariant variant : CompactSteamVariant.values()) {
            if (!MekmiSteamRegistry.isVariantAvailable(variant)) {
                continue;
            }
            var machineId = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    variant.registryId(machine));
            registerCompactWorkstation(categoryId, machineId, new ProgressBar.Params(77, 42, "arrow"));
        }
    }

    /**
     * Registers the machine id itself, then one derived id per compression ratio. For a machine
     * "mekmi:foo" and a ratio whose suffix is "s", the derived id is "mekmi:foo_s". X1 is skipped
     * because the base id above already stands for it.
     */
    private static void registerCompactWorkstation(
            net.minecraft.resources.ResourceLocation category,
            net.minecraft.resources.ResourceLocation machine,
            ProgressBar.Params progress) {
        registerCompactWorkstationForm(category, machine, progress);
        // Every compressed form of the machine shares the same category.
        for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
            if (ratio == MekCompressionRatio.X1) {
                continue;
            }
            // The namespace is always "mekmi" and only the path is reused, so any namespace on the
            // incoming machine id is dropped for compressed forms.
            var compressed = net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi",
                    machine.getPath() + "_" + ratio.suffix());
            registerCompactWorkstationForm(category, compressed, progress);
        }
    }

    /**
     * Links one machine id with a category in three steps. It registers the machine as a
     * workstation of the category, registers the category for the machine, and sets a click area
     * taken from the progress bar's rectangle.
     */
    private static void registerCompactWorkstationForm(
            net.minecraft.resources.ResourceLocation category,
            net.minecraft.resources.ResourceLocation machine,
            ProgressBar.Params progress) {
        ReiMachineRecipes.registerWorkstation(category, machine);
        ReiMachineRecipes.registerRecipeCategoryForMachine(machine, category);
        ReiMachineRecipes.registerMachineClickArea(machine, progress.toRectangle());
    }

    /**
     * Covers only the boiler constants. Every other listed constant throws, so callers must check
     * isBoiler() first, as registerSteamBoilerCategories does. The switch has no default, so a new
     * constant must be placed in one of these branches before this compiles.
     */
    private static String steamBoilerEnglishName(CompactSteamMachineType machine) {
        return switch (machine) {
            case BOILER -> "Compact Boiler";
            case LARGE_STEAM_BOILER -> "Compact Large Steam Boiler";
            case ADVANCED_LARGE_STEAM_BOILER -> "Compact Advanced Large Steam Boiler";
            case HIGH_PRESSURE_LARGE_STEAM_BOILER -> "Compact High-Pressure Large Steam Boiler";
            case HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER ->
                "Compact High-Pressure Advanced Large Steam Boiler";
            case TURBINE, PLASMA_TURBINE, DIESEL_GENERATOR, LARGE_DIESEL_GENERATOR, NUCLEAR_REACTOR,
                 EXTREME_REACTOR, WATER_PUMP, REPLICATOR, FORGE_HAMMER ->
                throw new IllegalArgumentException("A turbine has no boiler category");
        };
    }

    /**
     * Groups the four slot sets that registerMIProcessingCategory takes, in the same order as
     * MachineCategoryParams expects them.
     */
    private record ProcessingLayout(
            SlotPositions itemInputs,
            SlotPositions itemOutputs,
            SlotPositions fluidInputs,
            SlotPositions fluidOutputs) {
    }
}
