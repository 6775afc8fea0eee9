// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.gui.MachineMenuClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines.gui;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.gui.MachineMenuCommon;

import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.client.machines.GuiComponentsClient;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/** Client half of a machine menu, holding the client GUI components. */
public class MachineMenuClient extends MachineMenuCommon {
    public final List<GuiComponentClient<?, ?>> components;
    /** The client halves by their component type, where the server's synced data is delivered. */
    public final Map<ResourceLocation, GuiComponentClient<?, ?>> byType = new HashMap<>();

    public MachineMenuClient(int syncId, Inventory playerInventory, MIInventory inventory, List<GuiComponentClient<?, ?>> components,
            MachineGuiParameters guiParams) {
        super(MIRegistries.MACHINE_MENU.get(), syncId, playerInventory, inventory, guiParams, () -> {
        });
        this.components = List.copyOf(components);
        for (GuiComponentClient<?, ?> component : this.components) {
            component.setupMenu(this);
        }
    }

    /** Builds the client menu from the opening data the machine wrote, against the machine in the client's level. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static MachineMenuClient create(int syncId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Here the buffer starts with a block position, and the menu is built from the machine
        // block entity found there in the client's level: its inventory, its server components'
        // types and its guiParams. Modern Industrialization instead reads the inventory, each
        // component's id and the GUI parameters from the buffer itself, without looking up a block
        // entity.
        MachineBlockEntity machine = (MachineBlockEntity) playerInventory.player.level().getBlockEntity(buf.readBlockPos());
        machine.getInventory().readNbt(buf.readNbt(), buf.registryAccess(), false);
        Map<ResourceLocation, GuiComponentClient<?, ?>> byType = new LinkedHashMap<>();
        for (GuiComponentServer server : machine.getGuiComponents()) {
            GuiComponentServer.Type type = server.getType();
            GuiComponentClient<?, ?> client = GuiComponentsClient.create(type, type.paramsCodec().decode(buf), type.dataCodec().decode(buf));
            if (client != null) {
                byType.put(type.id(), client);
            }
        }
        MachineMenuClient menu = new MachineMenuClient(syncId, playerInventory, machine.getInventory(), List.copyOf(byType.values()),
                machine.guiParams);
        menu.byType.putAll(byType);
        return menu;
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
