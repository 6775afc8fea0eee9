/*
 * Places compact machines in the test world and drives them only through the capabilities a pipe
 * would query and the machines' own control methods. It checks the default ports and how they
 * cycle, clear and turn with the machine. It also checks auto-eject into neighbouring machines,
 * redstone modes pausing a macerator mid-recipe, and private machines refusing other players. The
 * side helper maps a relative side to a world direction from the machine's facing at call time, so
 * every lookup follows the current orientation.
 */
package icu.kudikan.mekmi.machines.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.machines.blockentities.CompactDistillationTowerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactImplosionCompressorBlockEntity;
import java.util.List;
import mekanism.api.RelativeSide;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** Side ports, auto-eject, redstone control and private access, through the capabilities a pipe looks up. */
class CompactSidePortsTest {
    /**
     * This is the main position for each test; the private-access test offsets from it by 3 blocks
     * per machine.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);

    /**
     * Looks the block item up by its mekmi id and places it facing north; the unchecked cast
     * leaves a wrong expected type to fail at the caller.
     */
    static <T extends MachineBlockEntity> T place(ServerLevel level, BlockPos pos, String id, ServerPlayer player) {
        @SuppressWarnings("unchecked")
        T machine = (T) MekmiTestWorld.place(level, pos,
                BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("mekmi", id)), player, Direction.NORTH);
        return machine;
    }

    static Direction side(MachineBlockEntity machine, RelativeSide side) {
        // Facing is read on each call, so after the orientation changes the same relative side
        // yields a new direction.
        return side.getDirection(machine.orientation.facingDirection);
    }

    static IItemHandler items(ServerLevel level, MachineBlockEntity machine, RelativeSide side) {
        return level.getCapability(Capabilities.ItemHandler.BLOCK, machine.getBlockPos(), side(machine, side));
    }

    static ItemStack cobble(int count) {
        return new ItemStack(Items.COBBLESTONE, count);
    }

    @Test
    void sidedHandlersInsertOnInputSidesAndRefuseOutputOnlySidesRelativeToFacing() {
        ServerLevel level = MekmiTestWorld.level();
        // Below, item slot 0 serves as the input and slot 1 as the output.
        CompactMekanismMenuMachine centrifuge = place(level, POS, "basic_compact_centrifuge", MekmiTestWorld.player(level));
        MachineBlockEntity machine = (MachineBlockEntity) centrifuge;
        // Unconfigured: items in at the front and out at the back, fluid in on the left and out on
        // the right, energy in on every side, the rest closed.
        IItemHandler front = items(level, machine, RelativeSide.FRONT);
        assertTrue(front.insertItem(0, cobble(3), false).isEmpty());
        // Front is input only: extracting there returns nothing, even though 3 cobblestone were
        // just stored.
        assertTrue(front.extractItem(0, 3, false).isEmpty());
        var output = machine.getInventory().getItemStacks().get(1);
        output.setKey(ItemVariant.of(Items.GRAVEL));
        // The output slot is filled directly, bypassing the handlers, so the back can be tested
        // for extraction.
        output.setAmount(2);
        IItemHandler back = items(level, machine, RelativeSide.BACK);
        // Back is output only, so all 3 come back.
        assertEquals(3, back.insertItem(0, cobble(3), false).getCount());
        // Asking for 5 yields only the 2 stored.
        assertEquals(2, back.extractItem(0, 5, false).getCount());
        // A closed side still returns a handler, one with no slots.
        assertEquals(0, items(level, machine, RelativeSide.TOP).getSlots());
        FluidStack water = new FluidStack(Fluids.WATER, 1000);
        var left = level.getCapability(Capabilities.FluidHandler.BLOCK, POS, side(machine, RelativeSide.LEFT));
        assertEquals(1000, left.fill(water, FluidAction.EXECUTE));
        // The left side only fills: draining it gives nothing, though 1000 mB went in.
        assertTrue(left.drain(1000, FluidAction.EXECUTE).isEmpty());
        // Neither the right side nor the closed top takes water.
        assertEquals(0, level.getCapability(Capabilities.FluidHandler.BLOCK, POS, side(machine, RelativeSide.RIGHT))
                .fill(water, FluidAction.EXECUTE));
        assertEquals(0, level.getCapability(Capabilities.FluidHandler.BLOCK, POS, side(machine, RelativeSide.TOP))
                .fill(water, FluidAction.EXECUTE));
        for (Direction direction : Direction.values()) {
            // Energy is accepted on every face.
            assertNotNull(level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, direction));
        }

        // The top cycles none -> input -> output -> input and output.
        centrifuge.cyclePort(CompactPortType.ITEM, RelativeSide.TOP);
        // After one cycle the top is an input.
        assertTrue(items(level, machine, RelativeSide.TOP).insertItem(0, cobble(1), false).isEmpty());
        centrifuge.cyclePort(CompactPortType.ITEM, RelativeSide.TOP);
        centrifuge.cyclePort(CompactPortType.ITEM, RelativeSide.TOP);
        // Two more cycles make the top both input and output.
        IItemHandler top = items(level, machine, RelativeSide.TOP);
        // The back extraction above emptied the output, so it is filled again.
        output.setKey(ItemVariant.of(Items.GRAVEL));
        output.setAmount(2);
        assertTrue(top.insertItem(0, cobble(1), false).isEmpty());
        // Slot 1 of the top handler is the output slot here, which gives up its 2 gravel.
        assertEquals(2, top.extractItem(1, 2, false).getCount());

        // Turning the machine keeps the ports on its relative sides.
        Direction oldFront = machine.orientation.facingDirection;
        // Setting the field directly turns the machine a quarter turn clockwise.
        machine.orientation.facingDirection = oldFront.getClockWise();
        // The new front is the old front turned clockwise, and it takes items.
        assertTrue(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, oldFront.getClockWise())
                .insertItem(0, cobble(1), false).isEmpty());
        // The old front is now another relative side, which is closed for items.
        assertEquals(0, level.getCapability(Capabilities.ItemHandler.BLOCK, POS, oldFront).getSlots());

        // With no item input side left, every side takes items in.
        centrifuge.clearPorts(CompactPortType.ITEM);
        for (Direction direction : Direction.values()) {
            // Each of the six faces takes one cobblestone.
            assertTrue(level.getCapability(Capabilities.ItemHandler.BLOCK, POS, direction).insertItem(0, cobble(1), false).isEmpty());
        }
        // 12 = 3 at the front + 1 on the top as input + 1 on the top as input and output + 1 at
        // the new front + 6 after clearing.
        assertEquals(12, machine.getInventory().getItemStacks().get(0).getAmount());
    }

    @Test
    void autoEjectPushesOutputsIntoTheNeighbourOnEachOutputSide() {
        ServerLevel level = MekmiTestWorld.level();
        ServerPlayer player = MekmiTestWorld.player(level);
        MachineBlockEntity source = place(level, POS, "basic_compact_centrifuge", player);
        // The targets sit beside the source's back, its item output, and its right, its fluid
        // output, so each receives through the face turned to the source.
        MachineBlockEntity itemTarget = place(level, POS.relative(side(source, RelativeSide.BACK)), "basic_compact_centrifuge", player);
        MachineBlockEntity fluidTarget = place(level, POS.relative(side(source, RelativeSide.RIGHT)), "basic_compact_centrifuge", player);
        // 5 gravel in output slot 1 and 500 mB of water in output tank 1 are set directly,
        // bypassing the handlers.
        var output = source.getInventory().getItemStacks().get(1);
        output.setKey(ItemVariant.of(Items.GRAVEL));
        output.setAmount(5);
        var tank = source.getInventory().getFluidStacks().get(1);
        tank.setKey(FluidVariant.of(Fluids.WATER));
        tank.setAmount(500);
        // A single tick must move everything.
        MekmiTestWorld.tick(level, 1);
        assertTrue(output.isEmpty() && tank.isEmpty());
        // The gravel lands in the item target's input slot 0 and the water in the fluid target's
        // tank 0.
        assertEquals(5, itemTarget.getInventory().getItemStacks().get(0).getAmount());
        assertEquals(500, fluidTarget.getInventory().getFluidStacks().get(0).getAmount());
    }

    @Test
    void redstoneModeRunsAndPausesTheMachineBySignal() {
        ServerLevel level = MekmiTestWorld.level();
        // This recipe costs 2 EU per tick for 10 ticks and turns 1 cobblestone into 1 gravel.
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/macerate"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.MACERATOR, 2, 10).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        ElectricCraftingMachineBlockEntity macerator = place(level, POS, "basic_compact_macerator", MekmiTestWorld.player(level));
        CompactRedstoneMachine redstone = (CompactRedstoneMachine) macerator;
        // Energy is supplied up front so that only the redstone mode decides whether the machine
        // runs.
        level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP).receiveEnergy(100_000, false);
        items(level, macerator, RelativeSide.FRONT).insertItem(0, cobble(4), false);
        var input = macerator.getInventory().getItemStacks().get(0);
        // One cycle from the default mode gives HIGH, which needs a signal to run.
        redstone.cycleRedstoneMode(false);
        assertEquals(CompactRedstoneMode.HIGH, redstone.redstoneMode());
        MekmiTestWorld.tick(level, 5);
        // With no signal in HIGH mode, none of the 4 cobblestone is used in 5 ticks.
        assertEquals(4, input.getAmount());
        // A redstone block above powers the machine.
        level.setBlockAndUpdate(POS.above(), Blocks.REDSTONE_BLOCK.defaultBlockState());
        MekmiTestWorld.tick(level, 5);
        assertTrue(input.getAmount() < 4);
        // The next cycle gives LOW while the block stays in place, so the machine must pause.
        redstone.cycleRedstoneMode(false);
        assertEquals(CompactRedstoneMode.LOW, redstone.redstoneMode());
        long left = input.getAmount();
        // Progress is compared exactly: a paused machine must not advance it at all.
        float progress = macerator.getCrafterComponent().getProgress();
        MekmiTestWorld.tick(level, 30);
        assertEquals(left, input.getAmount());
        assertEquals(progress, macerator.getCrafterComponent().getProgress());
    }

    /** The families whose openMenu checks the private flag. */
    @Test
    void privateMachineOpensOnlyForItsPlacer() {
        ServerLevel level = MekmiTestWorld.level();
        ServerPlayer owner = MekmiTestWorld.player(level);
        ServerPlayer other = MekmiTestWorld.player(level);
        List<String> ids = List.of("basic_compact_electric_blast_furnace", "basic_compact_distillation_tower",
                "basic_compact_vacuum_freezer", "basic_compact_heat_exchanger", "basic_compact_macerator",
                "basic_compact_diesel_generator", "basic_compact_implosion_compressor");
        // Machines are spaced 3 blocks apart along x.
        for (int i = 0; i < ids.size(); i++) {
            BlockPos pos = POS.offset(3 * i, 0, 0);
            MachineBlockEntity machine = place(level, pos, ids.get(i), owner);
            // Both players call togglePrivate, the other first; the assertions below then expect
            // the machine to be closed to the other player and open to its owner.
            for (ServerPlayer player : List.of(other, owner)) {
                // Each family has its own togglePrivate, so the switch matches on the machine's
                // type; an unlisted type fails the test.
                switch (machine) {
                    case CompactMekanismMenuMachine menuMachine -> menuMachine.togglePrivate(player);
                    case CompactElectricBlastFurnaceBlockEntity furnace -> furnace.togglePrivate(player);
                    case CompactDistillationTowerBlockEntity tower -> tower.togglePrivate(player);
                    case CompactImplosionCompressorBlockEntity compressor -> compressor.togglePrivate(player);
                    default -> throw new AssertionError(machine);
                }
            }
            BlockHitResult hit = new BlockHitResult(pos, Direction.UP);
            // Cleared so only this attempt's messages are compared.
            other.displayedMessages.clear();
            level.getBlockState(pos).useWithoutItem(level, other, hit);
            // The other player's open menu is still the inventory menu, so nothing opened.
            assertSame(other.inventoryMenu, other.containerMenu, ids.get(i));
            // Exactly one message, the denial, was shown.
            assertEquals(List.of(Component.translatable("gui.mekmi.compact_security.denied")), other.displayedMessages);
            level.getBlockState(pos).useWithoutItem(level, owner, hit);
            assertNotSame(owner.inventoryMenu, owner.containerMenu, ids.get(i));
            // Closing the menu lets the next machine's check start from the inventory menu.
            owner.closeContainer();
        }
    }
}
