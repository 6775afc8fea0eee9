/*
 * Lists the Modern Industrialization fuel rods that fuel recipes can use, each paired with the
 * depleted rod it turns into and a rod count. The full list is built once when the class loads,
 * from five material families of three rods each, giving 15 entries. available() trims it at call
 * time to entries whose items are actually registered, so callers that depend on installed content
 * should use it rather than all(). Stacks and recipe paths are derived per entry from its ids.
 */
package icu.kudikan.mekmi.machines.nuclear;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.nuclear.NuclearFuel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record NuclearFuelVariant(ResourceLocation fuelId, ResourceLocation depletedId, int size) {
    /**
     * Built during class initialization through the record constructor, so a non-positive size in
     * createAll would make class loading fail.
     */
    private static final List<NuclearFuelVariant> ALL = createAll();

    public NuclearFuelVariant {
        if (size <= 0) {
            throw new IllegalArgumentException("Nuclear fuel size must be positive");
        }
    }

    public static List<NuclearFuelVariant> all() {
        return ALL;
    }

    public static List<NuclearFuelVariant> available() {
        List<NuclearFuelVariant> result = new ArrayList<>();
        for (NuclearFuelVariant variant : ALL) {
            // The fuel id must resolve to an item that is a NuclearFuel, not merely any registered
            // item; the depleted id only has to be registered.
            if (isFuel(variant.fuelId()) && BuiltInRegistries.ITEM.containsKey(variant.depletedId())) {
                result.add(variant);
            }
        }
        return List.copyOf(result);
    }

    public ItemStack fuelStack() {
        return BuiltInRegistries.ITEM.get(fuelId).getDefaultInstance();
    }

    public ItemStack depletedStack() {
        return BuiltInRegistries.ITEM.get(depletedId).getDefaultInstance();
    }

    public String recipePath() {
        // Removes every "_rod", e.g. le_uranium_fuel_rod_quad becomes le_uranium_fuel_quad and
        // uranium_fuel_rod becomes uranium_fuel.
        return fuelId.getPath().replace("_rod", "");
    }

    private static boolean isFuel(ResourceLocation id) {
        return BuiltInRegistries.ITEM.getOptional(id).filter(NuclearFuel.class::isInstance).isPresent();
    }

    private static List<NuclearFuelVariant> createAll() {
        List<NuclearFuelVariant> result = new ArrayList<>();
        addFamily(result, "uranium");
        addFamily(result, "le_uranium");
        addFamily(result, "he_uranium");
        addFamily(result, "le_mox");
        addFamily(result, "he_mox");
        return List.copyOf(result);
    }

    /**
     * The single, double and quad rods of one material share one depleted id and get sizes 1, 2
     * and 4.
     */
    private static void addFamily(List<NuclearFuelVariant> result, String material) {
        ResourceLocation depleted = MI.id(material + "_fuel_rod_depleted");
        result.add(new NuclearFuelVariant(MI.id(material + "_fuel_rod"), depleted, 1));
        result.add(new NuclearFuelVariant(MI.id(material + "_fuel_rod_double"), depleted, 2));
        result.add(new NuclearFuelVariant(MI.id(material + "_fuel_rod_quad"), depleted, 4));
    }
}
