/*
 * Marker subtype of BigIntegerEnergyStorage that adds no members and is not marked for removal.
 */
package icu.kudikan.mekmi.integration.energy;

import icu.kudikan.parallelapi.energy.BigIntegerEnergyStorage;

@Deprecated(forRemoval = false)
public interface MekBigIntegerEnergyStorage extends BigIntegerEnergyStorage {
}
