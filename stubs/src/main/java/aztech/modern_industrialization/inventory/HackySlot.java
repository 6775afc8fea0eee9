// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.HackySlot): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** A slot that reads and writes its stack through two callbacks instead of a container. */
public abstract class HackySlot extends Slot {
    public HackySlot(int x, int y) {
        super(new SimpleContainer(1), 0, x, y);
    }

    protected abstract ItemStack getRealStack();

    protected abstract void setRealStack(ItemStack stack);

    @Override
    public ItemStack getItem() {
        return getRealStack();
    }

    @Override
    public void set(ItemStack stack) {
        setRealStack(stack);
        setChanged();
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack rest = getRealStack().copy();
        ItemStack taken = rest.split(amount);
        setRealStack(rest);
        return taken;
    }

    @Override
    public void setChanged() {
    }
}
