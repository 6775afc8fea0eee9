// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.DropableComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import net.minecraft.world.item.ItemStack;

public interface DropableComponent {
    ItemStack getDrop();
}
