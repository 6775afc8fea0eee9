package icu.kudikan.mekmi.machines.compact;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Block-state helper for replacing one compact machine block with another during a tier upgrade.
 */
public final class CompactOrientedMachineBlock {
    private CompactOrientedMachineBlock() {
    }

    /**
     * Returns target with every property that current also has copied over, so the new block
     * keeps the old facing (and ACTIVE). Properties only one of the states has are left alone.
     */
    public static BlockState preserveFacing(BlockState current, BlockState target) {
        BlockState result = target;
        for (Property<?> property : current.getProperties()) {
            if (result.hasProperty(property)) {
                result = copy(current, result, property);
            }
        }
        return result;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }
}
