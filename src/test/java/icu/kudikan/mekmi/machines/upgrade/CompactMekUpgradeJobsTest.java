/*
 * Installs and removes upgrades in a placed compact packer by sending the menu's click and
 * uninstall packets as the player, then checks what the machine reports. The helpers `packer` and
 * `click` place a basic packer with its menu already open and set the carried stack before each
 * packet. The upgrade inventory is then read back through `mekUpgrades()`. One test times a real
 * packer recipe, with and without speed upgrades, to measure the effect. Another places an EBF and
 * checks that an anchor upgrade forces its chunk to stay loaded.
 */
package icu.kudikan.mekmi.machines.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.util.Simulation;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.network.ClickCompactUpgradeInputPacket;
import icu.kudikan.mekmi.network.UninstallCompactUpgradePacket;
import icu.kudikan.parallelapi.ParallelNumbers;
import mekanism.api.Upgrade;
import mekanism.common.util.UpgradeUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Mekanism upgrades in a placed compact packer (and the EBF for the anchor), through the menu's packets. */
class CompactMekUpgradeJobsTest {
    private static final BlockPos POS = new BlockPos(0, 64, 0);

    private final ServerLevel level = MekmiTestWorld.level();
    private final ServerPlayer player = MekmiTestWorld.player(level);

    /**
     * Opens the menu right after placing, because both upgrade packets find the machine through
     * `player.containerMenu`.
     */
    private CompactMIProcessingMachineBlockEntity<?> packer() {
        var item = MekmiMIProcessingRegistry.item(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.BASIC).get();
        var machine = (CompactMIProcessingMachineBlockEntity<?>) MekmiTestWorld.place(level, POS, item, player, Direction.NORTH);
        machine.openMenu(player);
        return machine;
    }

    /**
     * Builds a stack of `count` upgrade items of the given type from Mekanism's upgrade item
     * stack.
     */
    private static ItemStack upgrades(Upgrade type, int count) {
        return UpgradeUtils.getStack(type).copyWithCount(count);
    }

    /**
     * Sets the cursor stack, then sends the click for the current container id. With shift, the
     * tests expect an immediate install up to each type's maximum; without it, the stack goes to
     * the input slot and counts down.
     */
    private void click(ItemStack carried, boolean shift) {
        player.containerMenu.setCarried(carried);
        PacketDistributor.sendToServer(new ClickCompactUpgradeInputPacket(player.containerMenu.containerId, shift));
    }

    @Test
    void installsAfterCountdownAtOnceWithShiftUpToMax() {
        var machine = packer();
        CompactMekUpgradeInventory upgrades = machine.mekUpgrades();
        // A plain click moves all 3 speed upgrades into the input slot, leaving the cursor empty.
        click(upgrades(Upgrade.SPEED, 3), false);
        assertTrue(player.containerMenu.getCarried().isEmpty());
        // One tick short of `INSTALL_TICKS` nothing is installed yet. The very next tick installs
        // all 3 and empties the input.
        MekmiTestWorld.tick(level, CompactMekUpgradeInventory.INSTALL_TICKS - 1);
        assertEquals(0, upgrades.installed(Upgrade.SPEED));
        MekmiTestWorld.tick(level, 1);
        assertEquals(3, upgrades.installed(Upgrade.SPEED));
        assertTrue(upgrades.input().isEmpty());

        // A shift click with 10 energy upgrades installs 8 and leaves 2 on the cursor, which puts
        // the energy cap at 8.
        click(upgrades(Upgrade.ENERGY, 10), true);
        assertEquals(8, upgrades.installed(Upgrade.ENERGY));
        assertEquals(2, player.containerMenu.getCarried().getCount());
        for (Upgrade type : new Upgrade[] {Upgrade.MUFFLING, Upgrade.ANCHOR, Upgrade.STACK, Upgrade.CREATIVE}) {
            // Offering one more than `getMax()` should leave exactly 1 on the cursor for each
            // type.
            click(upgrades(type, type.getMax() + 1), true);
            assertEquals(type.getMax(), upgrades.installed(type), type.name());
            assertEquals(1, player.containerMenu.getCarried().getCount(), type.name());
        }
        // Mekanism's filter upgrade is not one the compact machines take.
        click(upgrades(Upgrade.FILTER, 1), true);
        assertEquals(0, upgrades.installed(Upgrade.FILTER));
        assertEquals(1, player.containerMenu.getCarried().getCount());
        // Of 17 overclock items, 16 are taken and 1 stays on the cursor.
        click(new ItemStack(overclock("overclock_upgrade"), 17), true);
        assertEquals(16, upgrades.installed(CompactMekUpgradeInventory.ExternalUpgrade.OVERCLOCK));
        assertEquals(1, player.containerMenu.getCarried().getCount());
    }

