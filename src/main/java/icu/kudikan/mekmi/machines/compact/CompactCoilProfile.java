/*
 * An immutable coil entry that rejects a null or blank id and a non-positive limit. allows accepts
 * energies from 1 up to maxBaseEu inclusive.
 */
package icu.kudikan.mekmi.machines.compact;

import java.util.Objects;

public record CompactCoilProfile(String id, long maxBaseEu) {
    public CompactCoilProfile {
        Objects.requireNonNull(id, "id");
        if (id.isBlank() || maxBaseEu <= 0) {
            throw new IllegalArgumentException("Invalid coil profile");
        }
    }

    public boolean allows(long baseEu) {
        return baseEu > 0 && baseEu <= maxBaseEu;
    }
}
