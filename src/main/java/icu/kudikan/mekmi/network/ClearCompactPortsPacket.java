/*
 * Asks the compact fluid machine behind the open menu to clear every port of one CompactPortType.
 * The codec sends two VarInts: the menu id and the port type's ordinal. The handler runs through
 * enqueueWork and resolves the machine with CompactMenuAccess.find. It bounds-checks the ordinal
 * and then clears the ports before pushing the menu's changes to the client.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactPortType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClearCompactPortsPacket(int menuId, int portType) implements CustomPacketPayload {
    public static final Type<ClearCompactPortsPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "clear_compact_ports"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearCompactPortsPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClearCompactPortsPacket::menuId,
                    ByteBufCodecs.VAR_INT, ClearCompactPortsPacket::portType,
                    ClearCompactPortsPacket::new);

    @Override public Type<ClearCompactPortsPacket> type() { return TYPE; }

    public static void handle(ClearCompactPortsPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CompactFluidMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactFluidMachine.class);
                // The ordinal must lie in [0, CompactPortType.values().length), and anything
                // outside is ignored. The enum's declaration order is therefore the wire format:
                // reordering the constants changes which ports a given number clears.
                if (machine != null && packet.portType() >= 0 && packet.portType() < CompactPortType.values().length) {
                    machine.clearPorts(CompactPortType.values()[packet.portType()]);
                    // This sends the changed menu state to the client now rather than waiting for
                    // the next regular menu sync.
                    player.containerMenu.broadcastChanges();
                }
            }
        });
    }
}
