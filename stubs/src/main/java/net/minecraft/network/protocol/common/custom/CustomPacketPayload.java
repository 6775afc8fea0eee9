// Stand-in for Minecraft 1.21.1 (net.minecraft.network.protocol.common.custom.CustomPacketPayload): only what mekmi calls; written from mekmi's callers.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
