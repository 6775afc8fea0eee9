// Stand-in for Modern Industrialization (aztech.modern_industrialization.nuclear.NuclearFuel): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.nuclear;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A fuel rod. Remaining desintegrations are kept as the stack's damage, counted up from zero.
 * The fuel families and their rod sizes are MI's; their numbers here are plain placeholders.
 */
public class NuclearFuel extends Item {
    public final int desintegrationMax;
    public final int totalEUbyDesintegration;
    public final int size;
    private final ResourceLocation depleted;

    public NuclearFuel(Properties properties, int desintegrationMax, int totalEUbyDesintegration, int size, ResourceLocation depleted) {
        super(properties.durability(desintegrationMax));
        this.depleted = depleted;
        this.desintegrationMax = desintegrationMax;
        this.totalEUbyDesintegration = totalEUbyDesintegration;
        this.size = size;
    }

    public int getRemainingDesintegrations(ItemStack stack) {
        return desintegrationMax - stack.getDamageValue();
    }

    public void setRemainingDesintegrations(ItemStack stack, int remaining) {
        stack.setDamageValue(desintegrationMax - Math.max(0, Math.min(desintegrationMax, remaining)));
    }

    /** A spent rod becomes its family's depleted rods, one per rod in it. */
    public ItemVariant getNeutronProduct() {
        return ItemVariant.of(BuiltInRegistries.ITEM.get(depleted));
    }

    public long getNeutronProductAmount() {
        return size;
    }

    public static void init() {
        String[] families = { "uranium", "le_uranium", "he_uranium", "le_mox", "he_mox" };
        int[] eu = { 8, 4, 12, 4, 12 };
        for (int i = 0; i < families.length; i++) {
            String family = families[i];
            int euPerDesintegration = eu[i];
            ResourceLocation depleted = MI.id(family + "_fuel_rod_depleted");
            MIRegistries.ITEMS.register(depleted.getPath(), () -> new Item(new Item.Properties()));
            MIRegistries.ITEMS.register(family + "_fuel_rod", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 1, depleted));
            MIRegistries.ITEMS.register(family + "_fuel_rod_double", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 2, depleted));
            MIRegistries.ITEMS.register(family + "_fuel_rod_quad", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 4, depleted));
        }
    }

}
