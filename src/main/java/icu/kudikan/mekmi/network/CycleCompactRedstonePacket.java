/*
 * Cycles the redstone mode of the compact machine behind the player's open menu. The codec carries
 * the menu id as a VarInt and a backwards flag. The handler runs through enqueueWork, only for a
 * server player. It resolves the CompactRedstoneMachine with CompactMenuAccess.find, cycles the
 * mode, then pushes the menu's changes to the client.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CycleCompactRedstonePacket(int menuId, boolean backwards) implements CustomPacketPayload {
    public static final Type<CycleCompactRedstonePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "cycle_compact_redstone"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CycleCompactRedstonePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CycleCompactRedstonePacket::menuId,
                    ByteBufCodecs.BOOL, CycleCompactRedstonePacket::backwards,
                    CycleCompactRedstonePacket::new);

    @Override public Type<CycleCompactRedstonePacket> type() { return TYPE; }

    public static void handle(CycleCompactRedstonePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CompactRedstoneMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactRedstoneMachine.class);
                if (machine != null) {
                    // The backwards flag is passed straight to cycleRedstoneMode, which decides
                    // the direction of the step.
                    machine.cycleRedstoneMode(packet.backwards());
                    // This sync runs only after a successful cycle, so a rejected packet sends
                    // nothing.
                    player.containerMenu.broadcastChanges();
                }
            }
        });
    }
}
