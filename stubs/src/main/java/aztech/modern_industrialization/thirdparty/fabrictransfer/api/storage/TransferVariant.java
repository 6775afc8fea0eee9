// Stand-in for Modern Industrialization (aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage.TransferVariant): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage;

import net.minecraft.nbt.CompoundTag;

public interface TransferVariant<O> {
    boolean isBlank();

    O getObject();

    CompoundTag toNbt();
}
