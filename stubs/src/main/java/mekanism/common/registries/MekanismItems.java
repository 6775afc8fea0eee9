// Stand-in for Mekanism (mekanism.common.registries.MekanismItems): only what mekmi calls; written from mekmi's callers.
package mekanism.common.registries;

import java.util.EnumMap;
import java.util.Map;

import mekanism.api.Upgrade;
import mekanism.api.tier.BaseTier;
import mekanism.common.item.ItemUpgrade;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** mekanism:upgrade_<name> for every Upgrade and mekanism:<tier>_tier_installer for basic..ultimate. */
public final class MekanismItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekanism");
    public static final Map<Upgrade, DeferredHolder<Item, ItemUpgrade>> UPGRADES = new EnumMap<>(Upgrade.class);
    public static final Map<BaseTier, DeferredHolder<Item, Item>> TIER_INSTALLERS = new EnumMap<>(BaseTier.class);

    static {
        for (Upgrade upgrade : Upgrade.values()) {
            UPGRADES.put(upgrade, ITEMS.register("upgrade_" + upgrade.getSerializedName(),
                    () -> new ItemUpgrade(upgrade, new Item.Properties())));
        }
        for (BaseTier tier : BaseTier.values()) {
            if (tier != BaseTier.CREATIVE) {
                // Installers are plain Items here; Mekanism registers them as ItemTierInstaller.
                TIER_INSTALLERS.put(tier, ITEMS.register(tier.getLowerName() + "_tier_installer",
                        () -> new Item(new Item.Properties())));
            }
        }
        // Named by id only, as inputs of mekmi's generated compression recipes.
        for (String id : new String[] {"pellet_antimatter", "pellet_plutonium", "pellet_polonium", "qio_drive_supermassive", "robit",
                "ultimate_induction_cell", "ultimate_induction_provider", "ultimate_control_circuit", "alloy_atomic"}) {
            // Each id gets a plain Item, while Mekanism gives some, such as the robit, their own
            // classes.
            ITEMS.register(id, () -> new Item(new Item.Properties()));
        }
    }

    private MekanismItems() {
    }
}
