/*
 * Asks the server to cycle the port assignment of one port type on one machine side, for the
 * compact fluid machine behind the player's open menu. Both enums travel as ordinals and are
 * bounds-checked against the enum sizes before being turned back into constants, so out-of-range
 * values from the client are dropped instead of throwing.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactPortType;

import mekanism.api.RelativeSide;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * portType and relativeSide are ordinals of CompactPortType and RelativeSide, so both sides must
 * share the same enum order.
 */
public record SetCompactPortPacket(int menuId, int portType, int relativeSide) implements CustomPacketPayload {
    public static final Type<SetCompactPortPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "set_compact_port"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCompactPortPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    SetCompactPortPacket::menuId,
                    ByteBufCodecs.VAR_INT,
                    SetCompactPortPacket::portType,
                    ByteBufCodecs.VAR_INT,
                    SetCompactPortPacket::relativeSide,
                    SetCompactPortPacket::new
            );

    @Override
    public Type<SetCompactPortPacket> type() {
        return TYPE;
    }

    public static void handle(SetCompactPortPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(CompactMenuAccess.find(player, packet.menuId(), CompactFluidMachine.class) instanceof CompactFluidMachine machine)) {
                return;
            }
            // This check prevents an ArrayIndexOutOfBoundsException from values()[...]; for
            // example, an enum with 6 constants accepts 0 to 5 and silently drops 6 or -1.
            if (packet.portType() < 0 || packet.portType() >= CompactPortType.values().length) {
                return;
            }
            if (packet.relativeSide() < 0 || packet.relativeSide() >= RelativeSide.values().length) {
                return;
            }
            machine.cyclePort(CompactPortType.values()[packet.portType()], RelativeSide.values()[packet.relativeSide()]);
            // Pushes the changed port state to the client's copy of the menu.
            player.containerMenu.broadcastChanges();
        });
    }
}
