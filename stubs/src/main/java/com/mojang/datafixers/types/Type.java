// Stand-in for Minecraft 1.21.1 (com.mojang.datafixers.types.Type): only what mekmi calls; written from mekmi's callers.
package com.mojang.datafixers.types;

/** Data-fixer type; the mod only ever passes null. */
public abstract class Type<A> {
}
