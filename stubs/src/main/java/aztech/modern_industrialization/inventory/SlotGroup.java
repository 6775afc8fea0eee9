// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.SlotGroup): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

public enum SlotGroup {
    CONFIGURABLE_STACKS,
    OVERDRIVE_MODULE,
    PLAYER_INVENTORY,
    PLAYER_HOTBAR
}
