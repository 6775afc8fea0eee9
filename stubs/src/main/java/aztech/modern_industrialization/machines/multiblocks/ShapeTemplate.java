// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.ShapeTemplate): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import aztech.modern_industrialization.machines.models.MachineCasing;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

/** A multiblock shape: member blocks by position relative to the controller. */
public record ShapeTemplate(MachineCasing hatchCasing, Map<BlockPos, SimpleMember> members, Map<BlockPos, HatchFlags> hatchFlags) {
    public static final class Builder {
        private final MachineCasing hatchCasing;
        private final Map<BlockPos, SimpleMember> members = new LinkedHashMap<>();
        private final Map<BlockPos, HatchFlags> hatchFlags = new LinkedHashMap<>();

        public Builder(MachineCasing hatchCasing) {
            this.hatchCasing = hatchCasing;
        }

        /** A 3x3 layer at height y behind the controller, hollow if asked. */
        public Builder add3by3(int y, SimpleMember member, boolean hollow, HatchFlags flags) {
            for (int x = -1; x <= 1; x++) {
                for (int z = 0; z <= 2; z++) {
                    if (hollow && x == 0 && z == 1) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    members.put(pos, member);
                    if (flags != null) {
                        hatchFlags.put(pos, flags);
                    }
                }
            }
            return this;
        }

        public ShapeTemplate build() {
            return new ShapeTemplate(hatchCasing, Map.copyOf(members), Map.copyOf(hatchFlags));
        }
    }
}
