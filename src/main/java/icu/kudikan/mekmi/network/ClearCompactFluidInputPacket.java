/*
 * Asks the compact fluid machine behind the player's open menu to clear its fluid input. The codec
 * carries only the menu id, as a VarInt. handle defers the work with enqueueWork, resolves the
 * machine through CompactMenuAccess.find and calls clearFluidInput.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearCompactFluidInputPacket(int menuId) implements CustomPacketPayload {
    public static final Type<ClearCompactFluidInputPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "clear_compact_fluid_input"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearCompactFluidInputPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, ClearCompactFluidInputPacket::menuId, ClearCompactFluidInputPacket::new);

    @Override public Type<ClearCompactFluidInputPacket> type() { return TYPE; }

    public static void handle(ClearCompactFluidInputPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The handler acts only for a server player, so receipt on any other side does
            // nothing.
            if (context.player() instanceof ServerPlayer player) {
                CompactFluidMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactFluidMachine.class);
                // find returns null when the id no longer matches the open menu or the machine is
                // not a CompactFluidMachine. In that case the request is dropped without effect.
                if (machine != null) machine.clearFluidInput();
            }
        });
    }
}
