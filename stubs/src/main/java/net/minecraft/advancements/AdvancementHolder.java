// Stand-in for Minecraft 1.21.1 (net.minecraft.advancements.AdvancementHolder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id) {
}
