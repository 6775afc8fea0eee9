// Stand-in for Modern Industrialization (aztech.modern_industrialization.nuclear.NuclearFuel): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.nuclear;

import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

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

    public NuclearFuel(Properties properties, int desintegrationMax, int totalEUbyDesintegration, int size) {
        super(properties.durability(desintegrationMax));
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

    public ItemVariant getNeutronProduct() {
        return ItemVariant.blank();
    }

    public long getNeutronProductAmount() {
        return 0;
    }

    public static void init() {
        String[] families = { "uranium", "le_uranium", "he_uranium", "le_mox", "he_mox" };
        int[] eu = { 8, 4, 12, 4, 12 };
        for (int i = 0; i < families.length; i++) {
            String family = families[i];
            int euPerDesintegration = eu[i];
            MIRegistries.ITEMS.register(family + "_fuel_rod_depleted", () -> new Item(new Item.Properties()));
            MIRegistries.ITEMS.register(family + "_fuel_rod", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 1));
            MIRegistries.ITEMS.register(family + "_fuel_rod_double", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 2));
            MIRegistries.ITEMS.register(family + "_fuel_rod_quad", () -> new NuclearFuel(new Item.Properties(), 10000, euPerDesintegration, 4));
        }
    }

}
