/*
 * Toggles the private setting of whichever compact machine owns the player's open menu. The
 * handler tries CompactMenuAccess with one target class after another: first the
 * CompactMekanismMenuMachine type, then five specific block entity classes. The first match gets
 * togglePrivate with the requesting player, the menu changes are broadcast, and the remaining
 * probes are skipped by returning. A menu that matches none of them leaves everything unchanged.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.blockentities.CompactDistillationTowerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactHeatExchangerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactImplosionCompressorBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Only the menu id is sent, and the server works out which machine it refers to.
 */
public record SetCompactSecurityPacket(int menuId) implements CustomPacketPayload {
    public static final Type<SetCompactSecurityPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "set_compact_security"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetCompactSecurityPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, SetCompactSecurityPacket::menuId, SetCompactSecurityPacket::new);

    @Override
    public Type<SetCompactSecurityPacket> type() {
        return TYPE;
    }

    public static void handle(SetCompactSecurityPacket payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // Because this probe runs first, a machine that is both a CompactMekanismMenuMachine
            // and one of the block entity classes below is handled through this branch.
            if (CompactMenuAccess.find(player, payload.menuId(), CompactMekanismMenuMachine.class) instanceof CompactMekanismMenuMachine machine) {
                machine.togglePrivate(player);
                player.containerMenu.broadcastChanges();
                // The return matters here: without it, a later probe that also matched the same
                // menu would toggle the setting a second time and flip it back.
                return;
            }
            if (CompactMenuAccess.find(player, payload.menuId(), CompactElectricBlastFurnaceBlockEntity.class) instanceof CompactElectricBlastFurnaceBlockEntity furnace) {
                furnace.togglePrivate(player);
                player.containerMenu.broadcastChanges();
                return;
            }
            if (CompactMenuAccess.find(player, payload.menuId(), CompactDistillationTowerBlockEntity.class) instanceof CompactDistillationTowerBlockEntity tower) {
                tower.togglePrivate(player);
                player.containerMenu.broadcastChanges();
                return;
            }
            if (CompactMenuAccess.find(player, payload.menuId(), CompactVacuumFreezerBlockEntity.class) instanceof CompactVacuumFreezerBlockEntity freezer) {
                freezer.togglePrivate(player);
                player.containerMenu.broadcastChanges();
                return;
            }
            if (CompactMenuAccess.find(player, payload.menuId(), CompactImplosionCompressorBlockEntity.class) instanceof CompactImplosionCompressorBlockEntity compressor) {
                compressor.togglePrivate(player);
                player.containerMenu.broadcastChanges();
                return;
            }
            // The last probe needs no return because nothing follows it. A new machine type added
            // after it needs a return added here.
            if (CompactMenuAccess.find(player, payload.menuId(), CompactHeatExchangerBlockEntity.class) instanceof CompactHeatExchangerBlockEntity exchanger) {
                exchanger.togglePrivate(player);
                player.containerMenu.broadcastChanges();
            }
        });
    }
}
