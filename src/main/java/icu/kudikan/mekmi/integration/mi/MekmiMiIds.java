package icu.kudikan.mekmi.integration.mi;

import net.minecraft.resources.ResourceLocation;

public final class MekmiMiIds {
	private MekmiMiIds() {
	}

	/**
	 * id("foo") gives modern_industrialization:foo. An invalid path makes
	 * ResourceLocation.fromNamespaceAndPath throw.
	 */
	public static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("modern_industrialization", path);
	}
}
