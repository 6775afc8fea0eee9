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
import icu.kudikan.mekmi.init.MekmiMenuRegistry;
import icu.kudikan.mekmi.machines.guicomponents.CompactCoilGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactorySettingsGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only listener on the mod bus.
 */
@EventBusSubscriber(modid = "mekmi", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class MekmiClient {
    private MekmiClient() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs these registrations on the main thread instead of the parallel setup
        // worker. Each compact GUI component type is paired here with its client-side counterpart,
        // so a new type needs a line here too.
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
    }

    @SubscribeEvent
    public static void registerMenuScreens(RegisterMenuScreensEvent event) {
        // Only the vacuum freezer has its own menu type. The cast relies on that menu type
        // producing CompactVacuumFreezerMenu. Other compact machines get their screens swapped in
        // CompactEbfScreenEvents.
        event.register(MekmiMenuRegistry.COMPACT_VACUUM_FREEZER.get(),
                (menu, playerInventory, title) -> new CompactVacuumFreezerMekanismScreen(
                        (CompactVacuumFreezerMenu) menu, playerInventory, title));
    }
}
