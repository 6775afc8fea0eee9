// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.PlacedByComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.machines.IComponent;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Remembers who placed the machine. */
public final class PlacedByComponent implements IComponent {
    public UUID placerId;

    public void onPlaced(LivingEntity placer) {
        if (placer != null) {
            placerId = placer.getUUID();
        }
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        if (placerId != null) {
            tag.putUUID("placedBy", placerId);
        }
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        placerId = tag.hasUUID("placedBy") ? tag.getUUID("placedBy") : null;
    }
}
