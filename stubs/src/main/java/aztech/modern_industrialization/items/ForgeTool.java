// Stand-in for Modern Industrialization (aztech.modern_industrialization.items.ForgeTool): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.items;

import aztech.modern_industrialization.MI;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public final class ForgeTool {
    public static final TagKey<Item> TAG = TagKey.create(Registries.ITEM, MI.id("forge_hammer_tools"));

    private ForgeTool() {
    }
}
