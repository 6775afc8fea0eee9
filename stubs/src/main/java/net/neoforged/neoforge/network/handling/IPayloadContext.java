// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.handling.IPayloadContext): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    CompletableFuture<Void> enqueueWork(Runnable task);

    enum PacketFlow {
        SERVERBOUND,
        CLIENTBOUND
    }
}
