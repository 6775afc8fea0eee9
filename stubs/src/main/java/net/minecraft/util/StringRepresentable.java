// Stand-in for Minecraft 1.21.1 (net.minecraft.util.StringRepresentable): only what mekmi calls; written from mekmi's callers.
package net.minecraft.util;

public interface StringRepresentable {
}
