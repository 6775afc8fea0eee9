// Stand-in for Modern Industrialization (aztech.modern_industrialization.stats.PlayerStatistics): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.stats;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;

/** Per-player counters of used and produced resources. DUMMY records nothing. */
public class PlayerStatistics {
    public static final PlayerStatistics DUMMY = new PlayerStatistics() {
        @Override
        protected void add(Map<Object, Long> map, Object key, long amount) {
        }
    };

    public final Map<Object, Long> usedItems = new HashMap<>();
    public final Map<Object, Long> producedItems = new HashMap<>();
    public final Map<Object, Long> usedFluids = new HashMap<>();
    public final Map<Object, Long> producedFluids = new HashMap<>();

    protected void add(Map<Object, Long> map, Object key, long amount) {
        map.merge(key, amount, Long::sum);
    }

    public void addUsedItems(Item item, long amount) {
        add(usedItems, item, amount);
    }

    public void addProducedItems(Item item, long amount) {
        add(producedItems, item, amount);
    }

    public void addProducedItems(ServerLevel level, Item item, long amount) {
        addProducedItems(item, amount);
    }

    public void addUsedFluids(Fluid fluid, long amount) {
        add(usedFluids, fluid, amount);
    }

    public void addProducedFluids(Fluid fluid, long amount) {
        add(producedFluids, fluid, amount);
    }
}
