/*
 * Resolves the machine behind a server player's open menu for the packet handlers. It returns null
 * unless the menu's container id equals the packet's id and the machine is an instance of the
 * requested type.
 */
package icu.kudikan.mekmi.network;

import aztech.modern_industrialization.machines.gui.MachineMenuServer;

import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class CompactMenuAccess {
    private CompactMenuAccess() {}

    public static <T> T find(ServerPlayer player, int menuId, Class<T> type) {
        AbstractContainerMenu menu = player.containerMenu;
        if (menu.containerId != menuId) return null;
        // A CompactVacuumFreezerMenu yields machine(), and a MachineMenuServer yields blockEntity.
        // Any other menu yields null, which isInstance then rejects.
        Object machine = menu instanceof CompactVacuumFreezerMenu compact ? compact.machine()
                : menu instanceof MachineMenuServer machineMenu ? machineMenu.blockEntity
                        : null;
        return type.isInstance(machine) ? type.cast(machine) : null;
    }
}
