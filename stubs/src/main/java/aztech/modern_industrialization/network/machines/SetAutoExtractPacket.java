// Stand-in for Modern Industrialization (aztech.modern_industrialization.network.machines.SetAutoExtractPacket): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.network.machines;

import aztech.modern_industrialization.MI;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client to server: turn a machine's item or fluid auto-extract on or off. */
public record SetAutoExtractPacket(int syncId, boolean isItem, boolean isExtract) implements CustomPacketPayload {
    public static final Type<SetAutoExtractPacket> TYPE = new Type<>(MI.id("set_auto_extract"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SetAutoExtractPacket> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public SetAutoExtractPacket decode(RegistryFriendlyByteBuf buf) {
            return new SetAutoExtractPacket(buf.readVarInt(), buf.readBoolean(), buf.readBoolean());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, SetAutoExtractPacket packet) {
            buf.writeVarInt(packet.syncId());
            buf.writeBoolean(packet.isItem());
            buf.writeBoolean(packet.isExtract());
        }
    };

    public void sendToServer() {
        PacketDistributor.sendToServer(this);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
