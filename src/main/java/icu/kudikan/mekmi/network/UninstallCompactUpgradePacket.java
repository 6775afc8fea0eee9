/*
 * Removes one or all installed upgrades of a given kind from the compact machine behind the
 * player's open menu. The upgrade index covers a combined range. Values below the size of
 * Mekanism's Upgrade enum select that enum constant, and larger values are resolved through
 * CompactMekUpgradeInventory.externalType. The machine is told its upgrades changed only when
 * something was actually removed.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;

import mekanism.api.Upgrade;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * all is forwarded unchanged to uninstall for both built-in and external upgrades.
 */
public record UninstallCompactUpgradePacket(int menuId, int upgrade, boolean all) implements CustomPacketPayload {
    public static final Type<UninstallCompactUpgradePacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "uninstall_compact_upgrade"));
    public static final StreamCodec<RegistryFriendlyByteBuf, UninstallCompactUpgradePacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT,
                    UninstallCompactUpgradePacket::menuId,
                    ByteBufCodecs.VAR_INT,
                    UninstallCompactUpgradePacket::upgrade,
                    ByteBufCodecs.BOOL,
                    UninstallCompactUpgradePacket::all,
                    UninstallCompactUpgradePacket::new
            );

    @Override
    public Type<UninstallCompactUpgradePacket> type() {
        return TYPE;
    }

    public static void handle(UninstallCompactUpgradePacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            if (!(CompactMenuAccess.find(player, packet.menuId(), CompactMekUpgradeMachine.class) instanceof CompactMekUpgradeMachine machine)) {
                return;
            }
            boolean removed;
            // A negative index has no meaning in either range, so the request ends before removed
            // is read.
            if (packet.upgrade() < 0) {
                return;
            } else if (packet.upgrade() < Upgrade.values().length) {
                removed = machine.mekUpgrades().uninstall(Upgrade.values()[packet.upgrade()], packet.all());
            } else {
                // Indices past Mekanism's own upgrades refer to externally registered upgrade types
                CompactMekUpgradeInventory.ExternalUpgrade external = CompactMekUpgradeInventory.externalType(packet.upgrade());
                // A null lookup means no external type matches the index, so removed stays false
                // and nothing is uninstalled.
                removed = external != null && machine.mekUpgrades().uninstall(external, packet.all());
            }
            // upgradesChanged runs only after a real removal, so a request that removes nothing
            // triggers no change notification.
            if (removed) {
                machine.upgradesChanged();
            }
        });
    }
}