    /** mekoverclock's upgrade items, as a pack with that mod registers them (once per JVM). */
    private static synchronized Item overclock(String path) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("mekoverclock", path);
        if (!BuiltInRegistries.ITEM.containsKey(id)) {
            Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        }
        return BuiltInRegistries.ITEM.get(id);
    }

    @Test
    void uninstallsOneOrAllToTheOutputSlot() {
        var machine = packer();
        click(upgrades(Upgrade.STACK, 3), true);
        int menu = player.containerMenu.containerId;
        // The packet identifies the upgrade by its `ordinal()`. `false` removes one upgrade into
        // the output slot: 3 installed become 2, with 1 in the output.
        PacketDistributor.sendToServer(new UninstallCompactUpgradePacket(menu, Upgrade.STACK.ordinal(), false));
        assertEquals(2, machine.mekUpgrades().installed(Upgrade.STACK));
        assertTrue(ItemStack.matches(upgrades(Upgrade.STACK, 1), machine.mekUpgrades().output()));
        // The output slot must be emptied before the next one comes out.
        PacketDistributor.sendToServer(new UninstallCompactUpgradePacket(menu, Upgrade.STACK.ordinal(), true));
        assertEquals(2, machine.mekUpgrades().installed(Upgrade.STACK));
        // Clearing the output lets the "all" uninstall move the remaining 2 out in one step.
        machine.setMekUpgradeOutput(ItemStack.EMPTY);
        PacketDistributor.sendToServer(new UninstallCompactUpgradePacket(menu, Upgrade.STACK.ordinal(), true));
        assertEquals(0, machine.mekUpgrades().installed(Upgrade.STACK));
        assertEquals(2, machine.mekUpgrades().output().getCount());
    }

    /** Game ticks until one packer recipe (20 ticks of work) comes out. */
    private int ticksToCraft(CompactMIProcessingMachineBlockEntity<?> machine) {
        level.getCapability(Capabilities.EnergyStorage.BLOCK, POS, Direction.UP).receiveEnergy(1_000_000, false);
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, POS, null);
        items.insertItem(0, new ItemStack(Items.COBBLESTONE, 2), false);
        items.insertItem(1, new ItemStack(Items.SAND, 1), false);
        for (int tick = 1; tick <= 200; tick++) {
            MekmiTestWorld.tick(level, 1);
            if (machine.getInventory().getItemStacks().get(3).getAmount() > 0) {
                return tick;
            }
        }
        throw new AssertionError("no output");
    }

    @Test
    void upgradeEffectsAsTheMachineComputesThem() {
        // Registers a packer recipe built with the arguments 8 and 20, taking 2 cobblestone and 1
        // sand to make 1 gravel, so that the timing runs have something to craft.
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/packer"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.PACKER, 8, 20).addItemInput("minecraft:cobblestone", 2)
                        .addItemInput("minecraft:sand", 1).addItemOutput("minecraft:gravel", 1).build()));
        var machine = packer();
        int plain = ticksToCraft(machine);
        // The first machine is removed so that the sped-up run starts from a freshly placed
        // packer.
        level.removeBlock(POS, false);
        machine = packer();
        click(upgrades(Upgrade.SPEED, 8), true);
        int fast = ticksToCraft(machine);
        // Eight speed upgrades must make the craft more than four times faster than the plain run.
        assertTrue(fast * 4 < plain, plain + " vs " + fast);

        // Energy doubles the capacity per upgrade; stack doubles the parallel count (and with it the capacity).
        long capacity = machine.feEnergyState().capacity();
        click(upgrades(Upgrade.ENERGY, 2), true);
        // Two energy upgrades multiply the capacity by 2 × 2 = 4.
        assertEquals(capacity * 4, machine.feEnergyState().capacity());
        click(upgrades(Upgrade.STACK, 2), true);
        assertEquals(3 * 4, ParallelNumbers.toLongExact(machine.menuBatchProcessesExact()));
        // Two stack upgrades take the parallel count from 3 to 12 and add another ×4 to capacity,
        // for ×16 in total.
        assertEquals(capacity * 16, machine.feEnergyState().capacity());

        // Overclocks: parallel x2 each, energy x3 each (x2 for lossless).
        click(new ItemStack(overclock("overclock_upgrade"), 2), true);
        click(new ItemStack(overclock("lossless_overclock_upgrade"), 1), true);
        // Two overclocks and one lossless overclock double the parallel count three times: 3 × 4 ×
        // 8 = 96.
        assertEquals(3 * 4 * 8, ParallelNumbers.toLongExact(machine.menuBatchProcessesExact()));
        // The expected multiplier is 4 (stack) × 8 (overclock parallel) × 3 × 3 (two overclocks) ×
        // 2 (lossless) = 576.
        assertEquals(4 * 8 * 9 * 2, ParallelNumbers.toLongExact(machine.recipeEnergyMultiplierExact()));

        // Creative makes energy free.
        long stored = machine.feEnergyState().stored();
        click(upgrades(Upgrade.CREATIVE, 1), true);
        // With creative installed, consuming a million EU reports the full amount as done while
        // the stored FE stays unchanged.
        assertEquals(1_000_000L, machine.consumeEu(1_000_000L, Simulation.ACT));
        assertEquals(stored, machine.feEnergyState().stored());
    }

    @Test
    void anchorKeepsTheEbfChunkLoaded() {
        var item = MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.BASIC).get();
        BlockPos pos = new BlockPos(40, 64, -20);
        var ebf = (CompactMekUpgradeMachine) MekmiTestWorld.place(level, pos, item, player, Direction.NORTH);
        // The chunk key for x = 40 and z = −20 is chunk (2, −2), since `>> 4` rounds toward
        // negative infinity.
        long chunk = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        ebf.setMekUpgradeInput(upgrades(Upgrade.ANCHOR, 1));
        // One tick past the countdown, the anchor is installed.
        MekmiTestWorld.tick(level, CompactMekUpgradeInventory.INSTALL_TICKS + 1);
        assertTrue(level.getForcedChunks().contains(chunk));
        level.destroyBlock(pos, true, player);
        // Breaking the EBF must release the forced chunk again.
        assertFalse(level.getForcedChunks().contains(chunk));
    }
}
