/*
 * Produces a block loot table for each mekmi block that has an item with the same id, where that
 * item is a BlockItem placing exactly that block. Each table drops one of that item. Blocks
 * without such an item are filtered out and get no table.
 */
package icu.kudikan.mekmi.datagen;

import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

final class MekmiBlockLoot implements LootTableSubProvider {
    MekmiBlockLoot(HolderLookup.Provider registries) {
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        // Walks every registered block and keeps only those in the mekmi namespace.
        BuiltInRegistries.BLOCK.entrySet().stream()
            .filter(entry -> entry.getKey().location().getNamespace().equals("mekmi"))
            .filter(entry -> BuiltInRegistries.ITEM.get(entry.getKey().location()) instanceof BlockItem blockItem
                && blockItem.getBlock() == entry.getValue())
            .forEach(entry -> {
                // The cast holds because the second filter only lets through entries whose same-id
                // item is a BlockItem for this exact block.
                BlockItem blockItem = (BlockItem) BuiltInRegistries.ITEM.get(entry.getKey().location());
                // For example, the block mekmi:basic_crusher gets the table id
                // mekmi:blocks/basic_crusher.
                ResourceLocation tableId = entry.getKey().location().withPrefix("blocks/");
                ResourceKey<LootTable> tableKey = ResourceKey.create(Registries.LOOT_TABLE, tableId);
                // A single pool rolled exactly once with one item entry, so breaking the block
                // yields one of its item, with no conditions or functions applied.
                LootTable.Builder table = LootTable.lootTable()
                    .withPool(LootPool.lootPool()
                        .setRolls(ConstantValue.exactly(1))
                        .add(LootItem.lootTableItem(blockItem)));
                output.accept(tableKey, table);
            });
    }
}
