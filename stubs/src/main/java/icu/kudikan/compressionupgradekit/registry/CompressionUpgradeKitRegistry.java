// Stand-in for Compression Upgrade Kit (icu.kudikan.compressionupgradekit.registry.CompressionUpgradeKitRegistry): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.compressionupgradekit.registry;

import icu.kudikan.compressionupgradekit.api.CompressionRatio;
import icu.kudikan.compressionupgradekit.api.CompressionUpgradeGrade;
import icu.kudikan.compressionupgradekit.api.CompressionUpgradeKitItem;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** One kit per grade and ratio: compression_upgrade_kit:<grade>_compression_factory_upgrade_kit_x<ratio>. */
public final class CompressionUpgradeKitRegistry {
    public static final String MOD_ID = "compression_upgrade_kit";
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MOD_ID);
    private static final Map<CompressionUpgradeGrade, Map<CompressionRatio, DeferredHolder<Item, CompressionUpgradeKitItem>>> KITS =
            new EnumMap<>(CompressionUpgradeGrade.class);

    static {
        for (CompressionUpgradeGrade grade : CompressionUpgradeGrade.values()) {
            Map<CompressionRatio, DeferredHolder<Item, CompressionUpgradeKitItem>> byRatio = new EnumMap<>(CompressionRatio.class);
            for (CompressionRatio ratio : CompressionRatio.values()) {
                byRatio.put(ratio, ITEMS.register(grade.id() + "_compression_factory_upgrade_kit_" + ratio.suffix(),
                        () -> new CompressionUpgradeKitItem(new Item.Properties(), grade, ratio)));
            }
            KITS.put(grade, byRatio);
        }
    }

    private CompressionUpgradeKitRegistry() {
    }

    /** Called by the loader as the kit mod's constructor would. */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    public static DeferredHolder<Item, CompressionUpgradeKitItem> item(CompressionUpgradeGrade grade, CompressionRatio ratio) {
        return KITS.get(grade).get(ratio);
    }
}
