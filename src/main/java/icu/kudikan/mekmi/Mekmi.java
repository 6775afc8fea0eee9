/*
 * Starts the mod. The loader calls the constructor with this mod's event bus and container. It
 * registers the startup config and hands every machine family's block, item and block-entity
 * registries to the bus, along with menus, auxiliary items, compression fluids and creative tabs.
 * It also subscribes each family's registerCapabilities to the bus. It then runs the init hooks
 * for the guide, recipe types, machine registry and blast-furnace recipe-viewer integration, and
 * runs Mekanism integration only when the config allows it.
 */
package icu.kudikan.mekmi;

import icu.kudikan.mekmi.config.MekmiConfig;
import icu.kudikan.mekmi.guidebook.MekmiGuide;
import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiCompressionFluidRegistry;
import icu.kudikan.mekmi.init.MekmiCreativeTabs;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.init.MekmiHeatExchangerRegistry;
import icu.kudikan.mekmi.init.MekmiImplosionCompressorRegistry;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.init.MekmiMenuRegistry;
import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.integration.mekanism.MekanismIntegration;
import icu.kudikan.mekmi.integration.mi.CompactEbfRecipeViewerIntegration;
import icu.kudikan.mekmi.machines.init.MekmiMachineRegistry;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The same "mekmi" literal is repeated in the client subscribers and in the block-id namespace
 * checks, so changing MOD_ID alone would leave those out of step.
 */
@Mod(Mekmi.MOD_ID)
public class Mekmi {
	public static final String MOD_ID = "mekmi";

    public static final Logger LOGGER = LoggerFactory.getLogger(Mekmi.class);

    /**
     * Everything below only wires things up; the registries and listeners handed to the bus are
     * acted on later, when the bus fires its events.
     */
    public Mekmi(IEventBus modEventBus, ModContainer modContainer) {
        // Registered first because a STARTUP config is loaded as soon as it is registered, which
        // lets the Mekanism check further down read enableMekanismIntegration inside this same
        // constructor.
        modContainer.registerConfig(ModConfig.Type.STARTUP, MekmiConfig.SPEC);
        // Each machine family contributes the same three registries of blocks, items and block
        // entities, so a new family needs its three lines here and its capability listener below.
        MekmiCompactRegistry.BLOCKS.register(modEventBus);
        MekmiCompactRegistry.ITEMS.register(modEventBus);
        MekmiCompactRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiCokeOvenRegistry.BLOCKS.register(modEventBus);
        MekmiCokeOvenRegistry.ITEMS.register(modEventBus);
        MekmiCokeOvenRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiOilDrillingRigRegistry.BLOCKS.register(modEventBus);
        MekmiOilDrillingRigRegistry.ITEMS.register(modEventBus);
        MekmiOilDrillingRigRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiDistillationRegistry.BLOCKS.register(modEventBus);
        MekmiDistillationRegistry.ITEMS.register(modEventBus);
        MekmiDistillationRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiVacuumFreezerRegistry.BLOCKS.register(modEventBus);
        MekmiVacuumFreezerRegistry.ITEMS.register(modEventBus);
        MekmiVacuumFreezerRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiImplosionCompressorRegistry.BLOCKS.register(modEventBus);
        MekmiImplosionCompressorRegistry.ITEMS.register(modEventBus);
        MekmiImplosionCompressorRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiHeatExchangerRegistry.BLOCKS.register(modEventBus);
        MekmiHeatExchangerRegistry.ITEMS.register(modEventBus);
        MekmiHeatExchangerRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiFusionReactorRegistry.BLOCKS.register(modEventBus);
        MekmiFusionReactorRegistry.ITEMS.register(modEventBus);
        MekmiFusionReactorRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiPressurizerRegistry.BLOCKS.register(modEventBus);
        MekmiPressurizerRegistry.ITEMS.register(modEventBus);
        MekmiPressurizerRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiSteamRegistry.BLOCKS.register(modEventBus);
        MekmiSteamRegistry.ITEMS.register(modEventBus);
        MekmiSteamRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiMIProcessingRegistry.BLOCKS.register(modEventBus);
        MekmiMIProcessingRegistry.ITEMS.register(modEventBus);
        MekmiMIProcessingRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiUniversalFactoryRegistry.BLOCKS.register(modEventBus);
        MekmiUniversalFactoryRegistry.ITEMS.register(modEventBus);
        MekmiUniversalFactoryRegistry.BLOCK_ENTITIES.register(modEventBus);
        MekmiMenuRegistry.MENUS.register(modEventBus);
        MekmiAuxiliaryRegistry.ITEMS.register(modEventBus);
        // The compression fluid family has four registries instead of three, including fluid
        // types, and gets no capability listener.
        MekmiCompressionFluidRegistry.BLOCKS.register(modEventBus);
        MekmiCompressionFluidRegistry.FLUIDS.register(modEventBus);
        MekmiCompressionFluidRegistry.ITEMS.register(modEventBus);
        MekmiCompressionFluidRegistry.FLUID_TYPES.register(modEventBus);
        MekmiGuide.init();
        // addListener takes the event type from the referenced method's parameter, so each
        // family's registerCapabilities runs when the bus fires that event, after this constructor
        // has returned.
        modEventBus.addListener(MekmiCompactRegistry::registerCapabilities);
        modEventBus.addListener(MekmiCokeOvenRegistry::registerCapabilities);
        modEventBus.addListener(MekmiOilDrillingRigRegistry::registerCapabilities);
        modEventBus.addListener(MekmiDistillationRegistry::registerCapabilities);
        modEventBus.addListener(MekmiVacuumFreezerRegistry::registerCapabilities);
        modEventBus.addListener(MekmiImplosionCompressorRegistry::registerCapabilities);
        modEventBus.addListener(MekmiHeatExchangerRegistry::registerCapabilities);
        modEventBus.addListener(MekmiFusionReactorRegistry::registerCapabilities);
        modEventBus.addListener(MekmiPressurizerRegistry::registerCapabilities);
        modEventBus.addListener(MekmiSteamRegistry::registerCapabilities);
        modEventBus.addListener(MekmiMIProcessingRegistry::registerCapabilities);
        modEventBus.addListener(MekmiUniversalFactoryRegistry::registerCapabilities);
		MekmiRecipeTypes.init();
        MekmiCreativeTabs.TABS.register(modEventBus);
        MekmiMachineRegistry.init();
        CompactEbfRecipeViewerIntegration.register();

        // The flag is read once here, so editing the config later in the same session neither runs
        // nor undoes MekanismIntegration.init.
        if (MekmiConfig.INSTANCE.enableMekanismIntegration.getAsBoolean()) {
            MekanismIntegration.init();
        }
        else {
            LOGGER.info("Mekanism integration is disabled by configuration");
        }

        // Logged once the wiring is done, which is before any registration event has actually
        // fired.
        LOGGER.info("Mekmi loaded successfully");
    }
}
