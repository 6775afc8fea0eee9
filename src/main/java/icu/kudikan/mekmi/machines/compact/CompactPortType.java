/*
 * The three resource kinds a port handles: items, fluids and energy.
 */
package icu.kudikan.mekmi.machines.compact;

public enum CompactPortType {
    ITEM,
    FLUID,
    ENERGY
}
