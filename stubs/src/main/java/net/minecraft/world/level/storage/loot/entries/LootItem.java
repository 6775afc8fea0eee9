// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.entries.LootItem): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.entries;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class LootItem extends LootPoolEntryContainer {
    /**
     * Holds the item itself, whereas Minecraft's LootItem holds a registry holder for it.
     */
    private final Item item;

    LootItem(Item item) {
        this.item = item;
    }

    public Item item() {
        return item;
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    public static class Builder extends LootPoolEntryContainer.Builder<Builder> {
        private final Item item;

        Builder(Item item) {
            this.item = item;
        }

        @Override
        public LootItem build() {
            return new LootItem(item);
        }
    }
}
