/*
 * Provides one shared instance whose supplier gives Forge energy per EU, always 20.
 */
package icu.kudikan.mekmi.integration.mi;

import java.util.function.IntSupplier;

public final class MekmiEnergyConfig {
	public static final MekmiEnergyConfig INSTANCE = new MekmiEnergyConfig();
	public final IntSupplier forgeEnergyPerEu = () -> 20;

	private MekmiEnergyConfig() {
	}
}
