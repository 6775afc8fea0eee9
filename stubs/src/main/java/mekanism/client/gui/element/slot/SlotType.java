// Stand-in for Mekanism (mekanism.client.gui.element.slot.SlotType): only what mekmi calls; written from mekmi's callers.
package mekanism.client.gui.element.slot;

public enum SlotType {
    NORMAL,
    INPUT,
    INPUT_2,
    OUTPUT,
    EXTRA;

    public int getWidth() {
        return 18;
    }

    public int getHeight() {
        return 18;
    }
}
