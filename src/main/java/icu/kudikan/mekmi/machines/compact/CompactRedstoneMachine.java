/*
 * Contract for machines that expose a redstone mode and can step it forwards or backwards.
 */
package icu.kudikan.mekmi.machines.compact;

public interface CompactRedstoneMachine {
    CompactRedstoneMode redstoneMode();

    void cycleRedstoneMode(boolean backwards);
}
