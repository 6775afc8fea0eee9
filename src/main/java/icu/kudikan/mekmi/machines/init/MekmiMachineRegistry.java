/*
 * Holds two registered chemical hatch types and fills the mod's creative tab. addCreativeItems
 * adds the fixed auxiliary items first, then asks each family registry for its compact variants,
 * skipping any variant that registry reports as unavailable. The steam and processing families
 * come next, and a final scan of the global item registry picks up compressed machine blocks. The
 * per-family registries own both the availability checks and the item holders; this class only
 * decides order and filtering.
 */
package icu.kudikan.mekmi.machines.init;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.multiblocks.HatchType;
import aztech.modern_industrialization.machines.multiblocks.HatchTypes;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiCompressionFluidRegistry;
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
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MekmiMachineRegistry {
    private static final Logger LOGGER = LoggerFactory.getLogger(MekmiMachineRegistry.class);

    /**
     * Both hatch types are registered in the static initializer under MI ids, so they exist once
     * this class has been initialized.
     */
    public static final HatchType CHEMICAL_INPUT =
        HatchTypes.register(MI.id("chemical_input"), MI.id("chemical_input_hatch"));
    public static final HatchType CHEMICAL_OUTPUT =
        HatchTypes.register(MI.id("chemical_output"), MI.id("chemical_output_hatch"));

    private MekmiMachineRegistry() {
    }

    /**
     * Only logs a message. The call still matters because invoking a static method initializes the
     * class, which runs the HatchTypes.register calls for the two fields above.
     */
    public static void init() {
        LOGGER.info("Registering Mekmi compact MI multiblock variants, including steam blast furnace and quarry families...");
    }

    /**
     * Items appear in the tab in the order they are accepted here, so moving a call reorders the
     * tab. Each item holder is resolved with get() while the tab is being filled.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.GUIDE_BOOK.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_FACTORY_FRAME.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_FACTORY_CORE.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.UNIVERSAL_FACTORY_MATRIX.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_CORE.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_METAL_MIXTURE_ALPHA.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_METAL_MIXTURE_BETA.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_METAL_MIXTURE_GAMMA.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_METAL_MIXTURE_DELTA.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.COMPRESSION_METAL_MIXTURE_EPSILON.get()));
        output.accept(new ItemStack(MekmiAuxiliaryRegistry.ULTIMATE_COMPRESSION_ALLOY.get()));
        // Compression fluids are added by their own registry, placed right after the compression
        // materials.
        MekmiCompressionFluidRegistry.addCreativeItems(output);
        // The availability check comes before the item lookup, so an unavailable variant never has
        // its item resolved. The same pattern repeats for each family below. Universal factory
        // items come from item(variant); the other families read their ITEMS_BY_VARIANT maps.
        for (var variant : CompactUniversalFactoryVariant.values()) {
            if (MekmiUniversalFactoryRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiUniversalFactoryRegistry.item(variant).get()));
            }
        }
        for (var variant : CompactDistillationVariant.values()) {
            if (MekmiDistillationRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiDistillationRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactEbfVariant.values()) {
            if (MekmiCompactRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactCokeOvenVariant.values()) {
            if (MekmiCokeOvenRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiCokeOvenRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactOilDrillingRigVariant.values()) {
            if (MekmiOilDrillingRigRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiOilDrillingRigRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactVacuumFreezerVariant.values()) {
            if (MekmiVacuumFreezerRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiVacuumFreezerRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactHeatExchangerVariant.values()) {
            if (MekmiHeatExchangerRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiHeatExchangerRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactFusionReactorVariant.values()) {
            if (MekmiFusionReactorRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiFusionReactorRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactImplosionCompressorVariant.values()) {
            if (MekmiImplosionCompressorRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiImplosionCompressorRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        for (var variant : CompactPressurizerVariant.values()) {
            if (MekmiPressurizerRegistry.isVariantAvailable(variant)) {
                output.accept(new ItemStack(MekmiPressurizerRegistry.ITEMS_BY_VARIANT.get(variant).get()));
            }
        }
        MekmiSteamRegistry.addCreativeItems(output);
        // Every kind is paired with every variant, but availability is tested on the variant
        // alone. An unavailable variant is therefore skipped for all kinds, and with K kinds and V
        // available variants this adds K×V items.
        for (var kind : CompactMIProcessingKind.values()) {
            for (var variant : CompactMIProcessingVariant.values()) {
                if (MekmiMIProcessingRegistry.isVariantAvailable(variant)) {
                    output.accept(new ItemStack(MekmiMIProcessingRegistry.item(kind, variant).get()));
                }
            }
        }
        // Compressed machines go last and are found by a registry scan instead of a fixed list.
        addCompressedMachineItems(output);
    }

    /**
     * Walks all registered items in the registry's iteration order. It accepts an item only if it
     * passes three filters: the mekmi namespace, being a BlockItem, and a compressed-ratio suffix
     * on its path.
     */
    private static void addCompressedMachineItems(CreativeModeTab.Output output) {
        for (var entry : BuiltInRegistries.ITEM.entrySet()) {
            var id = entry.getKey().location();
            // Items from other namespaces are dropped before any type or path test.
            if (!"mekmi".equals(id.getNamespace())) {
                continue;
            }
            // Only block items count, so a non-block mekmi item whose path happens to end in a
            // ratio suffix is left out.
            if (!(entry.getValue() instanceof BlockItem)) {
                continue;
            }
            if (isCompressedMachinePath(id.getPath())) {
                output.accept(new ItemStack(entry.getValue()));
            }
        }
    }

    /**
     * Returns true when the path ends with an underscore plus the suffix of any ratio other than
     * X1. For a ratio R, a path such as "crusher_" + R.suffix() matches. X1 is skipped, so its
     * suffix alone never counts, and a suffix without a preceding underscore does not match. The
     * loop returns on the first match, so the order of the ratios does not change the result.
     */
    private static boolean isCompressedMachinePath(String path) {
        for (var ratio : MekCompressionRatio.values()) {
            if (ratio != MekCompressionRatio.X1 && path.endsWith("_" + ratio.suffix())) {
                return true;
            }
        }
        return false;
    }
}
