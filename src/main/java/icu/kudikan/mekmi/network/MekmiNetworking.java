/*
 * Registers the mod's custom network payloads with NeoForge when the mod event bus fires the
 * payload registration event. Thirteen payload types are registered as client-to-server requests
 * whose handlers act on the player's open machine menu. One is registered as server-to-client menu
 * sync. Each registration pairs a payload's type id, its stream codec and its static handler, so a
 * payload class must expose all three before it can be added here.
 */
package icu.kudikan.mekmi.network;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Payload handler registration is a mod-bus event, so the subscriber must be bound to the MOD bus
 * for register to be called at all.
 */
@EventBusSubscriber(modid = "mekmi", bus = EventBusSubscriber.Bus.MOD)
public final class MekmiNetworking {
    /**
     * Holds only a static event listener, so it is never instantiated.
     */
    private MekmiNetworking() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // Every registrar here is created with the same protocol version string "1"; the version
        // is compared between the connecting sides, so a change here must be made on both.
        event.registrar("1").playToServer(CycleCompactRedstonePacket.TYPE, CycleCompactRedstonePacket.STREAM_CODEC,
                CycleCompactRedstonePacket::handle);
        event.registrar("1").playToServer(CycleUniversalFactoryRecipePacket.TYPE, CycleUniversalFactoryRecipePacket.STREAM_CODEC,
                CycleUniversalFactoryRecipePacket::handle);
        event.registrar("1").playToServer(SetCompactSecurityPacket.TYPE, SetCompactSecurityPacket.STREAM_CODEC,
                SetCompactSecurityPacket::handle);
        event.registrar("1").playToServer(SetCompactPortPacket.TYPE, SetCompactPortPacket.STREAM_CODEC,
                SetCompactPortPacket::handle);
        event.registrar("1").playToServer(UninstallCompactUpgradePacket.TYPE, UninstallCompactUpgradePacket.STREAM_CODEC,
                UninstallCompactUpgradePacket::handle);
        event.registrar("1").playToServer(ClearCompactPortsPacket.TYPE, ClearCompactPortsPacket.STREAM_CODEC,
                ClearCompactPortsPacket::handle);
        event.registrar("1").playToServer(ToggleCompactAutoSortPacket.TYPE, ToggleCompactAutoSortPacket.STREAM_CODEC,
                ToggleCompactAutoSortPacket::handle);
        event.registrar("1").playToServer(SetCompactFluidAutoEjectPacket.TYPE, SetCompactFluidAutoEjectPacket.STREAM_CODEC,
                SetCompactFluidAutoEjectPacket::handle);
        event.registrar("1").playToServer(ClearCompactFluidInputPacket.TYPE, ClearCompactFluidInputPacket.STREAM_CODEC,
                ClearCompactFluidInputPacket::handle);
        event.registrar("1").playToServer(ClickCompactCoilSlotPacket.TYPE, ClickCompactCoilSlotPacket.STREAM_CODEC,
                ClickCompactCoilSlotPacket::handle);
        event.registrar("1").playToServer(ClickCompactAuxiliarySlotPacket.TYPE, ClickCompactAuxiliarySlotPacket.STREAM_CODEC,
                ClickCompactAuxiliarySlotPacket::handle);
        event.registrar("1").playToServer(ClickCompactUpgradeInputPacket.TYPE, ClickCompactUpgradeInputPacket.STREAM_CODEC,
                ClickCompactUpgradeInputPacket::handle);
        event.registrar("1").playToServer(ClickCompactCompressionInputPacket.TYPE, ClickCompactCompressionInputPacket.STREAM_CODEC,
                ClickCompactCompressionInputPacket::handle);
        // This is the only payload registered play-to-client, so its handler runs on the receiving
        // client rather than the server.
        event.registrar("1").playToClient(CompactEnergyMenuSyncPacket.TYPE, CompactEnergyMenuSyncPacket.STREAM_CODEC,
                CompactEnergyMenuSyncPacket::handle);
    }
}
