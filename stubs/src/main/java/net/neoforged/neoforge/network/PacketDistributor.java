// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.PacketDistributor): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Sends payloads over an in-memory connection: each payload is encoded with its registered codec, decoded again
 * and handed to the registered handler with the receiving side's player.
 */
public final class PacketDistributor {
    /** The server-side player of the local client's connection (set by the host when the client joins). */
    private static ServerPlayer connectedPlayer;

    private PacketDistributor() {
    }

    public static void connect(ServerPlayer serverPlayer) {
        connectedPlayer = serverPlayer;
    }

    public static ServerPlayer connectedPlayer() {
        return connectedPlayer;
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (connectedPlayer == null) {
            throw new IllegalStateException("Cannot send serverbound payloads without a connection");
        }
        deliver(payload, connectedPlayer, true, IPayloadContext.PacketFlow.SERVERBOUND);
        for (CustomPacketPayload other : payloads) {
            deliver(other, connectedPlayer, true, IPayloadContext.PacketFlow.SERVERBOUND);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        // Payloads for any player but the locally connected one, or sent while no client player
        // exists, are dropped without error, unlike NeoForge, which sends to whichever player is
        // given.
        if (player != connectedPlayer || Minecraft.getInstance().player == null) {
            return;
        }
        Player client = Minecraft.getInstance().player;
        deliver(payload, client, false, IPayloadContext.PacketFlow.CLIENTBOUND);
        for (CustomPacketPayload other : payloads) {
            deliver(other, client, false, IPayloadContext.PacketFlow.CLIENTBOUND);
        }
    }

    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toServer, IPayloadContext.PacketFlow flow) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.REGISTRATIONS.get(payload.type().id());
        if (registration == null || (toServer ? !registration.toServer() : !registration.toClient())) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for " + flow);
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.level().registryAccess());
        registration.encode(buf, payload);
        CustomPacketPayload decoded = (CustomPacketPayload) registration.codec().decode(buf);
        registration.handle(decoded, new IPayloadContext() {
            @Override
            public Player player() {
                return receiver;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                // Runs the task at once on the calling thread and returns a completed future,
                // where NeoForge queues it for the receiving side's main thread.
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
