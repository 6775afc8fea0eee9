/*
 * Forwards a click on a compact Mekanism-upgrade machine's upgrade input to the server. The codec
 * carries the menu id as a VarInt and an installAll flag. The handler runs through enqueueWork,
 * only for a server player. It resolves the CompactMekUpgradeMachine behind the open menu with
 * CompactMenuAccess.find, then calls clickUpgradeInput with the player and flag.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClickCompactUpgradeInputPacket(int menuId, boolean installAll) implements CustomPacketPayload {
    public static final Type<ClickCompactUpgradeInputPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "click_compact_upgrade_input"));
    /**
     * The wire order is the menu id then the flag, and the decoder rebuilds the record with the
     * constructor in that same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClickCompactUpgradeInputPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClickCompactUpgradeInputPacket::menuId,
                    ByteBufCodecs.BOOL, ClickCompactUpgradeInputPacket::installAll,
                    ClickCompactUpgradeInputPacket::new);

    @Override public Type<ClickCompactUpgradeInputPacket> type() { return TYPE; }

    public static void handle(ClickCompactUpgradeInputPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CompactMekUpgradeMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactMekUpgradeMachine.class);
                // A stale menu id or another machine type yields null, so the click is dropped.
                // This handler sends no explicit broadcastChanges after the call.
                if (machine != null) machine.clickUpgradeInput(player, packet.installAll());
            }
        });
    }
}
