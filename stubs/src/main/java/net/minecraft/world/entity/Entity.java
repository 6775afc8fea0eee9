// Stand-in for Minecraft 1.21.1 (net.minecraft.world.entity.Entity): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public abstract class Entity {
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private Direction facing = Direction.NORTH;
    private boolean removed;

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px;
        double dy = y - py;
        double dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(net.minecraft.world.phys.Vec3 pos) {
        return distanceToSqr(pos.x(), pos.y(), pos.z());
    }

    /** Horizontal facing of the entity. */
    public Direction getDirection() {
        // A stored field set by setDirection, where Minecraft derives the facing from the yaw.
        return facing;
    }

    public void setDirection(Direction facing) {
        this.facing = facing;
    }

    public boolean isAlive() {
        // This is always true, since nothing sets removed. Minecraft's is false once the entity is
        // removed, and for living entities also at zero health.
        return !removed;
    }
}
