// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.entries;

public abstract class LootPoolEntryContainer {
    public abstract static class Builder<T extends Builder<T>> {
        public abstract LootPoolEntryContainer build();
    }
}
