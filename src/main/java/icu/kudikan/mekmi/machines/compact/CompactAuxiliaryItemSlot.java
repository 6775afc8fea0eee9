package icu.kudikan.mekmi.machines.compact;

/** Marker for compact auxiliary item slots. */
public interface CompactAuxiliaryItemSlot {
}
