// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.LootPool): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public record LootPool(NumberProvider rolls, List<LootPoolEntryContainer> entries) {
    public static Builder lootPool() {
        return new Builder();
    }

    public static class Builder {
        private NumberProvider rolls = ConstantValue.exactly(1);
        private final List<LootPoolEntryContainer> entries = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootPoolEntryContainer.Builder<?> entry) {
            entries.add(entry.build());
            return this;
        }

        /**
         * Unlike Minecraft's builder, whose build throws when rolls is null, this stub builds a
         * pool with null rolls after setRolls(null).
         */
        public LootPool build() {
            return new LootPool(rolls, List.copyOf(entries));
        }
    }
}
