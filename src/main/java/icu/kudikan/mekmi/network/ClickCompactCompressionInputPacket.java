/*
 * Forwards a click on a compact compression machine's upgrade input to the server-side machine.
 * The codec carries the menu id as a VarInt and a contributeAll flag. The handler runs through
 * enqueueWork, only for a server player, and resolves the CompactCompressionMachine behind the
 * open menu with CompactMenuAccess.find. It then calls clickCompressionUpgradeInput.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClickCompactCompressionInputPacket(int menuId, boolean contributeAll) implements CustomPacketPayload {
    public static final Type<ClickCompactCompressionInputPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "click_compact_compression_input"));
    /**
     * The composite order is the wire order, VarInt then boolean. Both sides must agree on it, so
     * adding or reordering fields changes the format for both ends.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClickCompactCompressionInputPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClickCompactCompressionInputPacket::menuId,
                    ByteBufCodecs.BOOL, ClickCompactCompressionInputPacket::contributeAll,
                    ClickCompactCompressionInputPacket::new);

    @Override public Type<ClickCompactCompressionInputPacket> type() { return TYPE; }

    public static void handle(ClickCompactCompressionInputPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CompactCompressionMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactCompressionMachine.class);
                // Nothing happens when find returns null, either because the menu id is stale or
                // because the machine is of another type. The flag is passed through unchanged,
                // and its meaning is decided by clickCompressionUpgradeInput.
                if (machine != null) machine.clickCompressionUpgradeInput(player, packet.contributeAll());
            }
        });
    }
}
