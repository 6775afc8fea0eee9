/*
 * Handles a click on a compact electric blast furnace's coil slot, carrying the menu id and slot
 * as VarInts. It does its own lookup instead of calling CompactMenuAccess.find. In order, it
 * checks the menu id, that the open menu is a MachineMenuServer, that its block entity is a
 * CompactElectricBlastFurnaceBlockEntity, and the slot range. Each failed check logs a warning
 * naming the player and the mismatch, then stops. An accepted click is logged at info level with
 * the block position, slot and carried stack before clickCoilSlot applies it for the player.
 */
package icu.kudikan.mekmi.network;

import aztech.modern_industrialization.machines.gui.MachineMenuServer;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactCoilInventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClickCompactCoilSlotPacket(int menuId, int slot) implements CustomPacketPayload {
    public static final Type<ClickCompactCoilSlotPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "click_compact_coil_slot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClickCompactCoilSlotPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClickCompactCoilSlotPacket::menuId,
                    ByteBufCodecs.VAR_INT, ClickCompactCoilSlotPacket::slot,
                    ClickCompactCoilSlotPacket::new);

    @Override public Type<ClickCompactCoilSlotPacket> type() { return TYPE; }

    public static void handle(ClickCompactCoilSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                var currentMenu = player.containerMenu;
                // If the player closed or switched menus before the packet was handled, the ids
                // differ. The click is then rejected rather than landing in another menu.
                if (currentMenu.containerId != packet.menuId()) {
                    Mekmi.LOGGER.warn("Rejected compact coil click from {}: menu id {} does not match current {}",
                            player.getGameProfile().getName(), packet.menuId(), currentMenu.containerId);
                    return;
                }
                if (currentMenu instanceof MachineMenuServer menu) {
                    if (menu.blockEntity instanceof CompactElectricBlastFurnaceBlockEntity machine) {
                        // The slot must lie in [0, CompactCoilInventory.SLOT_COUNT). For example,
                        // -1 or SLOT_COUNT itself takes the warning branch below.
                        if (packet.slot() >= 0 && packet.slot() < CompactCoilInventory.SLOT_COUNT) {
                            // The carried value is the stack the player holds in the menu at
                            // handling time, so the log shows what the click acts with.
                            Mekmi.LOGGER.info("Compact coil click from {} at {}: slot={}, carried={}",
                                    player.getGameProfile().getName(), machine.getBlockPos(), packet.slot(), currentMenu.getCarried());
                            machine.clickCoilSlot(player, packet.slot());
                        } else {
                            Mekmi.LOGGER.warn("Rejected compact coil click from {}: invalid slot {}",
                                    player.getGameProfile().getName(), packet.slot());
                        }
                    } else {
                        Mekmi.LOGGER.warn("Rejected compact coil click from {}: menu block entity is {}",
                                player.getGameProfile().getName(), menu.blockEntity.getClass().getName());
                    }
                } else {
                    Mekmi.LOGGER.warn("Rejected compact coil click from {}: current menu is {}",
                            player.getGameProfile().getName(), currentMenu.getClass().getName());
                }
            } else {
                // This branch is reached when the work runs without a server player, for example
                // on the receiving client.
                Mekmi.LOGGER.warn("Rejected compact coil click: sender is not a server player");
            }
        });
    }
}
