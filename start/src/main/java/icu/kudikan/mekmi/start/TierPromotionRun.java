package icu.kudikan.mekmi.start;

import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.network.ClickCompactCompressionInputPacket;
import mekanism.api.tier.BaseTier;
import mekanism.common.registries.MekanismItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.network.PacketDistributor;

/** Issue 12: a compact packer promoted to basic by a Mekanism tier installer put in its compression slot. */
final class TierPromotionRun {
    private TierPromotionRun() {
    }

    static void run(ServerLevel level) {
        System.out.println("== tier promotion");
        BlockPos pos = new BlockPos(16, 64, 16);
        var player = StartWorld.player(level);
        StartWorld.place(level, pos, MekmiMIProcessingRegistry.item(CompactMIProcessingKind.PACKER,
                CompactMIProcessingVariant.COMPACT).get(), player, Direction.EAST);
        level.getCapability(Capabilities.ItemHandler.BLOCK, pos, null).insertItem(0, new ItemStack(Items.COBBLESTONE, 40), false);
        var machine = (CompactMIProcessingMachineBlockEntity<?>) level.getBlockEntity(pos);
        print("before", level, pos);
        machine.openMenu(player);
        player.containerMenu.setCarried(new ItemStack(MekanismItems.TIER_INSTALLERS.get(BaseTier.BASIC).get()));
        PacketDistributor.sendToServer(new ClickCompactCompressionInputPacket(player.containerMenu.containerId, false));
        System.out.println("basic tier installer put in the compression slot; 20 ticks");
        for (int tick = 0; tick < 20; tick++) {
            level.getServer().tick();
        }
        print("after", level, pos);
    }

    private static void print(String when, ServerLevel level, BlockPos pos) {
        var machine = (CompactMIProcessingMachineBlockEntity<?>) level.getBlockEntity(pos);
        System.out.println(when + ": " + level.getBlockState(pos).getBlock() + " tier " + machine.variant() + ", facing "
                + machine.orientation.facingDirection + ", input " + machine.getInventory().getItemStacks().get(0).getAmount()
                + " cobblestone, batch " + machine.menuBatchProcessesExact());
    }
}
