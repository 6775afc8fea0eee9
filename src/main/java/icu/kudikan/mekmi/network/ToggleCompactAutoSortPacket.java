/*
 * Toggles automatic sorting on a compact electric blast furnace when the player asks from its open
 * menu. Unlike the other compact packets, it does not go through CompactMenuAccess and instead
 * inspects the player's open container directly.
 */
package icu.kudikan.mekmi.network;

import aztech.modern_industrialization.machines.gui.MachineMenuServer;

import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ToggleCompactAutoSortPacket(int menuId) implements CustomPacketPayload {
    public static final Type<ToggleCompactAutoSortPacket> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "toggle_compact_auto_sort"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleCompactAutoSortPacket> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_INT, ToggleCompactAutoSortPacket::menuId, ToggleCompactAutoSortPacket::new);

    @Override
    public Type<ToggleCompactAutoSortPacket> type() {
        return TYPE;
    }

    public static void handle(ToggleCompactAutoSortPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            // All three conditions must hold. The id must match the menu the player still has
            // open, that menu must be Modern Industrialization's server-side machine menu, and its
            // block entity must be the blast furnace; any other request is ignored.
            if (player.containerMenu.containerId == packet.menuId()
                    && player.containerMenu instanceof MachineMenuServer menu
                    && menu.blockEntity instanceof CompactElectricBlastFurnaceBlockEntity machine) {
                machine.toggleAutoSorting();
            }
        });
    }
}
