/*
 * Builds one compressed machine spec for every pair of machine kind and ratio, which is 6 kinds
 * times 19 ratios. The specs are keyed by registry path in a read-only map ordered by kind, then
 * by ratio. Each kind's X1 spec reuses a supplied base profile, and every higher ratio is scaled
 * from the shared long capacities through MekCompressionProfile.fromBase. The constructor is
 * private, so plans come only from the create methods.
 */
package icu.kudikan.mekmi.compression;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class MekCompressionRegistryPlan {

    private final Map<String, MekCompressedMachineSpec> specs;

    private MekCompressionRegistryPlan(Map<String, MekCompressedMachineSpec> specs) {
        // Copying into a new LinkedHashMap keeps the insertion order and means later changes to
        // the passed map do not show through the read-only view.
        this.specs = Collections.unmodifiableMap(new LinkedHashMap<>(specs));
    }

    /** Creates a plan whose base profiles are derived from the given capacities at {@link MekCompressionRatio#X1}. */
    public static MekCompressionRegistryPlan create(
            long baseEnergyCapacity,
            long baseItemSlotCapacity,
            long baseFluidSlotCapacity,
            long baseChemicalSlotCapacity) {
        // Every kind gets an identical X1 profile built from the same capacities, so this overload
        // gives no kind a base of its own.
        EnumMap<MekCompressionMachineKind, MekCompressionProfile> profiles = new EnumMap<>(MekCompressionMachineKind.class);
        for (MekCompressionMachineKind kind : MekCompressionMachineKind.values()) {
            profiles.put(kind, MekCompressionProfile.fromBase(MekCompressionRatio.X1, baseEnergyCapacity, baseItemSlotCapacity, baseFluidSlotCapacity, baseChemicalSlotCapacity));
        }
        return create(profiles, baseEnergyCapacity, baseItemSlotCapacity, baseFluidSlotCapacity, baseChemicalSlotCapacity);
    }

    public static MekCompressionRegistryPlan create(
            Map<MekCompressionMachineKind, MekCompressionProfile> baseProfiles,
            long baseEnergyCapacity,
            long baseItemSlotCapacity,
            long baseFluidSlotCapacity,
            long baseChemicalSlotCapacity) {
        Objects.requireNonNull(baseProfiles, "baseProfiles");
        Map<String, MekCompressedMachineSpec> specs = new LinkedHashMap<>();
        for (MekCompressionMachineKind kind : MekCompressionMachineKind.values()) {
            MekCompressionProfile base = baseProfiles.get(kind);
            // A kind missing from baseProfiles fails the whole build instead of skipping that
            // kind.
            if (base == null) {
                throw new IllegalArgumentException("Missing base compression profile for " + kind);
            }
            for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                MekCompressionProfile profile;
                // Only X1 uses the per-kind base profile. Higher ratios ignore it and scale the
                // long capacities, so a custom base profile changes just the x1 variant.
                if (ratio == MekCompressionRatio.X1) {
                    profile = base;
                } else {
                    profile = MekCompressionProfile.fromBase(
                            ratio,
                            baseEnergyCapacity,
                            baseItemSlotCapacity,
                            baseFluidSlotCapacity,
                            baseChemicalSlotCapacity);
                }
                // The spec constructor throws if a supplied X1 base profile has a ratio other than
                // 1. The display name uses the enum constant name, giving for example FACTORY x8.
                MekCompressedMachineSpec spec = new MekCompressedMachineSpec(kind, ratio, profile, kind.name() + " " + ratio.suffix());
                // A repeated path throws instead of replacing the spec already stored under it.
                if (specs.put(spec.registryPath(), spec) != null) {
                    throw new IllegalStateException("Duplicate compression registry path: " + spec.registryPath());
                }
            }
        }
        return new MekCompressionRegistryPlan(specs);
    }

    public Map<String, MekCompressedMachineSpec> specs() {
        return specs;
    }

    /**
     * Returns null for a path that was not generated, such as compressed_factory_x4.
     */
    public MekCompressedMachineSpec get(String registryPath) {
        return specs.get(registryPath);
    }
}
