package icu.kudikan.mekmi.integration.mi;

import net.minecraft.resources.ResourceLocation;

public final class MekmiMiIds {
	private MekmiMiIds() {
	}

	/**
	 * id("foo") gives modern_industrialization:foo. An invalid path makes the ResourceLocation
	 * constructor throw.
	 */
	public static ResourceLocation id(String path) {
		return new ResourceLocation("modern_industrialization", path);
	}
}
