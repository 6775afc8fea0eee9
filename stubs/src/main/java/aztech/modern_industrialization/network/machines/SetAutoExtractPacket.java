// Stand-in for Modern Industrialization (aztech.modern_industrialization.network.machines.SetAutoExtractPacket): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.network.machines;

import aztech.modern_industrialization.MI;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

/** Client to server: turn a machine's item or fluid auto-extract on or off. */
public record SetAutoExtractPacket(int syncId, boolean isItem, boolean isExtract) implements CustomPacketPayload {
    public static final Type<SetAutoExtractPacket> TYPE = new Type<>(MI.id("set_auto_extract"));

    public void sendToServer() {
        PacketDistributor.sendToServer(this);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
