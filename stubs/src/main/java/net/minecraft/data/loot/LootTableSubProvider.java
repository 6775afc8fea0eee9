// Stand-in for Minecraft 1.21.1 (net.minecraft.data.loot.LootTableSubProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data.loot;

import java.util.function.BiConsumer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

@FunctionalInterface
public interface LootTableSubProvider {
    void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output);
}
