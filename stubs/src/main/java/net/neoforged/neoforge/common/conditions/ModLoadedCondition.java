// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.common.conditions.ModLoadedCondition): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.common.conditions;

import net.neoforged.fml.ModList;

public record ModLoadedCondition(String modid) implements ICondition {
    @Override
    public boolean test() {
        return ModList.get().isLoaded(modid);
    }
}
