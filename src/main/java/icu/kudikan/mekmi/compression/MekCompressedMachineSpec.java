/*
 * Bundles one machine kind with one compression ratio, its scaled profile and a display name. The
 * constructor rejects null parts and any profile whose stored ratio differs from the chosen
 * ratio's value. The parallel-process accessors read straight from the profile, and registryPath
 * derives the key that the registry plan uses.
 */
package icu.kudikan.mekmi.compression;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public record MekCompressedMachineSpec(
        MekCompressionMachineKind kind,
        MekCompressionRatio ratio,
        MekCompressionProfile profile,
        String displayName) {

    public MekCompressedMachineSpec {
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(ratio, "ratio");
        Objects.requireNonNull(profile, "profile");
        Objects.requireNonNull(displayName, "displayName");
        if (profile.ratio() != ratio.value()) {
            throw new IllegalArgumentException("Profile ratio does not match the selected ratio");
        }
    }

    /**
     * Joins the kind's path and the ratio suffix. For example, FACTORY at X8 yields
     * compressed_factory_x8, and the registry plan rejects a second spec with the same key.
     */
    public String registryPath() {
        return kind.path() + "_" + ratio.suffix();
    }

    public AbsoluteInteger parallelProcesses() {
        return profile.parallelProcesses();
    }

    public long parallelProcessesLong() {
        return ParallelNumbers.toLongExact(profile.parallelProcesses());
    }
}
