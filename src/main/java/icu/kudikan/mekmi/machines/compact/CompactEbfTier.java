/*
 * Lists the three coil tiers, each pairing a Modern Industrialization coil block path with a
 * maximum base EU value. The constructor resolves the coil path into a ResourceLocation once
 * through `MI.id`, so `coilId()` returns that stored id on every call.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.MI;

import net.minecraft.resources.ResourceLocation;

public enum CompactEbfTier {
    CUPRONICKEL("cupronickel_coil", 32L),
    KANTHAL("kanthal_coil", 128L),
    SUPERCONDUCTOR("superconductor_coil", 512L);

    private final String coilPath;
    private final long maxBaseEu;
    private final ResourceLocation coilId;

    CompactEbfTier(String coilPath, long maxBaseEu) {
        this.coilPath = coilPath;
        this.maxBaseEu = maxBaseEu;
        this.coilId = MI.id(coilPath);
    }

    public String coilPath() {
        return coilPath;
    }

    public long maxBaseEu() {
        return maxBaseEu;
    }

    public ResourceLocation coilId() {
        return coilId;
    }
}
