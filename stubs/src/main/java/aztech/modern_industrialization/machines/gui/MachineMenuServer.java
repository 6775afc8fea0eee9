// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.MachineMenuServer): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.client.machines.gui.MachineMenuClient;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

public class MachineMenuServer extends MachineMenuCommon {
    public final MachineBlockEntity blockEntity;
    private final List<Object> sentData = new ArrayList<>();

    public MachineMenuServer(MachineBlockEntity blockEntity, int syncId, Inventory playerInventory) {
        super(MIRegistries.MACHINE_MENU.get(), syncId, playerInventory, blockEntity.getInventory(), blockEntity.guiParams, blockEntity::setChanged);
        this.blockEntity = blockEntity;
        for (GuiComponentServer<?, ?> component : blockEntity.getGuiComponents()) {
            component.setupMenu(this);
            sentData.add(component.extractData());
        }
    }

    /** Sends each GUI component's data that changed to the client half (through its codec), as MI's sync packet does. */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void broadcastChanges() {
        super.broadcastChanges();
        List<GuiComponentServer<?, ?>> components = blockEntity.getGuiComponents();
        Player client = Minecraft.getInstance().player;
        boolean connected = playerInventory.player == PacketDistributor.connectedPlayer() && client != null
                && client.containerMenu instanceof MachineMenuClient menu && menu.containerId == containerId;
        for (int i = 0; i < components.size(); i++) {
            GuiComponentServer component = components.get(i);
            Object data = component.extractData();
            if (Objects.equals(data, sentData.get(i))) {
                continue;
            }
            sentData.set(i, data);
            if (connected) {
                MachineMenuClient menu = (MachineMenuClient) client.containerMenu;
                // Unlike Modern Industrialization, which sends this data to the player in a
                // network packet, this stub encodes and decodes it in memory. It then hands the
                // result straight to the menu open on the local client, so only the player on this
                // same game instance receives the update.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), client.level().registryAccess());
                component.getType().dataCodec().encode(buf, data);
                Object decoded = component.getType().dataCodec().decode(buf);
                GuiComponentClient half = menu.byType.get(component.getType().id());
                if (half != null) {
                    half.readCurrentData(decoded);
                }
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return !blockEntity.isRemoved() && player.distanceToSqr(blockEntity.getBlockPos().getCenter()) <= 64.0;
    }
}
