// Stand-in for Minecraft 1.21.1 (net.minecraft.world.inventory.DataSlot): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public abstract int get();

    public abstract void set(int value);

    public boolean checkAndClearUpdateFlag() {
        int value = get();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }
}
