package icu.kudikan.mekmi.start;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import mekanism.api.RelativeSide;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.capabilities.Capabilities;

/** Issue 10: a cable and pipes on a compact macerator's sides, looked up as neighbours do. */
final class SidesRun {
    private SidesRun() {
    }

    static void run(ServerLevel level) {
        System.out.println("== sides and energy");
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "start/macerate"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.MACERATOR, 2, 10).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        BlockPos pos = new BlockPos(-8, 64, -16);
        StartWorld.place(level, pos, MekmiMIProcessingRegistry.item(CompactMIProcessingKind.MACERATOR,
                CompactMIProcessingVariant.BASIC).get(), StartWorld.player(level), Direction.NORTH);
        var machine = (CompactMIProcessingMachineBlockEntity<?>) level.getBlockEntity(pos);
        Direction front = machine.orientation.facingDirection;
        Direction back = front.getOpposite();
        var cable = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        System.out.println("cable on the top (energy input) charges " + cable.receiveEnergy(50_000, false) + " FE, stored "
                + cable.getEnergyStored());
        var feeder = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, front);
        System.out.println("pipe on the front (item input) leaves " + feeder.insertItem(0, new ItemStack(Items.COBBLESTONE, 2), false));
        for (int tick = 0; tick < 40; tick++) {
            level.getServer().tick();
        }
        var pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, back);
        System.out.println("pipe on the back (item output) takes " + pipe.extractItem(0, 1, false));
        machine.cyclePort(CompactPortType.ITEM, RelativeSide.BACK);
        machine.cyclePort(CompactPortType.ITEM, RelativeSide.BACK);
        pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, back);
        System.out.println("back set to " + machine.sideConfiguration().get(CompactPortType.ITEM, RelativeSide.BACK)
                + ": the pipe sees " + pipe.getSlots() + " slots and takes nothing while the machine holds "
                + machine.getInventory().getItemStacks().get(1).getAmount() + " gravel");
    }
}
