/*
 * Steps the recipe selection of a compact universal factory open in the player's menu. The codec
 * carries the menu id as a VarInt and a backwards flag. The handler runs through enqueueWork, only
 * for a server player. It resolves the CompactUniversalFactoryBlockEntity with
 * CompactMenuAccess.find, then calls cycleRecipeSelection with the flag.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CycleUniversalFactoryRecipePacket(int menuId, boolean backwards) implements CustomPacketPayload {
    public static final Type<CycleUniversalFactoryRecipePacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "cycle_universal_factory_recipe"));
    public static final StreamCodec<RegistryFriendlyByteBuf, CycleUniversalFactoryRecipePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CycleUniversalFactoryRecipePacket::menuId,
                    ByteBufCodecs.BOOL, CycleUniversalFactoryRecipePacket::backwards,
                    CycleUniversalFactoryRecipePacket::new);

    @Override public Type<CycleUniversalFactoryRecipePacket> type() { return TYPE; }

    public static void handle(CycleUniversalFactoryRecipePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // find returns null when the menu id is stale or the open machine is not a
                // universal factory. The whole request is then ignored.
                CompactUniversalFactoryBlockEntity factory = CompactMenuAccess.find(player, packet.menuId(), CompactUniversalFactoryBlockEntity.class);
                if (factory != null) {
                    factory.cycleRecipeSelection(packet.backwards());
                    // Broadcasting right after the selection changes lets the client's menu show
                    // the new recipe without waiting for the regular sync.
                    player.containerMenu.broadcastChanges();
                }
            }
        });
    }
}
