package icu.kudikan.mekmi.start;

import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.network.CycleCompactRedstonePacket;
import icu.kudikan.mekmi.network.SetCompactFluidAutoEjectPacket;
import icu.kudikan.mekmi.network.SetCompactSecurityPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** A player opens a compact vacuum freezer's menu and sends three payloads as its screen does. */
final class PayloadRun {
    private PayloadRun() {
    }

    static void run(ServerLevel level) {
        System.out.println("== payloads");
        BlockPos pos = new BlockPos(-8, 64, 8);
        ServerPlayer player = StartWorld.player(level);
        StartWorld.place(level, pos, MekmiVacuumFreezerRegistry.COMPACT_VACUUM_FREEZER_ITEM.get(), player, Direction.NORTH);
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        level.getBlockState(pos).useWithoutItem(level, player, new BlockHitResult(pos, Direction.UP));
        var machine = (CompactVacuumFreezerBlockEntity) level.getBlockEntity(pos);
        int menu = player.containerMenu.containerId;
        System.out.println("before: " + state(machine) + " (menu " + player.containerMenu.getClass().getSimpleName() + " #" + menu + ")");
        PacketDistributor.sendToServer(new CycleCompactRedstonePacket(menu, false));
        PacketDistributor.sendToServer(new SetCompactFluidAutoEjectPacket(menu, !machine.isFluidAutoEject()));
        PacketDistributor.sendToServer(new SetCompactSecurityPacket(menu));
        System.out.println("after cycle redstone, set auto-eject, toggle security: " + state(machine));
    }

    private static String state(CompactVacuumFreezerBlockEntity machine) {
        return "redstone=" + machine.redstoneMode() + ", fluidAutoEject=" + machine.isFluidAutoEject() + ", private=" + machine.isPrivate();
    }
}
