// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.gui.MachineMenuClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.gui;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.gui.MachineMenuCommon;

import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Client half of a machine menu, holding the client GUI components. */
public class MachineMenuClient extends MachineMenuCommon {
    public final List<GuiComponentClient<?, ?>> components;

    public MachineMenuClient(int syncId, Inventory playerInventory, MIInventory inventory, List<GuiComponentClient<?, ?>> components,
            MachineGuiParameters guiParams) {
        super(null, syncId, playerInventory, inventory, guiParams, () -> {
        });
        this.components = List.copyOf(components);
        for (GuiComponentClient<?, ?> component : this.components) {
            component.setupMenu(this);
        }
    }

    public <T> T getComponent(Class<T> type) {
        for (GuiComponentClient<?, ?> component : components) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
