// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.MachineMenuServer): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class MachineMenuServer extends MachineMenuCommon {
    public final MachineBlockEntity blockEntity;

    public MachineMenuServer(MachineBlockEntity blockEntity, int syncId, Inventory playerInventory) {
        super(null, syncId, playerInventory, blockEntity.getInventory(), blockEntity.guiParams, blockEntity::setChanged);
        this.blockEntity = blockEntity;
        for (GuiComponentServer<?, ?> component : blockEntity.getGuiComponents()) {
            component.setupMenu(this);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return !blockEntity.isRemoved() && player.distanceToSqr(blockEntity.getBlockPos().getCenter()) <= 64.0;
    }
}
