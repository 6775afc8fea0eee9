// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerPlayer): only what mekmi calls; written from mekmi's callers.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private int containerCounter;
    /** The extra data the server wrote for the last menu it opened (what the client would build the menu from). */
    public RegistryFriendlyByteBuf lastMenuExtraData;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) {
            return OptionalInt.empty();
        }
        if (containerMenu != inventoryMenu) {
            closeContainer();
        }
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) {
            return OptionalInt.empty();
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), level().registryAccess());
        if (extraDataWriter != null) {
            extraDataWriter.accept(buf);
        }
        lastMenuExtraData = buf;
        containerMenu = menu;
        Minecraft client = Minecraft.getInstance();
        if (this == PacketDistributor.connectedPlayer() && client.player != null) {
            // The open-screen packet: the client builds its menu from a copy of the extra data and shows its screen;
            // then the menu's contents and data slots follow it, as the container packets carry them.
            MenuScreens.create(menu.getType(), client, containerCounter, provider.getDisplayName(),
                    new RegistryFriendlyByteBuf(buf.copy(), level().registryAccess()));
            menu.setSynchronizer(new ClientSynchronizer(client));
        }
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }

    /** Carries a server menu's slot, carried-stack and data-slot changes to the client's menu with the same id. */
    private record ClientSynchronizer(Minecraft client) implements ContainerSynchronizer {
        private AbstractContainerMenu target(AbstractContainerMenu menu) {
            AbstractContainerMenu open = client.player == null ? null : client.player.containerMenu;
            return open != null && open.containerId == menu.containerId ? open : null;
        }

        @Override
        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            for (int i = 0; i < items.size(); i++) {
                sendSlotChange(menu, i, items.get(i));
            }
            sendCarriedChange(menu, carried);
            for (int i = 0; i < data.length; i++) {
                sendDataChange(menu, i, data[i]);
            }
        }

        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            AbstractContainerMenu target = target(menu);
            if (target != null && slot < target.slots.size()) {
                target.setItem(slot, 0, stack.copy());
            }
        }

        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            AbstractContainerMenu target = target(menu);
            if (target != null) {
                target.setCarried(stack.copy());
            }
        }

        @Override
        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            AbstractContainerMenu target = target(menu);
            if (target != null) {
                target.setData(id, value);
            }
        }
    }
}
