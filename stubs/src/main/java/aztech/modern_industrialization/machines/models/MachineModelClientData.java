// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.models.MachineModelClientData): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.models;

import net.minecraft.core.Direction;

/** What the machine model needs: casing, front side and whether it is working. */
public final class MachineModelClientData {
    public final MachineCasing casing;
    public final Direction frontDirection;
    public boolean isActive;

    public MachineModelClientData(MachineCasing casing, Direction frontDirection) {
        this.casing = casing;
        this.frontDirection = frontDirection;
    }

    public MachineModelClientData active(boolean isActive) {
        this.isActive = isActive;
        return this;
    }
}
