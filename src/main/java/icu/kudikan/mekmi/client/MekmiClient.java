/*
 * Client-only setup on the mod bus. At client setup it binds each compact GUI component type to
 * its client class and starts a per-tick colour cycle. At renderer registration it attaches
 * overlay renderers to whichever INFINITE block-entity types exist. At menu-screen registration it
 * gives the vacuum freezer menu its screen. The renderer and screen steps read the block-entity
 * maps and menu holders of the family registries.
 */
package icu.kudikan.mekmi.client;

import aztech.modern_industrialization.client.machines.GuiComponentsClient;

import icu.kudikan.mekmi.client.gui.CompactCoilGuiClient;
import icu.kudikan.mekmi.client.gui.CompactCompressionGuiClient;
import icu.kudikan.mekmi.client.gui.CompactEnergyGuiClient;
import icu.kudikan.mekmi.client.gui.CompactFactoryProgressGuiClient;
import icu.kudikan.mekmi.client.gui.CompactFactorySettingsGuiClient;
import icu.kudikan.mekmi.client.gui.CompactMekUpgradeGuiClient;
import icu.kudikan.mekmi.client.gui.CompactPortConfigGuiClient;
import icu.kudikan.mekmi.client.gui.CompactRedstoneGuiClient;
import icu.kudikan.mekmi.client.gui.CompactSecurityGuiClient;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.client.render.ParadoxInfiniteCompactEbfRenderer;
import icu.kudikan.mekmi.client.render.ParadoxInfiniteMachineRenderer;
import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.init.MekmiHeatExchangerRegistry;
import icu.kudikan.mekmi.init.MekmiImplosionCompressorRegistry;
import icu.kudikan.mekmi.init.MekmiMenuRegistry;
import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;
import icu.kudikan.mekmi.machines.guicomponents.CompactCoilGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactorySettingsGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;

import java.util.function.Supplier;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Bound to the mod bus and the client dist, so these handlers receive lifecycle and registration
 * events and are not registered on a dedicated server.
 */
@EventBusSubscriber(modid = "mekmi", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MekmiClient {
    private MekmiClient() {
    }

    /**
     * The colour listener goes on the game bus, not the mod bus, because client ticks are game
     * events; it is added once because client setup fires once.
     */
    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Deferred with enqueueWork so that the registrations run on the main thread rather than
        // during parallel mod setup. Each call pairs a component TYPE with the constructor of its
        // client-side class.
        event.enqueueWork(() -> {
            GuiComponentsClient.register(CompactCoilGui.TYPE, CompactCoilGuiClient::new);
            GuiComponentsClient.register(CompactFactorySettingsGui.TYPE, CompactFactorySettingsGuiClient::new);
            GuiComponentsClient.register(CompactSecurityGui.TYPE, CompactSecurityGuiClient::new);
            GuiComponentsClient.register(CompactRedstoneGui.TYPE, CompactRedstoneGuiClient::new);
            GuiComponentsClient.register(CompactPortConfigGui.TYPE, CompactPortConfigGuiClient::new);
            GuiComponentsClient.register(CompactEnergyGui.TYPE, CompactEnergyGuiClient::new);
            GuiComponentsClient.register(CompactMekUpgradeGui.TYPE, CompactMekUpgradeGuiClient::new);
            GuiComponentsClient.register(CompactCompressionGui.TYPE, CompactCompressionGuiClient::new);
            GuiComponentsClient.register(CompactFactoryProgressGui.TYPE, CompactFactoryProgressGuiClient::new);
        });
        // INFINITE names and overlays cycle their colour one step per client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, tick -> ParadoxInfiniteColor.advance());
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the INFINITE tier has overlays, and it is registered only with Mekanism Extras, so a
        // missing entry is skipped. The blast furnace has its own six-face renderer; the other
        // families get the front core, read from mekmi:textures/block/<COMPACT id>/infinite/.
        var ebf = MekmiCompactRegistry.BES_BY_VARIANT.get(CompactEbfVariant.INFINITE);
        // The map entry is null when the INFINITE variant was not registered. The blast furnace
        // gets ParadoxInfiniteCompactEbfRenderer instead of the front-core renderer.
        if (ebf != null) {
            event.registerBlockEntityRenderer(ebf.get(), ParadoxInfiniteCompactEbfRenderer::new);
        }
        // Only the map and key change per family, so a new family with an INFINITE tier needs its
        // own line here.
        frontCore(event, MekmiVacuumFreezerRegistry.BES_BY_VARIANT.get(CompactVacuumFreezerVariant.INFINITE),
                CompactVacuumFreezerVariant.COMPACT.registryId());
        frontCore(event, MekmiDistillationRegistry.BES_BY_VARIANT.get(CompactDistillationVariant.INFINITE),
                CompactDistillationVariant.COMPACT.registryId());
        frontCore(event, MekmiHeatExchangerRegistry.BES_BY_VARIANT.get(CompactHeatExchangerVariant.INFINITE),
                CompactHeatExchangerVariant.COMPACT.registryId());
        frontCore(event, MekmiImplosionCompressorRegistry.BES_BY_VARIANT.get(CompactImplosionCompressorVariant.INFINITE),
                CompactImplosionCompressorVariant.COMPACT.registryId());
        frontCore(event, MekmiCokeOvenRegistry.BES_BY_VARIANT.get(CompactCokeOvenVariant.INFINITE),
                CompactCokeOvenVariant.COMPACT.registryId());
        frontCore(event, MekmiFusionReactorRegistry.BES_BY_VARIANT.get(CompactFusionReactorVariant.INFINITE),
                CompactFusionReactorVariant.COMPACT.registryId());
        frontCore(event, MekmiPressurizerRegistry.BES_BY_VARIANT.get(CompactPressurizerVariant.INFINITE),
                CompactPressurizerVariant.COMPACT.registryId());
        frontCore(event, MekmiOilDrillingRigRegistry.BES_BY_VARIANT.get(CompactOilDrillingRigVariant.INFINITE),
                CompactOilDrillingRigVariant.COMPACT.registryId());
    }

    /**
     * Registers a ParadoxInfiniteMachineRenderer for one block-entity type and skips a null
     * supplier. T ties the renderer's type parameter to that block entity.
     */
    private static <T extends BlockEntity> void frontCore(EntityRenderersEvent.RegisterRenderers event,
            Supplier<BlockEntityType<T>> type, String textureDirectory) {
        if (type != null) {
            // The provider lambda captures textureDirectory, so every renderer it creates reads
            // from the same folder.
            event.registerBlockEntityRenderer(type.get(), context -> new ParadoxInfiniteMachineRenderer<T>(context, textureDirectory));
        }
    }

    /**
     * Only the vacuum freezer's own menu type gets a screen here; the blast furnace, distillation
     * tower, heat exchanger and implosion compressor screens are swapped in at opening by
     * CompactEbfScreenEvents.
     */
    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // The cast expects every menu of this type to be a CompactVacuumFreezerMenu; the lambda
        // passes the menu, inventory and title straight to the screen constructor.
        event.register(MekmiMenuRegistry.COMPACT_VACUUM_FREEZER.get(),
                (menu, playerInventory, title) -> new CompactVacuumFreezerMekanismScreen(
                        (CompactVacuumFreezerMenu) menu, playerInventory, title));
    }
}
