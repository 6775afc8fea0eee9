/*
 * Prints how many blocks, items, block entity types, menus and creative tabs exist under the mod's
 * namespace. It adds the loader's counts of payloads, capability providers and JEI categories, the
 * mod blocks whose path contains "infinite", and the mod's log lines.
 */
package icu.kudikan.mekmi.start;

import icu.kudikan.mekmi.Mekmi;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.fml.loading.StandInLoader;

/** Prints what the mod registered while loading. */
final class RegistrationSummary {
    private RegistrationSummary() {
    }

    static void print(StandInLoader loader) {
        System.out.println("== registration summary");
        System.out.println("blocks: " + count(BuiltInRegistries.BLOCK));
        System.out.println("items: " + count(BuiltInRegistries.ITEM));
        System.out.println("block entity types: " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("menus: " + count(BuiltInRegistries.MENU));
        System.out.println("creative tabs: " + count(BuiltInRegistries.CREATIVE_MODE_TAB));
        System.out.println("payloads: " + loader.payloadCount());
        System.out.println("capability providers: " + loader.capabilityProviderCount());
        System.out.println("JEI categories: " + loader.jei().categories().size());
        // Counts only ids in the mod's namespace whose path contains "infinite", as a substring
        // match.
        System.out.println("infinite tier blocks: " + BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals(Mekmi.MOD_ID) && id.getPath().contains("infinite")).count());
        System.out.println("log lines of the mod:");
        loader.logLines().forEach(line -> System.out.println("  " + line));
    }

    /**
     * Counts only keys in the mod's namespace, so vanilla and other mods' entries are left out.
     */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(Mekmi.MOD_ID)).count();
    }
}
