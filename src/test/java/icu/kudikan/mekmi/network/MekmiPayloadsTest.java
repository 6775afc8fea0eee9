/*
 * Sends payloads through `PacketDistributor` to their server handlers for a compact vacuum freezer
 * whose menu the current player has opened. The outcomes are then checked on the block entity or
 * on the client menu. Each test starts with `open`, which places the machine and right-clicks it
 * so that `player.containerMenu` is the machine's menu. The packets carry that menu's id, and the
 * handlers act only when that id matches a menu of the sending player on a machine the player may
 * access.
 */
package icu.kudikan.mekmi.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import mekanism.api.RelativeSide;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Payload cases that no screen click covers, sent through the codecs to their handlers against a machine whose menu the player opened. */
class MekmiPayloadsTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);
    private final ServerLevel level = MekmiTestWorld.level();
    /**
     * Not final, because `open` and the access test replace it with a new player.
     */
    private ServerPlayer player;

    /** A fresh world, the machine placed by the player, then right-clicked with an empty hand. */
    @SuppressWarnings("unchecked")
    private <T> T open(Item item) {
        player = MekmiTestWorld.player(level);
        MekmiTestWorld.place(level, POS, item, player, Direction.NORTH);
        openAs(player);
        return (T) level.getBlockEntity(POS);
    }

    private void openAs(ServerPlayer who) {
        // The main hand is emptied first so that the right-click goes through `useWithoutItem`,
        // which opens the menu.
        who.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.getBlockState(POS).useWithoutItem(level, who, new BlockHitResult(POS, Direction.UP));
    }

    private CompactVacuumFreezerBlockEntity freezer() {
        return open(MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get());
    }

    private int menu() {
        return player.containerMenu.containerId;
    }

    private static void send(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    @Test
    void clearPorts() {
        var machine = freezer();
        // One fluid side is set to output so that the clear has something to reset. Afterwards,
        // every relative side must read `NONE`.
        machine.sideConfiguration().set(CompactPortType.FLUID, RelativeSide.TOP, CompactPortMode.OUTPUT);
        send(new ClearCompactPortsPacket(menu(), CompactPortType.FLUID.ordinal()));
        for (RelativeSide side : RelativeSide.values()) {
            assertEquals(CompactPortMode.NONE, machine.sideConfiguration().get(CompactPortType.FLUID, side));
        }
    }

    @Test
    void energySyncReachesOpenClientMenu() {
        var machine = freezer();
        // Puts 12,345 FE in through the capability. The client menu does not see it until a
        // full-state broadcast.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP).receiveEnergy(12_345, false);
        var server = (CompactVacuumFreezerMenu) player.containerMenu;
        // The client-side player's open menu is the counterpart of the server menu just opened.
        var client = (CompactVacuumFreezerMenu) Minecraft.getInstance().player.containerMenu;
        assertFalse(machine.feEnergyState().storedNumber().equals(client.storedEnergyNumber()));
        CompactMenuSync.broadcastFullState(level, machine);
        assertEquals(machine.feEnergyState().storedNumber(), client.storedEnergyNumber());
        assertEquals(server.energyCapacityNumber(), client.energyCapacityNumber());
    }

    @Test
    void noMachineOrNoAccessChangesNothing() {
        var machine = freezer();
        ServerPlayer placer = player;
        // The placer makes the machine private.
        send(new SetCompactSecurityPacket(menu()));
        // a stranger cannot open the private machine, so its packets find no compact menu
        player = MekmiTestWorld.player(level);
        // The second player's open attempt fails, so `menu()` gives an id that matches no compact
        // menu. Neither the redstone cycle nor the port clear takes effect.
        openAs(player);
        send(new CycleCompactRedstonePacket(menu(), false));
        send(new ClearCompactPortsPacket(menu(), CompactPortType.ITEM.ordinal()));
        assertEquals(CompactRedstoneMode.DISABLED, machine.redstoneMode());
        // the placer toggles back; a public stranger's security toggle does nothing
        PacketDistributor.connect(placer);
        send(new SetCompactSecurityPacket(placer.containerMenu.containerId));
        PacketDistributor.connect(player);
        openAs(player);
        // The stranger can now open the public machine, but their security toggle leaves it
        // public.
        send(new SetCompactSecurityPacket(menu()));
        assertFalse(machine.isPrivate());
        // a menu id that is not the open menu's
        send(new CycleCompactRedstonePacket(menu() + 1, false));
        assertEquals(CompactRedstoneMode.DISABLED, machine.redstoneMode());
    }
}
