// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.MultiPlayerGameMode): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.neoforged.neoforge.network.PacketDistributor;

/** Applies a container click on the client menu and, like the click packet, on the connected server player's menu. */
public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId != containerId) {
            return;
        }
        player.containerMenu.clicked(slotId, button, type, player);
        ServerPlayer server = PacketDistributor.connectedPlayer();
        if (server != null && server.containerMenu.containerId == containerId) {
            server.containerMenu.clicked(slotId, button, type, server);
            server.containerMenu.broadcastChanges();
        }
    }
}
