// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.network.registration.PayloadRegistrar): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** Registers payload types with their codec and handler; the registrations are kept for PacketDistributor. */
public class PayloadRegistrar {
    public static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    private final String version;

    public PayloadRegistrar(String version) {
        // The version is only stored and never read in this stub, whereas NeoForge checks payload
        // versions when a connection is negotiated.
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, true, false);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(type, codec, handler, false, true);
    }

    private <T extends CustomPacketPayload> PayloadRegistrar add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        if (REGISTRATIONS.putIfAbsent(type.id(), new Registration<>(type, codec, handler, toServer, toClient)) != null) {
            throw new IllegalArgumentException("Payload " + type.id() + " registered twice");
        }
        return this;
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer, boolean toClient) {
        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }

        @SuppressWarnings("unchecked")
        public void encode(RegistryFriendlyByteBuf buf, CustomPacketPayload payload) {
            codec.encode(buf, (T) payload);
        }
    }
}
