// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.GuiComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import net.minecraft.world.inventory.Slot;

import aztech.modern_industrialization.inventory.SlotGroup;

public final class GuiComponent {
    private GuiComponent() {
    }

    /** What a GUI component may do to the menu it is part of. */
    public interface MenuFacade {
        void addSlotToMenu(Slot slot, SlotGroup group);

        MachineGuiParameters getGuiParams();
    }
}
