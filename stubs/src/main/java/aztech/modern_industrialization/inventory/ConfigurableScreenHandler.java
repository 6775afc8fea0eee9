// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.ConfigurableScreenHandler): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/** A menu over an MIInventory; in locking mode a click toggles the player lock of a slot. */
public abstract class ConfigurableScreenHandler extends AbstractContainerMenu {
    public boolean lockingMode;
    protected final Inventory playerInventory;
    protected final MIInventory inventory;
    private final Map<Slot, SlotGroup> slotGroups = new IdentityHashMap<>();
    private final List<ConfigurableFluidStack> trackedFluids;

    protected ConfigurableScreenHandler(MenuType<?> type, int syncId, Inventory playerInventory, MIInventory inventory) {
        super(type, syncId);
        this.playerInventory = playerInventory;
        this.inventory = inventory;
        this.trackedFluids = ConfigurableFluidStack.copyList(inventory.getFluidStacks());
    }

    /** Fluid stacks have no item to sync through their slots: each changed one goes to the client's menu with this id. */
    @Override
    public void broadcastChanges() {
        // Fluid changes reach the client in this stub only when the menu's player is
        // PacketDistributor.connectedPlayer() and the local client has a menu with this
        // containerId open; the values are then written straight into that menu's fluid stacks.
        // Modern Industrialization sends them over the network instead.
        var client = Minecraft.getInstance().player;
        if (playerInventory.player == PacketDistributor.connectedPlayer() && client != null
                && client.containerMenu instanceof ConfigurableScreenHandler target && target.containerId == containerId) {
            int count = Math.min(trackedFluids.size(), Math.min(inventory.getFluidStacks().size(), target.inventory.getFluidStacks().size()));
            for (int i = 0; i < count; i++) {
                ConfigurableFluidStack now = inventory.getFluidStacks().get(i);
                ConfigurableFluidStack last = trackedFluids.get(i);
                if (last.getAmount() != now.getAmount() || !last.getVariant().equals(now.getVariant())) {
                    trackedFluids.set(i, new ConfigurableFluidStack(now));
                    ConfigurableFluidStack shown = target.inventory.getFluidStacks().get(i);
                    shown.setKey(now.getVariant());
                    shown.setAmount(now.getAmount());
                }
            }
        }
        super.broadcastChanges();
    }

    protected Slot addSlot(Slot slot, SlotGroup group) {
        slotGroups.put(slot, group);
        return addSlot(slot);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (lockingMode && slotId >= 0 && slotId < slots.size()) {
            Slot slot = slots.get(slotId);
            if (slot instanceof ConfigurableItemStack.ConfigurableItemSlot itemSlot) {
                ConfigurableItemStack stack = itemSlot.getConfStack();
                if (stack.canPlayerLock()) {
                    ItemStack carried = getCarried();
                    stack.togglePlayerLock(carried.isEmpty() ? null : carried.getItem());
                }
                return;
            }
            if (slot instanceof ConfigurableFluidStack.ConfigurableFluidSlot fluidSlot) {
                ConfigurableFluidStack stack = fluidSlot.getConfStack();
                if (stack.canPlayerLock()) {
                    stack.togglePlayerLock(null);
                }
                return;
            }
        }
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Shift-clicking moves nothing in this stub, unlike Modern Industrialization, which moves the
     * stack between slot groups.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
