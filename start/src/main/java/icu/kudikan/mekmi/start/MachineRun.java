/*
 * Runs one compact packer through a real recipe and prints each step. It registers an MI packer
 * recipe, places a basic packer as a player, and powers it through the energy capability. It then
 * inserts the recipe's inputs through the front item handler and ticks the whole server until
 * gravel appears at the back handler. The run gives up with an exception after 400 ticks.
 */
package icu.kudikan.mekmi.start;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.items.IItemHandler;

/** A compact packer placed by a player, powered through its energy capability, fed an MI recipe's inputs. */
final class MachineRun {
    private MachineRun() {
    }

    /**
     * Prints a header, sets up and feeds the machine, and returns on the first tick that finds
     * gravel in any output slot.
     */
    static void run(ServerLevel level) {
        System.out.println("== machine run");
        // The recipe, built with the arguments 8 and 20, takes 2 cobblestone and 1 sand and makes
        // 1 gravel, matching the stacks inserted below.
        MachineRecipe recipe = new MachineRecipeBuilder(MIMachineRecipeTypes.PACKER, 8, 20)
                .addItemInput("minecraft:cobblestone", 2).addItemInput("minecraft:sand", 1)
                .addItemOutput("minecraft:gravel", 1).build();
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "start/packer"), recipe));

        BlockPos pos = new BlockPos(0, 64, 0);
        var item = MekmiMIProcessingRegistry.item(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.BASIC).get();
        StartWorld.place(level, pos, item, StartWorld.player(level), Direction.NORTH);
        System.out.println("placed " + item + " at " + pos + ": " + level.getBlockEntity(pos));

        IEnergyStorage energy = level.getCapability(Capabilities.EnergyStorage.BLOCK, pos, Direction.UP);
        // Prints how much of the 1,000,000 FE offered the machine accepted.
        System.out.println("energy accepted (FE): " + energy.receiveEnergy(1_000_000, false));
        // a player facing north places the machine facing south: items go in at its front, come out at its back
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.SOUTH);
        IItemHandler outputs = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.NORTH);
        for (ItemStack input : new ItemStack[] {new ItemStack(Items.COBBLESTONE, 2), new ItemStack(Items.SAND, 1)}) {
            // Tries each slot in turn with the remainder until the stack is used up. Any remainder
            // left after the last slot is dropped silently.
            for (int slot = 0; slot < items.getSlots() && !input.isEmpty(); slot++) {
                input = items.insertItem(slot, input, false);
            }
        }
        for (int tick = 1; tick <= 400; tick++) {
            // Ticks the whole server rather than the level, so that everything a server tick does
            // runs between output checks.
            level.getServer().tick();
            for (int slot = 0; slot < outputs.getSlots(); slot++) {
                if (outputs.getStackInSlot(slot).is(Items.GRAVEL)) {
                    System.out.println("output after " + tick + " ticks: " + outputs.getStackInSlot(slot));
                    return;
                }
            }
        }
        throw new IllegalStateException("no output after 400 ticks");
    }
}
