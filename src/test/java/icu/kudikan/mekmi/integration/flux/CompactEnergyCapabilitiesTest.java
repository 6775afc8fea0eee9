/*
 * Integration tests that place compact machines in a test world and move energy through each
 * energy capability on them: NeoForge FE, Mekanism strict energy, Flux Networks' long and
 * big-number storages, and the parallel API's BigInteger storage. The static helpers place a
 * machine by item id facing north, fetch a capability through an unchecked cast, and reach the
 * machine's FE buffer so tests can compare amounts. The tests check which sides expose energy,
 * what recipes cost under the FE-per-EU settings, the order generators push in, the nuclear
 * reactor's two buffers, flux point reattachment and amounts past Long.MAX_VALUE. Tests that
 * change a config value put it back in a finally block.
 */
package icu.kudikan.mekmi.integration.flux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.config.MekmiConfig;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.ParallelismRegistry;
import icu.kudikan.parallelapi.energy.BigIntegerEnergyStorage;
import icu.kudikan.parallelapi.energy.ParallelEnergyCapabilities;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import mekanism.api.Action;
import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.api.energy.IStrictEnergyHandler;
import mekanism.common.util.UpgradeUtils;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import net.neoforged.neoforge.items.IItemHandler;
import org.junit.jupiter.api.Test;
import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;
import sonar.fluxnetworks.common.device.TileFluxConnector;
import sonar.fluxnetworks.common.device.UltimateFluxConnectorHandler;

/** Energy in and out of the compact machines through every energy capability the registries register. */
class CompactEnergyCapabilitiesTest {
    /**
     * Every test places its machine here, and neighbouring blocks are placed relative to it.
     */
    static final BlockPos POS = new BlockPos(0, 64, 0);
    /**
     * Mekanism's strict energy block capability, kept in a constant so it can sit in PUSH_ORDER
     * beside the other capabilities.
     */
    static final BlockCapability<?, Direction> STRICT = mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block();
    /** The order pushToAdjacentNumber tries a neighbour's storages in. */
    static final List<BlockCapability<?, Direction>> PUSH_ORDER = List.of(FluxCapabilities.BIG_NUMBER_BLOCK,
            ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY, FluxCapabilities.BLOCK, STRICT,
            Capabilities.EnergyStorage.BLOCK);

