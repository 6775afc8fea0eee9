// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.OrientationComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.machines.IComponent;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/** Facing and output side of a machine, with its auto-extract flags. */
public final class OrientationComponent implements IComponent {
    public final Params params;
    public Direction facingDirection = Direction.NORTH;
    public Direction outputDirection = Direction.SOUTH;
    public boolean extractItems;
    public boolean extractFluids;

    public OrientationComponent(Params params) {
        this.params = params;
    }

    public void onPlaced(LivingEntity placer) {
        if (placer != null) {
            facingDirection = params.hasFacing ? placer.getDirection().getOpposite() : Direction.NORTH;
            outputDirection = facingDirection.getOpposite();
        }
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("facingDirection", facingDirection.get3DDataValue());
        tag.putInt("outputDirection", outputDirection.get3DDataValue());
        tag.putBoolean("extractItems", extractItems);
        tag.putBoolean("extractFluids", extractFluids);
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        if (tag.contains("facingDirection")) {
            facingDirection = Direction.from3DDataValue(tag.getInt("facingDirection"));
            outputDirection = Direction.from3DDataValue(tag.getInt("outputDirection"));
        }
        extractItems = tag.getBoolean("extractItems");
        extractFluids = tag.getBoolean("extractFluids");
    }

    public static final class Params {
        public final boolean hasFacing;
        public final boolean hasExtractItems;
        public final boolean hasExtractFluids;

        public Params(boolean hasOutput, boolean hasExtractItems, boolean hasExtractFluids) {
            this(true, hasOutput, hasExtractItems, hasExtractFluids);
        }

        private Params(boolean hasFacing, boolean hasOutput, boolean hasExtractItems, boolean hasExtractFluids) {
            this.hasFacing = hasFacing;
            this.hasExtractItems = hasOutput && hasExtractItems;
            this.hasExtractFluids = hasOutput && hasExtractFluids;
        }

        public static Params noFacing(boolean hasExtractItems, boolean hasExtractFluids) {
            return new Params(false, true, hasExtractItems, hasExtractFluids);
        }
    }
}
