// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.IComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** A piece of machine state saved with the block entity. */
public interface IComponent {
    void writeNbt(CompoundTag tag, HolderLookup.Provider registries);

    void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine);

    default void writeClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
        writeNbt(tag, registries);
    }

    default void readClientNbt(CompoundTag tag, HolderLookup.Provider registries) {
        readNbt(tag, registries, false);
    }
}
