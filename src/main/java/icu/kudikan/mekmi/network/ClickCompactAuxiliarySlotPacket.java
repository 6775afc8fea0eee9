/*
 * Handles a click on one slot of a compact machine's auxiliary inventory. The tool flag chooses
 * the tool warehouse when true and the template warehouse when false. The wire order is a VarInt
 * menu id, a boolean, then a VarInt slot. On the main thread, the handler finds the
 * CompactAuxiliaryMachine behind the open menu through CompactMenuAccess.find and validates the
 * slot and the chosen warehouse. It then passes the player, flag and slot to clickAuxiliarySlot.
 */
package icu.kudikan.mekmi.network;

import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClickCompactAuxiliarySlotPacket(int menuId, boolean tool, int slot) implements CustomPacketPayload {
    public static final Type<ClickCompactAuxiliarySlotPacket> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "click_compact_auxiliary_slot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, ClickCompactAuxiliarySlotPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ClickCompactAuxiliarySlotPacket::menuId,
                    ByteBufCodecs.BOOL, ClickCompactAuxiliarySlotPacket::tool,
                    ByteBufCodecs.VAR_INT, ClickCompactAuxiliarySlotPacket::slot,
                    ClickCompactAuxiliarySlotPacket::new);

    @Override public Type<ClickCompactAuxiliarySlotPacket> type() { return TYPE; }

    public static void handle(ClickCompactAuxiliarySlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                CompactAuxiliaryMachine machine = CompactMenuAccess.find(player, packet.menuId(), CompactAuxiliaryMachine.class);
                // The slot must lie in [0, CompactAuxiliaryInventory.SLOT_COUNT). A negative slot,
                // or one equal to SLOT_COUNT, is ignored.
                if (machine != null && packet.slot() >= 0 && packet.slot() < CompactAuxiliaryInventory.SLOT_COUNT) {
                    // Only the warehouse the click targets is checked. A tool click on a machine
                    // that has a template warehouse but no tool warehouse does nothing.
                    if (packet.tool() ? machine.hasToolWarehouse() : machine.hasTemplateWarehouse()) {
                        machine.clickAuxiliarySlot(player, packet.tool(), packet.slot());
                    }
                }
            }
        });
    }
}
