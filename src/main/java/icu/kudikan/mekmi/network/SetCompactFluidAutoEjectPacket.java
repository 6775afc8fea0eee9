/*
 * Carries a client's request to switch fluid auto-ejection on or off for the machine behind an
 * open menu. The server looks the machine up by menu id through CompactMenuAccess, applies the
 * flag, and broadcasts menu changes so the client's view updates.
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

public record SetCompactFluidAutoEjectPacket(int menuId, boolean enabled) implements CustomPacketPayload {
    public static final Type<SetCompactFluidAutoEjectPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "set_compact_fluid_auto_eject"));
    /**
     * Encoded as a varint menu id followed by a boolean, in the same order the record constructor
     * takes them.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCompactFluidAutoEjectPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    SetCompactFluidAutoEjectPacket::menuId,
                    ByteBufCodecs.BOOL,
                    SetCompactFluidAutoEjectPacket::enabled,
                    SetCompactFluidAutoEjectPacket::new
            );

    @Override
    public Type<SetCompactFluidAutoEjectPacket> type() {
        return TYPE;
    }

    public static void handle(SetCompactFluidAutoEjectPacket packet, IPayloadContext context) {
        // enqueueWork moves the body off the network thread onto the main thread, where menu and
        // machine state can be touched.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Anything other than a CompactFluidMachine for this menu id fails the instanceof, so
            // the request is dropped.
            if (CompactMenuAccess.find(player, packet.menuId(), CompactFluidMachine.class) instanceof CompactFluidMachine machine) {
                machine.setFluidAutoEject(packet.enabled());
                player.containerMenu.broadcastChanges();
            }
        });
    }
}
