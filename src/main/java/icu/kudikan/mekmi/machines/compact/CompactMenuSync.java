/*
 * Forces immediate menu synchronisation for one machine to every player in a server level who has
 * that machine's menu open. Vacuum freezer menus are matched by their machine reference and also
 * receive an extra exact-energy packet; other menus are matched through MI's server machine menu
 * block entity.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.gui.MachineMenuServer;

import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.PacketDistributor;

public final class CompactMenuSync {
    private CompactMenuSync() {
    }

    public static void broadcastFullState(ServerLevel level, Object machine) {
        // Skips client levels and null inputs, so it is harmless to call from shared code paths.
        if (level == null || level.isClientSide() || machine == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            AbstractContainerMenu menu = player.containerMenu;
            // Matching uses reference identity, so only menus bound to this exact machine object
            // are refreshed.
            boolean sameMachine = menu instanceof CompactVacuumFreezerMenu freezerMenu && freezerMenu.machine() == machine;
            if (!sameMachine && menu instanceof MachineMenuServer serverMenu) {
                sameMachine = serverMenu.blockEntity == machine;
            }
            if (sameMachine) {
                // broadcastChanges sends the pending slot and data updates now instead of waiting
                // for the menu's normal tick.
                menu.broadcastChanges();
                if (menu instanceof CompactVacuumFreezerMenu freezerMenu) {
                    // The exact energy packet is sent after the regular broadcast, so the client
                    // receives it alongside the ordinary updates.
                    PacketDistributor.sendToPlayer(player, freezerMenu.exactEnergySyncPacket());
                }
            }
        }
    }
}
