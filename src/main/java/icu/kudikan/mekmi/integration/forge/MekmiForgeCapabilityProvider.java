/*
 * Answers Forge capability queries by asking the host for the handler on the requested side and
 * wrapping it in a LazyOptional cached per kind and side. Item, fluid, energy and Mekanism gas
 * capabilities are recognised, and any other gets an empty optional. Each optional made is also
 * listed once, so invalidate can drop all caches and invalidate each one.
 */
package icu.kudikan.mekmi.integration.forge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mekanism.api.chemical.gas.IGasHandler;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

public final class MekmiForgeCapabilityProvider implements ICapabilityProvider {
	private final MekmiForgeCapabilityHost host;
	private final Map<Direction, LazyOptional<IItemHandler>> itemOptions = new HashMap<>();
	private final Map<Direction, LazyOptional<IFluidHandler>> fluidOptions = new HashMap<>();
	private final Map<Direction, LazyOptional<IEnergyStorage>> energyOptions = new HashMap<>();
	private final Map<Direction, LazyOptional<IGasHandler>> gasOptions = new HashMap<>();
	/**
	 * Every optional created since the last invalidate, across all four kinds.
	 */
	private final List<LazyOptional<?>> allOptions = new ArrayList<>();

	public MekmiForgeCapabilityProvider(MekmiForgeCapabilityHost host) {
		this.host = host;
	}

	@Override
	public synchronized <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
		if (capability == ForgeCapabilities.ITEM_HANDLER) {
			return cast(optional(this.itemOptions, side, this.host.itemHandler(side)));
		}
		if (capability == ForgeCapabilities.FLUID_HANDLER) {
			return cast(optional(this.fluidOptions, side, this.host.fluidHandler(side)));
		}
		if (capability == ForgeCapabilities.ENERGY) {
			return cast(optional(this.energyOptions, side, this.host.energyHandler(side)));
		}
		if (capability == Capabilities.GAS_HANDLER) {
			return cast(optional(this.gasOptions, side, this.host.gasHandler(side)));
		}
		return LazyOptional.empty();
	}

	public void invalidate() {
		List<LazyOptional<?>> options;
		synchronized (this) {
			options = new ArrayList<>(this.allOptions);
			this.allOptions.clear();
			this.itemOptions.clear();
			this.fluidOptions.clear();
			this.energyOptions.clear();
			this.gasOptions.clear();
		}
		// Invalidation runs on a copy after the lock is released, so listeners it fires run
		// without this provider's monitor held.
		options.forEach(LazyOptional::invalidate);
	}

	private <T> LazyOptional<T> optional(Map<Direction, LazyOptional<T>> options, @Nullable Direction side, @Nullable T value) {
		// The host is asked on every query, and a null answer returns empty and leaves the cache
		// unchanged.
		if (value == null) {
			return LazyOptional.empty();
		}
		var existing = options.get(side);
		if (existing != null && existing.isPresent()) {
			// A present cached optional is reused even if the host now returns another instance,
			// since it keeps supplying the handler captured when it was created; an invalidated
			// entry is replaced.
			return existing;
		}
		var created = LazyOptional.of(() -> value);
		options.put(side, created);
		this.allOptions.add(created);
		return created;
	}

	/**
	 * Unchecked narrowing to the caller's T, which relies on each getCapability branch pairing a
	 * capability with its matching handler type.
	 */
	private static <T> LazyOptional<T> cast(LazyOptional<?> optional) {
		return optional.cast();
	}
}
