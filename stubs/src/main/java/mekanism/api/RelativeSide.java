// Stand-in for Mekanism (mekanism.api.RelativeSide): only what mekmi calls; written from mekmi's callers.
package mekanism.api;

import mekanism.api.text.IHasTranslationKey;

import net.minecraft.core.Direction;

/** Sides relative to a block's facing, seen from in front of the block. Ordinals are stored and sent. */
public enum RelativeSide implements IHasTranslationKey {
    FRONT,
    LEFT,
    RIGHT,
    BACK,
    TOP,
    BOTTOM;

    public Direction getDirection(Direction facing) {
        if (facing == Direction.UP || facing == Direction.DOWN) {
            boolean up = facing == Direction.UP;
            return switch (this) {
                case FRONT -> facing;
                case BACK -> facing.getOpposite();
                case TOP -> Direction.NORTH;
                case BOTTOM -> Direction.SOUTH;
                case LEFT -> up ? Direction.WEST : Direction.EAST;
                case RIGHT -> up ? Direction.EAST : Direction.WEST;
            };
        }
        return switch (this) {
            case FRONT -> facing;
            case BACK -> facing.getOpposite();
            case LEFT -> facing.getClockWise();
            case RIGHT -> facing.getCounterClockWise();
            case TOP -> Direction.UP;
            case BOTTOM -> Direction.DOWN;
        };
    }

    public static RelativeSide fromDirections(Direction facing, Direction side) {
        for (RelativeSide relative : values()) {
            if (relative.getDirection(facing) == side) {
                return relative;
            }
        }
        return FRONT;
    }

    @Override
    public String getTranslationKey() {
        return "direction.mekanism." + name().toLowerCase(java.util.Locale.ROOT);
    }
}
