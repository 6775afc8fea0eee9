/*
 * Marks server-only machine components: the one-argument NBT methods forward to the registry-aware
 * overloads with null registries and no upgrade flag, and those overloads do nothing by default.
 */
package icu.kudikan.mekmi.integration.mi;

import aztech.modern_industrialization.machines.IComponent;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public interface MekmiMachineComponent extends IComponent {
	interface ServerOnly extends MekmiMachineComponent {
		default void writeNbt(CompoundTag tag) {
			writeNbt(tag, null);
		}

		default void readNbt(CompoundTag tag) {
			readNbt(tag, null, false);
		}

		default void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
		}

		default void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
		}
	}
}
