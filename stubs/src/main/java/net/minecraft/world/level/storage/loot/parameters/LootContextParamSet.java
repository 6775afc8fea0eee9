// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.parameters.LootContextParamSet): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;

/** A named set of loot context parameters; its name is the loot table's "type". */
public record LootContextParamSet(ResourceLocation name) {
}
