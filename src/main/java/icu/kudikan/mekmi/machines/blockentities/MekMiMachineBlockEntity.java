/*
 * An electric crafting machine whose energy is held as Forge Energy in a MekFeEnergyState, with
 * MI's EU requests translated into FE withdrawals at the server-configured FE-per-EU rate. The
 * constructor sizes that state from euCapacity and that rate. It then gives the same state object
 * to a FE adapter, a Mekanism strict-energy handler and three Flux Networks handlers, so all of
 * them draw on one pool. A server-only component saves and loads the state under "mekmiFeStored"
 * and "mekmiFeRemainder". registerForgeEnergyApi publishes the handlers as block capabilities,
 * while consumeEu and getMaxRecipeEu read the pool back as EU.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.MICapabilities;
import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Simulation;

import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;
import icu.kudikan.mekmi.machines.tiers.MekTier;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import sonar.fluxnetworks.api.energy.BigNumber;

public class MekMiMachineBlockEntity extends ElectricCraftingMachineBlockEntity {
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;

    public MekMiMachineBlockEntity(BEP bep, MachineGuiParameters guiParams, MekTier mekTier, long euCapacity) {
        // The public constructor supplies an inventory with no item or fluid slots.
        this(bep, guiParams, mekTier, euCapacity, emptyInventory());
    }

    protected MekMiMachineBlockEntity(BEP bep, MachineGuiParameters guiParams, MekTier mekTier, long euCapacity, MachineInventoryComponent inventory) {
        // The parent always receives MachineTier.LV, MekmiRecipeTypes.MACHINE and these fixed GUI
        // positions, with the energy bar at x 8.
        super(bep, emptyRecipeType(), inventory, guiParams,
            new EnergyBar.Params(energyBarX(), 18),
            new ProgressBar.Params(78, 35, "arrow"),
            new RecipeEfficiencyBar.Params(58, 18),
            MachineTier.LV, euCapacity);
        FeEuConversion conversion = getMiBoundaryConversion();
        // Worked example: with euCapacity 1,000 and a rate of 10 FE per EU, the state holds up to
        // 10,000 FE. A negative euCapacity is clamped to 0, giving a zero capacity. The rate is
        // read once here, so capacity stays fixed even if the config changes later.
        BigNumber feCapacity = BigNumberValues.multiplySmall(BigNumberValues.of(Math.max(0L, euCapacity)), conversion.forgeEnergyPerEu());
        this.feEnergyState = new MekFeEnergyState(feCapacity, feCapacity);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        // The position is passed as a supplier, so worldPosition is read only when the Flux
        // Networks integration asks for it.
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState, () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState, () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState, () -> worldPosition.toShortString());
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                // Both keys go through MekFeEnergyNbt, so readNbt must use the same pair for
                // stored FE and its remainder to round-trip.
                MekFeEnergyNbt.write(tag, "mekmiFeStored", "mekmiFeRemainder", feEnergyState);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                MekFeEnergyNbt.read(tag, "mekmiFeStored", "mekmiFeRemainder", feEnergyState);
            }
        });
    }

    private static int energyBarX() {
        return 8;
    }

    private static MachineRecipeType emptyRecipeType() {
        return MekmiRecipeTypes.MACHINE;
    }

    private static MachineInventoryComponent emptyInventory() {
        return new MachineInventoryComponent(
            List.of(),
            List.of(),
            List.of(),
            List.of(),
            new SlotPositions.Builder().build(),
            new SlotPositions.Builder().build()
        );
    }

    public static void registerEnergyApi(BlockEntityType<?> type) {
        ElectricCraftingMachineBlockEntity.registerEnergyApi(type);
    }

    public static void registerForgeEnergyApi(BlockEntityType<?> type) {
        MICapabilities.onEvent((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (be, side) -> ((MekMiMachineBlockEntity) be).feEnergyAdapter));
        // The strict-energy capability goes through strictEnergyHandler(side), which returns the
        // one shared handler for any side.
        MICapabilities.onEvent((RegisterCapabilitiesEvent event) -> event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type, (be, side) -> ((MekMiMachineBlockEntity) be).strictEnergyHandler(side)));

        // Flux Networks capabilities are null when the mod is absent; skip those registrations then.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        // The three Flux capability objects are fetched when registerForgeEnergyApi runs, then
        // checked when the event fires, so each null capability is simply skipped.
        MICapabilities.onEvent((RegisterCapabilitiesEvent event) -> {
            if (fluxLong != null) {
                event.registerBlockEntity(fluxLong, type, (be, side) -> ((MekMiMachineBlockEntity) be).fluxEnergyHandler);
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(fluxBigNumber, type, (be, side) -> ((MekMiMachineBlockEntity) be).fluxBigNumberEnergyHandler);
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(fluxBigInteger, type, (be, side) -> ((MekMiMachineBlockEntity) be).fluxBigIntegerEnergyHandler);
            }
        });
    }

    public MekFeEnergyState getFeEnergyState() {
        return feEnergyState;
    }

    public MekStrictEnergyHandler strictEnergyHandler(Direction side) {
        return strictEnergyHandler;
    }

    public Object fluxEnergyHandler(Direction side) {
        return fluxEnergyHandler;
    }

    public Object fluxBigNumberEnergyHandler(Direction side) {
        return fluxBigNumberEnergyHandler;
    }

    public Object fluxBigIntegerEnergyHandler(Direction side) {
        return fluxBigIntegerEnergyHandler;
    }

    public FeEuConversion getMiBoundaryConversion() {
        // A new conversion is built from the live config value on each call. consumeEu and
        // getMaxRecipeEu therefore follow a config change immediately, while the FE capacity set
        // in the constructor does not.
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }

    @Override
    public long consumeEu(long max, Simulation simulation) {
        // A zero or negative request returns 0 without touching the energy state.
        if (max <= 0L) {
            return 0;
        }
        // The last argument is true only for Simulation.SIMULATE, so a simulated call is marked as
        // such when it reaches the state.
        BigInteger consumed = feEnergyState.extractExactEu(
            BigInteger.valueOf(max), getMiBoundaryConversion(), simulation == Simulation.SIMULATE);
        // The result is capped at max, so MI never sees more EU than it requested. Since the
        // capped value is at most max, longValue cannot overflow.
        return consumed.min(BigInteger.valueOf(max)).longValue();
    }

    @Override
    public long getMaxRecipeEu() {
        // FE capacity is divided by the rate with floor division, so a leftover below one EU is
        // dropped: 10,005 FE at 10 FE per EU gives 1,000 EU.
        return BigNumberValues.toLongSaturated(
            BigNumberValues.divideFloor(feEnergyState.capacityNumber(), getMiBoundaryConversion().forgeEnergyPerEu()));
    }

    @Override
    public boolean isOverdriving() {
        // Returning false here means MI never treats this machine as overdriving.
        return false;
    }
}
