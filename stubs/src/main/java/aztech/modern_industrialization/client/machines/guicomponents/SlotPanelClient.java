// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.guicomponents.SlotPanelClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.guicomponents;

import aztech.modern_industrialization.client.machines.gui.ClientComponentRenderer;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.gui.GuiComponent;
import aztech.modern_industrialization.machines.guicomponents.SlotPanel;

import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

/** Client side panel: one slot per index, placed by SlotPanel.getSlotY. */
public class SlotPanelClient extends GuiComponentClient<Integer, Unit> {
    public SlotPanelClient(Integer slotCount, Unit data) {
        super(slotCount, data);
    }

    @Override
    public void setupMenu(GuiComponent.MenuFacade menu) {
        int x = SlotPanel.getSlotX(menu.getGuiParams().backgroundWidth);
        class ClientSlot extends HackySlot {
            private ItemStack stack = ItemStack.EMPTY;

            ClientSlot(int slotX, int index) {
                super(slotX, SlotPanel.getSlotY(index));
            }

            @Override
            protected ItemStack getRealStack() {
                return stack;
            }

            @Override
            protected void setRealStack(ItemStack stack) {
                this.stack = stack;
            }
        }
        for (int i = 0; i < params; i++) {
            menu.addSlotToMenu(new ClientSlot(x, i), SlotGroup.OVERDRIVE_MODULE);
        }
    }

    @Override
    public ClientComponentRenderer createRenderer(MachineScreen screen) {
        // The renderer returned here has an empty body, so it draws nothing, unlike Modern
        // Industrialization's slot panel, which draws a panel background behind its slots.
        return new ClientComponentRenderer() {
        };
    }
}