    /**
     * The item's block is placed through MekmiTestWorld by the test player, facing north. The cast
     * to T is unchecked, so a wrong expected type only fails where the result is used.
     */
    static <T extends MachineBlockEntity> T place(ServerLevel level, BlockPos pos, String id) {
        @SuppressWarnings("unchecked")
        T machine = (T) MekmiTestWorld.place(level, pos, BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("mekmi", id)), MekmiTestWorld.player(level), Direction.NORTH);
        return machine;
    }

    @SuppressWarnings("unchecked")
    static <T> T cap(ServerLevel level, BlockCapability<?, Direction> capability, BlockPos pos, Direction side) {
        return (T) level.getCapability((BlockCapability<Object, Direction>) capability, pos, side);
    }

    /**
     * This only works for machines that implement CompactFluidMachine; any other machine throws a
     * ClassCastException here.
     */
    static MekFeEnergyState energy(MachineBlockEntity machine) {
        return ((CompactFluidMachine) machine).feEnergyState();
    }

    static ItemStack cobble(int count) {
        return new ItemStack(Items.COBBLESTONE, count);
    }

    @Test
    void everyEnergyApiChargesTheMachineOnItsInputSidesOnly() {
        ServerLevel level = MekmiTestWorld.level();
        MachineBlockEntity macerator = place(level, POS, "basic_compact_macerator");
        Direction up = Direction.UP;
        // Each of the five APIs offers 100 on the top side. Four report 100 accepted; strict
        // energy's insertEnergy returns what was left over, so 0 means all of it went in.
        assertEquals(100, ((IEnergyStorage) cap(level, Capabilities.EnergyStorage.BLOCK, POS, up)).receiveEnergy(100, false));
        assertEquals(0L, ((IStrictEnergyHandler) cap(level, STRICT, POS, up)).insertEnergy(100L, Action.EXECUTE));
        assertEquals(100L, ((IFNEnergyStorage) cap(level, FluxCapabilities.BLOCK, POS, up)).receiveEnergyL(100L, false));
        assertEquals(new BigNumber(100L), ((IBigNumberEnergyStorage) cap(level, FluxCapabilities.BIG_NUMBER_BLOCK, POS, up))
                .receiveEnergy(new BigNumber(100L), false));
        assertEquals(BigInteger.valueOf(100L), ((BigIntegerEnergyStorage) cap(level,
                ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY, POS, up)).receiveEnergyBI(BigInteger.valueOf(100L), false));
        // 5 × 100 = 500, so every API feeds the same FE buffer one to one.
        assertEquals(500L, energy(macerator).stored());

        // Closing the top leaves no energy capability there; the other sides still take energy.
        RelativeSide top = RelativeSide.fromDirections(macerator.orientation.facingDirection, up);
        ((CompactFluidMachine) macerator).cyclePort(CompactPortType.ENERGY, top);
        // After one cycle of the top port, none of the five APIs is reachable from above, while
        // the bottom still exposes all of them.
        for (BlockCapability<?, Direction> capability : PUSH_ORDER) {
            assertNull(cap(level, capability, POS, up));
            assertNotNull(cap(level, capability, POS, Direction.DOWN));
        }
    }

    @Test
    void recipesPayEuConvertedFromFeByMiRatioAndTheCreativeUpgradeMakesThemFree() {
        ServerLevel level = MekmiTestWorld.level();
        // The test recipe runs at 2 EU/t for 10 ticks and turns one cobblestone into one gravel.
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/macerate"),
                new MachineRecipeBuilder(MIMachineRecipeTypes.MACERATOR, 2, 10).addItemInput("minecraft:cobblestone", 1)
                        .addItemOutput("minecraft:gravel", 1).build()));
        MachineBlockEntity macerator = place(level, POS, "basic_compact_macerator");
        // Energy goes in through the top and items through the front face, so the two ports don't
        // interfere.
        IEnergyStorage cable = cap(level, Capabilities.EnergyStorage.BLOCK, POS, Direction.UP);
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, POS, macerator.orientation.facingDirection);
        // 100,000 FE is enough to pay for all three runs.
        cable.receiveEnergy(100_000, false);
        long[] spent = new long[3];
        try {
            for (int run = 0; run < 3; run++) {
                // Run 0 uses 10 FE/EU, runs 1 and 2 use 4, and run 2 also installs the creative
                // upgrade.
                MIServerConfig.INSTANCE.forgeEnergyPerEu.set(run == 0 ? 10 : 4);
                if (run == 2) {
                    ((CompactMekUpgradeMachine) macerator).mekUpgrades().installImmediately(UpgradeUtils.getStack(Upgrade.CREATIVE));
                }
                long before = energy(macerator).stored();
                pipe.insertItem(0, cobble(1), false);
                // 15 ticks leaves room for the 10-tick recipe to finish within the run.
                MekmiTestWorld.tick(level, 15);
                spent[run] = before - energy(macerator).stored();
            }
        } finally {
            // The ratio goes back to 10, the value run 0 used, even if an assertion or a tick
            // throws.
            MIServerConfig.INSTANCE.forgeEnergyPerEu.set(10);
        }
        // 2 EU/t for 10 ticks: 200 FE at MI's 10 FE/EU, 80 FE at 4, nothing with the creative upgrade.
        assertEquals(List.of(200L, 80L, 0L), List.of(spent[0], spent[1], spent[2]));
        // Each run made one gravel, so the slot holds 3: with the creative upgrade the recipe ran
        // without costing energy.
        assertEquals(3, macerator.getInventory().getItemStacks().get(1).getAmount());
    }

    @Test
    void steamFamilyPaysByTheForgeEnergyPerEuOverride() {
        ServerLevel level = MekmiTestWorld.level();
        // The forge hammer's cobblestone recipe comes from MI's default recipes loaded here.
        MI.addDefaultRecipes(level.getRecipeManager());
        MachineBlockEntity hammer = place(level, POS, "basic_compact_forge_hammer");
        IEnergyStorage cable = cap(level, Capabilities.EnergyStorage.BLOCK, POS, Direction.UP);
        cable.receiveEnergy(1_000_000, false);
        long before = energy(hammer).stored();
        // The mod's override replaces MI's ratio for this machine. It is only set for the item
        // insert and tick window, and is reset to 0 in the finally block.
        MekmiConfig.INSTANCE.forgeEnergyPerEuOverride.set(4);
        try {
            level.getCapability(Capabilities.ItemHandler.BLOCK, POS, hammer.orientation.facingDirection).insertItem(0, cobble(1), false);
            MekmiTestWorld.tick(level, 25);
        } finally {
            MekmiConfig.INSTANCE.forgeEnergyPerEuOverride.set(0);
        }
        // 128 EU/t for 20 ticks at 4 FE/EU instead of MI's 10.
        assertEquals(20L * 128 * 4, before - energy(hammer).stored());
        assertEquals(1, hammer.getInventory().getItemStacks().get(1).getAmount());
    }

    /** A cable block showing the listed storages; each takes all it is offered and logs the API that took it. */
    static Block cable(List<BlockCapability<?, Direction>> shown, List<String> log) {
        Block block = new Block(BlockBehaviour.Properties.of());
        // A fresh RegisterCapabilitiesEvent registers one storage for each of the five
        // capabilities on this block.
        RegisterCapabilitiesEvent event = new RegisterCapabilitiesEvent();
        for (BlockCapability<?, Direction> capability : PUSH_ORDER) {
            Class<?> api = capability.typeClass();
            // A dynamic proxy implements the capability's interface. canReceive always answers
            // true. Any other call logs the interface name when its last argument is false (a real
            // FE or Flux call) or Action.EXECUTE (a real Mekanism call), then returns its first
            // argument as the amount taken. insertEnergy is the exception: it returns 0, because
            // strict energy reports the amount left over.
            Object storage = Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[] {api}, (proxy, method, args) -> {
                if (method.getName().equals("canReceive")) {
                    return true;
                }
                Object last = args[args.length - 1];
                if (Boolean.FALSE.equals(last) || last == Action.EXECUTE) {
                    log.add(api.getSimpleName());
                }
                return method.getName().equals("insertEnergy") ? 0L : args[0];
            });
            @SuppressWarnings("unchecked")
            BlockCapability<Object, Direction> loose = (BlockCapability<Object, Direction>) capability;
            // The provider checks the shown list each time it is queried, so removing a capability
            // from that list later hides its storage without registering again.
            event.registerBlock(loose, (lvl, pos, state, be, side) -> shown.contains(capability) ? storage : null, block);
        }
        return block;
    }

    @Test
    void generatorsPushIntoAdjacentStorageInTheOrderTheCodeTries() {
        ServerLevel level = MekmiTestWorld.level();
        // A large steam turbine is used because it produces energy and pushes it into its
        // neighbour.
        MachineBlockEntity turbine = place(level, POS, "basic_compact_large_steam_turbine");
        List<BlockCapability<?, Direction>> shown = new ArrayList<>(PUSH_ORDER);
        List<String> log = new ArrayList<>();
        level.setBlockAndUpdate(POS.above(), cable(shown, log).defaultBlockState());
        // The turbine takes steam on its left side relative to its facing.
        var steamInput = level.getCapability(Capabilities.FluidHandler.BLOCK, POS,
                RelativeSide.LEFT.getDirection(turbine.orientation.facingDirection));
        // Each pass feeds steam and ticks once. Only the first capability still shown may log a
        // call, and the turbine buffer must be empty, so that storage took everything. That
        // capability is then hidden so the next one in PUSH_ORDER becomes first.
        for (BlockCapability<?, Direction> capability : PUSH_ORDER) {
            steamInput.fill(new FluidStack(MIFluids.STEAM.asFluid(), 1000), FluidAction.EXECUTE);
            MekmiTestWorld.tick(level, 1);
            assertEquals(List.of(capability.typeClass().getSimpleName()), log);
            assertEquals(0L, energy(turbine).stored());
            shown.remove(capability);
            log.clear();
        }
    }

    @Test
    void nuclearStartupBufferOnlyTakesAndOutputBufferOnlyGives() {
        ServerLevel level = MekmiTestWorld.level();
        CompactSteamMachineBlockEntity reactor = place(level, POS, "basic_compact_nuclear_reactor");
        MekFeEnergyState output = reactor.feEnergyState();
        MekFeEnergyState startup = reactor.nuclearStartupEnergyState();
        // The output buffer is filled directly with 1000 FE, without any side involved.
        output.produce(1000L, false);
        Direction up = Direction.UP;
        // Every side is input and output: what comes in charges startup, what goes out leaves the output buffer.
        ((IEnergyStorage) cap(level, Capabilities.EnergyStorage.BLOCK, POS, up)).receiveEnergy(10, false);
        ((IEnergyStorage) cap(level, Capabilities.EnergyStorage.BLOCK, POS, up)).extractEnergy(1, false);
        ((IStrictEnergyHandler) cap(level, STRICT, POS, up)).insertEnergy(10L, Action.EXECUTE);
        ((IStrictEnergyHandler) cap(level, STRICT, POS, up)).extractEnergy(1L, Action.EXECUTE);
        ((IFNEnergyStorage) cap(level, FluxCapabilities.BLOCK, POS, up)).receiveEnergyL(10L, false);
        ((IFNEnergyStorage) cap(level, FluxCapabilities.BLOCK, POS, up)).extractEnergyL(1L, false);
        ((IBigNumberEnergyStorage) cap(level, FluxCapabilities.BIG_NUMBER_BLOCK, POS, up)).receiveEnergy(new BigNumber(10L), false);
        ((IBigNumberEnergyStorage) cap(level, FluxCapabilities.BIG_NUMBER_BLOCK, POS, up)).extractEnergy(new BigNumber(1L), false);
        BigIntegerEnergyStorage bigInteger = cap(level, ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY, POS, up);
        bigInteger.receiveEnergyBI(BigInteger.TEN, false);
        bigInteger.extractEnergyBI(BigInteger.ONE, false);
        // Five APIs each put 10 into startup, giving 50, and each took 1 from output, giving 1000
        // − 5 = 995.
        assertEquals(50L, startup.stored());
        assertEquals(995L, output.stored());

        // A side set to input only feeds startup and gives nothing.
        RelativeSide top = RelativeSide.fromDirections(reactor.orientation.facingDirection, up);
        // The first cycle from input-and-output leaves no energy port on top. The second makes it
        // input only.
        reactor.cyclePort(CompactPortType.ENERGY, top);
        assertNull(cap(level, Capabilities.EnergyStorage.BLOCK, POS, up));
        reactor.cyclePort(CompactPortType.ENERGY, top);
        IEnergyStorage inputOnly = cap(level, Capabilities.EnergyStorage.BLOCK, POS, up);
        // An input-only side gives nothing and says it cannot extract. It still feeds startup: 50
        // + 5 = 55, with the output buffer untouched.
        assertEquals(0, inputOnly.extractEnergy(100, false));
        assertFalse(inputOnly.canExtract());
        assertEquals(5, inputOnly.receiveEnergy(5, false));
        assertEquals(55L, startup.stored());
        assertEquals(995L, output.stored());
    }

    @Test
    void fluxPointsNextToALoadedMachineAreReattached() {
        ServerLevel level = MekmiTestWorld.level();
        Block pointBlock = new Block(BlockBehaviour.Properties.of());
        // The type's factory returns null because the connector is built by hand below. The point
        // exists before the machine is placed.
        BlockEntityType<TileFluxConnector> type = new BlockEntityType<>((pos, state) -> null, java.util.Set.of(pointBlock), null);
        BlockPos pointPos = POS.above();
        level.setBlockAndUpdate(pointPos, pointBlock.defaultBlockState());
        TileFluxConnector point = new TileFluxConnector(type, pointPos, pointBlock.defaultBlockState(),
                new UltimateFluxConnectorHandler(FluxDeviceType.POINT));
        level.setBlockEntity(point);
        MachineBlockEntity machine = place(level, POS, "basic_compact_macerator");
        // Right after the machine is placed the point has no transfer facing down. One tick later
        // it is attached to that machine.
        assertNull(point.getTransferHandler().getTransfer(Direction.DOWN));
        MekmiTestWorld.tick(level, 1);
        var transfer = point.getTransferHandler().getTransfer(Direction.DOWN);
        assertSame(machine, transfer.getTarget());
        // All 1234 sent through the transfer is accepted and lands in the machine's FE buffer.
        assertEquals(new BigNumber(1234L), transfer.send(new BigNumber(1234L), false));
        assertEquals(1234L, energy(machine).stored());
    }

    @Test
    void amountsPastLongMaxStayExactAndReportSaturatedThroughIntAndLongApis() {
        ServerLevel level = MekmiTestWorld.level();
        // The highest ratio with another mod's parallelism (2^30) on top takes energy and slots past a long.
        ParallelismRegistry.register(machine -> machine.getLevel() == level ? ParallelNumbers.valueOf(1L << 30) : null);
        MachineBlockEntity macerator = place(level, POS, "infinite_compact_macerator_x68157440");
        // 2^64 + 5 lies above Long.MAX_VALUE, which is 2^63 − 1.
        BigInteger past = BigInteger.TWO.pow(64).add(BigInteger.valueOf(5L));
        Direction up = Direction.UP;
        assertEquals(new BigNumber(past), ((IBigNumberEnergyStorage) cap(level, FluxCapabilities.BIG_NUMBER_BLOCK, POS, up))
                .receiveEnergy(new BigNumber(past), false));
        assertEquals(past, energy(macerator).storedNumber().value());
        // Narrower APIs saturate: the int FE API reports Integer.MAX_VALUE, and the long Flux and
        // strict APIs report Long.MAX_VALUE, while storedNumber() stays exact.
        assertEquals(Integer.MAX_VALUE, ((IEnergyStorage) cap(level, Capabilities.EnergyStorage.BLOCK, POS, up)).getEnergyStored());
        assertEquals(Long.MAX_VALUE, ((IFNEnergyStorage) cap(level, FluxCapabilities.BLOCK, POS, up)).getEnergyStoredL());
        assertEquals(Long.MAX_VALUE, ((IStrictEnergyHandler) cap(level, STRICT, POS, up)).getEnergy(0));

        var output = macerator.getInventory().getItemStacks().get(1);
        // The slot's exact factory capacity exceeds past, so setting past as the stack amount
        // fits.
        assertTrue(ParallelNumbers.toBigInteger(((CompactFactorySlotCapacity) output).mekmi$getFactoryCapacityExact())
                .compareTo(past) > 0);
        output.setKey(ItemVariant.of(Items.GRAVEL));
        CompactExactStackAmount.set(output, ParallelNumbers.fromBigInteger(past));
        // A pipe on the back face sees the output slot as its slot 0.
        IItemHandler pipe = level.getCapability(Capabilities.ItemHandler.BLOCK, POS,
                macerator.orientation.facingDirection.getOpposite());
        // Through the item handler, the limit and the count clamp to Integer.MAX_VALUE. The slot's
        // own long getters clamp to Long.MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, pipe.getSlotLimit(0));
        assertEquals(Integer.MAX_VALUE, pipe.getStackInSlot(0).getCount());
        assertEquals(Long.MAX_VALUE, output.getAmount());
        assertEquals(Long.MAX_VALUE, output.getCapacity());
        // Extracting 64 comes off the exact amount, leaving 2^64 + 5 − 64.
        assertEquals(64, pipe.extractItem(0, 64, false).getCount());
        assertEquals(past.subtract(BigInteger.valueOf(64L)), ParallelNumbers.toBigInteger(CompactExactStackAmount.get(output)));
    }

    @Test
    void anUltimatePointDeliversAnAmountPastLongMaxExactlyInOneCycle() {
        ServerLevel level = MekmiTestWorld.level();
        ParallelismRegistry.register(machine -> machine.getLevel() == level ? ParallelNumbers.valueOf(1L << 30) : null);
        MachineBlockEntity macerator = place(level, POS, "infinite_compact_macerator_x68157440");
        // The point sits on top of the machine.
        UltimateFluxConnectorHandler point = new UltimateFluxConnectorHandler(FluxDeviceType.POINT);
        // The handler is linked straight to the machine on its down side, with no point block in
        // the world.
        point.updateSideTransfer(Direction.DOWN, macerator);
        BigInteger past = BigInteger.TWO.pow(64).add(BigInteger.valueOf(5L));
        // onCycle returns the amount it delivered, which is all of past in a single call.
        assertEquals(new BigNumber(past), point.onCycle(new BigNumber(past)));
        assertEquals(past, energy(macerator).storedNumber().value());
    }
}
