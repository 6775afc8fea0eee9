// Stand-in for Minecraft 1.21.1 (net.minecraft.world.phys.Vec3): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
}
