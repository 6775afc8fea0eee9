// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.multiblocks.HatchBlockEntity): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.multiblocks;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.models.MachineModelClientData;

import java.util.List;

import net.minecraft.network.chat.Component;

/** A multiblock hatch. */
public abstract class HatchBlockEntity extends MachineBlockEntity {
    public HatchBlockEntity(BEP bep, MachineGuiParameters guiParams, OrientationComponent.Params orientationParams) {
        super(bep, guiParams, orientationParams);
    }

    public abstract HatchType getHatchType();

    public abstract boolean upgradesToSteel();

    public List<Component> getTooltips() {
        return List.of();
    }

    @Override
    public MachineModelClientData getMachineModelData() {
        return new MachineModelClientData(null, orientation.facingDirection);
    }
}
