/*
 * Runs the blast furnace recipe type as a machine that comes in two layouts: a compact variant,
 * which runs the inherited single crafter one extra time per tick for each installed speed
 * upgrade, and factory variants, where each lane has its own CrafterComponent over its own primary
 * input and output slot, sharing one auxiliary item slot and both tanks. Energy lives in one
 * MekFeEnergyState that several adapters expose, each gated per side by the side configuration,
 * and recipes draw from it through consumeEu. Storage callbacks and energy changes only raise
 * pending flags, which tick flushes into syncs. Completing enough compression kits swaps the block
 * for the target variant and reloads a saved snapshot into the new block entity.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import aztech.modern_industrialization.util.Simulation;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.compression.MekCompressionProfile;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInputRules;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryItemSlot;
import icu.kudikan.mekmi.machines.compact.CompactCoilInventory;
import icu.kudikan.mekmi.machines.compact.CompactEbfMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactInventoryHash;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactOrientedMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.compact.CompactSideConfiguration;
import icu.kudikan.mekmi.machines.compact.CompactSidedHandlers;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionUpgradeInventory;
import icu.kudikan.mekmi.machines.guicomponents.CompactCoilGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEbfGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactorySettingsGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Implements the compact machine interfaces, and each registered GUI component is handed this
 * entity as its only argument.
 */
public final class CompactElectricBlastFurnaceBlockEntity extends ElectricCraftingMachineBlockEntity
        implements CompactFluidMachine, CompactMekUpgradeMachine, CompactRedstoneMachine,
        CompactCompressionMachine {
    /**
     * Persisted through its registration as a machine component, and it decides through allows(eu)
     * which recipes may run.
     */
    private final CompactCoilInventory coilInventory = new CompactCoilInventory();
    private final CompactEbfVariant variant;
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * The three Flux Networks handlers are typed as Object here and handed out unchanged by the
     * matching fluxXxxEnergyHandler(side) accessors, under the same energy-input rule as the FE
     * handler.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    /**
     * These handlers are built once in the constructor over sublists of the inventory, and the
     * per-side accessors only choose among them.
     */
    private final IItemHandler itemInputHandler;
    private final IItemHandler itemOutputHandler;
    private final IFluidHandler fluidInputHandler;
    private final IFluidHandler fluidOutputHandler;
    private final IItemHandler itemInputOutputHandler;
    private final IFluidHandler fluidInputOutputHandler;
    private final IEnergyStorage energyInputHandler;
    /**
     * Slot layout: indices 0 to primaryItemInputCount-1 are primary inputs, index
     * primaryItemInputCount is the auxiliary input, and outputs start at itemInputCount. A factory
     * with 3 lanes has inputs 0..2, auxiliary 3, itemInputCount 4 and outputs 4..6.
     */
    private final int factoryProcessCount;
    private final int primaryItemInputCount;
    private final int itemInputCount;
    /**
     * Stays empty for the compact variant, which uses the inherited crafter instead, and several
     * methods test isEmpty() to detect that case.
     */
    private final List<CrafterComponent> factoryCrafters;
    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    private final CompactCompressionUpgradeInventory<CompactEbfVariant> compressionUpgrades;
    /**
     * privateAccess, redstoneMode, autoSorting, fluidAutoEject and anchorChunkForced are written
     * to and read from NBT by the server-only component. The two pending flags and the flux
     * refresh countdown are not saved.
     */
    private boolean privateAccess;
    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    private boolean autoSorting;
    /**
     * Starts true, and readNbt keeps it true when the tag has no saved value for it.
     */
    private boolean fluidAutoEject = true;
    private boolean anchorChunkForced;
    private boolean energySyncPending;
    private boolean externalStorageSyncPending;
    /**
     * Countdown set to 100 in onLoad and decremented once per server tick by
     * refreshFluxConnectionAfterLoad.
     */
    private int fluxConnectionRefreshTicks;

    /**
     * Placing the block through this constructor gives the single-process compact layout.
     */
    public CompactElectricBlastFurnaceBlockEntity(BEP bep) {
        this(bep, CompactEbfVariant.COMPACT);
    }

    public CompactElectricBlastFurnaceBlockEntity(BEP bep, CompactEbfVariant variant) {
        // The energy capacity handed to the parent is the variant's base FE converted to EU with
        // flooring at the configured FE-per-EU rate. The FE state built below holds the machine's
        // actual energy.
        super(bep, MIMachineRecipeTypes.BLAST_FURNACE, inventory(variant), guiParameters(variant),
                new EnergyBar.Params(164, 16), new ProgressBar.Params(77, 42, "arrow"),
                new RecipeEfficiencyBar.Params(58, 18), MachineTier.LV,
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = Objects.requireNonNull(variant, "variant");
        this.factoryProcessCount = variant.factoryProcesses();
        // Compact has one primary input, and a factory has one per lane.
        this.primaryItemInputCount =
                variant == CompactEbfVariant.COMPACT ? 1 : factoryProcessCount;
        // One extra slot for the shared auxiliary input, which sits directly after the primary
        // inputs.
        this.itemInputCount = primaryItemInputCount + 1;
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        // Built at base capacity and resized by applyMekUpgradeEffects a few lines later. Every
        // change calls onFeEnergyStateChanged, which marks the entity dirty and defers the client
        // sync to the end of tick.
        this.feEnergyState =
                new MekFeEnergyState(feCapacity(), feCapacity(), this::onFeEnergyStateChanged);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        // The position supplier is evaluated only when the integration calls it, so it reads
        // worldPosition at that time, not during construction.
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler =
                FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState,
                        () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler =
                FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState,
                        () -> worldPosition.toShortString());
        // Wraps only the primary inputs. Any change reported through this storage runs
        // onExternalItemStorageChanged, which also moves auxiliary-type items out of factory
        // lanes.
        IItemHandler rawPrimaryItemInputs = CompactSidedHandlers.longItemStorage(
                getInventory().getItemStacks().subList(0, primaryItemInputCount), true, false,
                this::onExternalItemStorageChanged);
        // Pairs the primary storage with a storage over the single auxiliary slot, whose
        // insertions are filtered by isAuxiliaryRecipeInput.
        itemInputHandler = CompactSidedHandlers.factoryItemInput(rawPrimaryItemInputs,
                CompactSidedHandlers.longItemStorage(
                        getInventory().getItemStacks().subList(primaryItemInputCount, itemInputCount),
                        true, false, this::onExternalItemStorageChanged,
                        this::isAuxiliaryRecipeInput));
        // Outputs are the factoryProcessCount slots starting at itemInputCount, matching the order
        // in which inventory() appended them.
        itemOutputHandler = CompactSidedHandlers.itemOutput(CompactSidedHandlers.longItemStorage(
                getInventory().getItemStacks().subList(itemInputCount,
                        itemInputCount + factoryProcessCount), false, true, this::onExternalItemStorageChanged));
        itemInputOutputHandler = CompactSidedHandlers.itemInputOutput(itemInputHandler, itemOutputHandler);
        // Fluid slot 0 is the input tank and slot 1 the output tank, and each factory lane
        // inventory reads the same two indices.
        fluidInputHandler = CompactSidedHandlers.fluidInput(
                getInventory().getFluidStacks().subList(0, 1), this::onExternalFluidStorageChanged);
        fluidOutputHandler = CompactSidedHandlers.fluidOutput(
                getInventory().getFluidStacks().subList(1, 2), this::onExternalFluidStorageChanged);
        fluidInputOutputHandler =
                CompactSidedHandlers.fluidInputOutput(fluidInputHandler, fluidOutputHandler);
        energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);
        // Runs after the inventory exists, because each lane inventory reads getInventory()
        // whenever it is asked for slots.
        this.factoryCrafters = createFactoryCrafters();
        // Sizes energy capacity from the compression profile and the installed energy upgrades
        // before any saved data is read.
        applyMekUpgradeEffects();
        registerComponents(coilInventory, mekUpgrades, compressionUpgrades);
        // Saves the settings that the other registered components do not cover: FE energy,
        // security, redstone, sorting, fluid eject, anchor state, lane crafter state and side
        // configuration.
        registerComponents(new MachineComponent.ServerOnly() {
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                MekFeEnergyNbt.write(tag, "mekmiFeStored", "mekmiFeRemainder", feEnergyState);
                tag.putBoolean("mekmiPrivateAccess", privateAccess);
                tag.putInt("mekmiRedstoneMode", redstoneMode.ordinal());
                tag.putBoolean("mekmiAutoSorting", autoSorting);
                tag.putBoolean("mekmiFluidAutoEjectV2", fluidAutoEject);
                // Both port markers are written as true. On load, a tag that lacks them gets the
                // energy and fluid port defaults applied.
                tag.putBoolean("mekmiEnergyPortsV2", true);
                tag.putBoolean("mekmiFluidPortsV2", true);
                tag.putBoolean("mekmiAnchorChunkForced", anchorChunkForced);
                writeFactoryCrafterState(tag, registries);
                sideConfiguration.writeNbt(tag);
            }

            public void readNbt(CompoundTag tag, HolderLookup.Provider registries,
                    boolean isUpgradingMachine) {
                // Resets energy, slot and tank capacities from the compression ratio before the
                // stored FE is read into feEnergyState.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmiFeStored", "mekmiFeRemainder", feEnergyState);
                privateAccess = tag.getBoolean("mekmiPrivateAccess");
                // Stored as an ordinal and mapped back through byId, so the enum order is part of
                // the save format.
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiRedstoneMode"));
                autoSorting = tag.getBoolean("mekmiAutoSorting");
                // A missing key means auto-eject stays on, and otherwise the saved value is used.
                fluidAutoEject = !tag.contains("mekmiFluidAutoEjectV2") || tag.getBoolean("mekmiFluidAutoEjectV2");
                sideConfiguration.readNbt(tag);
                // Without the energy marker, every side is opened for energy input after the saved
                // configuration is applied.
                if (!tag.contains("mekmiEnergyPortsV2")) {
                    sideConfiguration.enableAllEnergyInputs();
                }
                // Default fluid ports are restored only when the marker is missing and the loaded
                // configuration has no fluid input side, so a saved layout that has one is kept.
                if (!tag.contains("mekmiFluidPortsV2") && !sideConfiguration.hasFluidInput()) {
                    sideConfiguration.restoreDefaultFluidPorts();
                }
                anchorChunkForced = tag.getBoolean("mekmiAnchorChunkForced");
                // Rebuilds the input slot objects from their current NBT so they are this class's
                // slot types with factory capacities. Lane crafter state is read afterwards.
                restoreInputSlotFilters(registries);
                normalizeAuxiliaryInput();
                // Read last, after the slots have been rebuilt, so the lane crafters see the
                // restored inventory.
                readFactoryCrafterState(tag, registries, isUpgradingMachine);
            }
        });
        registerGuiComponent(new CompactCoilGui(this), new CompactSecurityGui(this),
                new CompactRedstoneGui(this), new CompactPortConfigGui(this),
                new CompactEnergyGui(this), new CompactMekUpgradeGui(this),
                new CompactCompressionGui(this), new CompactFactorySettingsGui(this),
                new CompactFactoryProgressGui(this));
    }

    /**
     * The menu is registered under the mekmi namespace with the variant's registry id, and only
     * the player-inventory x offset differs between variants.
     */
    private static MachineGuiParameters guiParameters(CompactEbfVariant variant) {
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = variant.playerInventoryX();
        return builder.build();
    }

    /**
     * Positions are added in the same order as the slots they belong to (inputs, auxiliary,
     * outputs), so position i lines up with item slot i in the layout described by the count
     * fields.
     */
    private static MachineInventoryComponent inventory(CompactEbfVariant variant) {
        SlotPositions.Builder itemPositions = new SlotPositions.Builder();
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder();
        List<ConfigurableItemStack> inputs = new ArrayList<>();
        List<ConfigurableItemStack> outputs = new ArrayList<>();
        if (variant == CompactEbfVariant.COMPACT) {
            // Compact layout: a column of two input positions, primary then auxiliary, followed by
            // one output.
            itemPositions.addSlots(CompactEbfGuiLayout.INPUT_X, CompactEbfGuiLayout.INPUT_Y, 1, 2)
                    .addSlot(CompactEbfGuiLayout.OUTPUT_X, CompactEbfGuiLayout.OUTPUT_Y);
            inputs.add(primaryInputSlot(variant));
            inputs.add(auxiliaryInputSlot(variant));
            outputs.add(ConfigurableItemStack.standardOutputSlot());
            fluidPositions.addSlot(CompactEbfGuiLayout.FLUID_INPUT_X, CompactEbfGuiLayout.FLUID_Y)
                    .addSlot(CompactEbfGuiLayout.FLUID_OUTPUT_X, CompactEbfGuiLayout.FLUID_Y);
        } else {
            // Factory lane inputs sit on one row at y 13, lane x = factoryLaneX + lane *
            // factoryLaneStep. With a lane x of 30 and a step of 20, lane 2 sits at x 70. The
            // outputs below reuse the same x values at y 57.
            for (int lane = 0; lane < variant.factoryProcesses(); lane++) {
                int x = variant.factoryLaneX() + lane * variant.factoryLaneStep();
                itemPositions.addSlot(x, 13);
                inputs.add(primaryInputSlot(variant));
            }
            itemPositions.addSlot(CompactEbfGuiLayout.FACTORY_AUXILIARY_INPUT_X, CompactEbfGuiLayout.FACTORY_AUXILIARY_INPUT_Y);
            inputs.add(auxiliaryInputSlot(variant));
            for (int lane = 0; lane < variant.factoryProcesses(); lane++) {
                int x = variant.factoryLaneX() + lane * variant.factoryLaneStep();
                itemPositions.addSlot(x, 57);
                outputs.add(factoryOutputSlot(variant));
            }
            fluidPositions.addSlot(3, 20).addSlot(3, 59);
        }
        // Both layouts get exactly one input tank and one output tank, each sized by the variant's
        // fluid slot capacity.
        return new MachineInventoryComponent(inputs, outputs,
                List.of(ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong())),
                List.of(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong())),
                itemPositions.build(), fluidPositions.build());
    }

    /**
     * Compact primary slots keep the default ConfigurableItemStack capacity, and factory lanes get
     * the variant's per-slot capacity.
     */
    private static ConfigurableItemStack primaryInputSlot(CompactEbfVariant variant) {
        ConfigurableItemStack slot = new CompactEbfInputSlot();
        if (variant != CompactEbfVariant.COMPACT) {
            CompactFactorySlotCapacity.set(slot, variant.factoryItemSlotCapacity());
        }
        return slot;
    }

    private static ConfigurableItemStack auxiliaryInputSlot(CompactEbfVariant variant) {
        ConfigurableItemStack slot = new CompactEbfAuxiliaryInputSlot();
        if (variant != CompactEbfVariant.COMPACT) {
            // The shared auxiliary slot holds as much as all lanes together. A per-slot capacity
            // of 1000 with 3 lanes gives 3000. multiplyExact throws ArithmeticException instead of
            // wrapping on overflow.
            CompactFactorySlotCapacity.set(slot, Math.multiplyExact(
                    variant.factoryItemSlotCapacity(), variant.factoryProcesses()));
        }
        return slot;
    }

    /**
     * Only used by the factory layout, and the compact output stays a plain standard output slot.
     */
    private static ConfigurableItemStack factoryOutputSlot(CompactEbfVariant variant) {
        ConfigurableItemStack slot = ConfigurableItemStack.standardOutputSlot();
        CompactFactorySlotCapacity.set(slot, variant.factoryItemSlotCapacity());
        return slot;
    }

    /**
     * One crafter per lane, each over a FactoryProcessInventory for its lane index and with this
     * entity as its other two arguments.
     */
    private List<CrafterComponent> createFactoryCrafters() {
        if (variant == CompactEbfVariant.COMPACT) {
            return List.of();
        }
        List<CrafterComponent> crafters = new ArrayList<>(factoryProcessCount);
        for (int lane = 0; lane < factoryProcessCount; lane++) {
            crafters.add(new CrafterComponent(this, new FactoryProcessInventory(lane), this));
        }
        return crafters;
    }

    /**
     * Returns one value per lane. An idle lane, or a progress that is NaN or infinite, reports 0.
     * The compact variant gets an empty array.
     */
    public float[] factoryProgresses() {
        if (factoryCrafters.isEmpty()) {
            return new float[0];
        }
        float[] progress = new float[factoryCrafters.size()];
        for (int lane = 0; lane < progress.length; lane++) {
            CrafterComponent crafter = factoryCrafters.get(lane);
            float value = crafter.hasActiveRecipe() ? crafter.getProgress() : 0F;
            progress[lane] = Float.isFinite(value) ? value : 0F;
        }
        return progress;
    }

    /**
     * Reports one batch per factory lane.
     */
    @Override
    public int probabilityBatchCount() {
        return factoryProcessCount;
    }

    /**
     * Factory lanes map to their list index. The compact variant maps the inherited crafter to 0,
     * and any crafter not known here gets -1.
     */
    @Override
    public int probabilityBatchIndex(CrafterComponent crafter) {
        int laneIndex = factoryCrafters.indexOf(crafter);
        if (laneIndex >= 0) {
            return laneIndex;
        }
        return factoryCrafters.isEmpty() && crafter == getCrafterComponent() ? 0 : -1;
    }

    /**
     * Lanes are saved under the keys "0", "1" and so on inside one compound, and nothing is
     * written for the compact variant.
     */
    private void writeFactoryCrafterState(CompoundTag tag, HolderLookup.Provider registries) {
        if (factoryCrafters.isEmpty()) {
            return;
        }
        CompoundTag state = new CompoundTag();
        for (int lane = 0; lane < factoryCrafters.size(); lane++) {
            CompoundTag laneState = new CompoundTag();
            factoryCrafters.get(lane).writeNbt(laneState, registries);
            state.put(Integer.toString(lane), laneState);
        }
        tag.put("mekmiFactoryCrafters", state);
    }

    /**
     * Only keys for lanes this variant has are read, and missing keys leave those lanes as they
     * are. A 2-lane save loaded into a 4-lane furnace restores lanes 0 and 1 and leaves lanes 2
     * and 3 idle.
     */
    private void readFactoryCrafterState(CompoundTag tag, HolderLookup.Provider registries,
            boolean isUpgradingMachine) {
        if (factoryCrafters.isEmpty() || !tag.contains("mekmiFactoryCrafters")) {
            return;
        }
        CompoundTag state = tag.getCompound("mekmiFactoryCrafters");
        for (int lane = 0; lane < factoryCrafters.size(); lane++) {
            String key = Integer.toString(lane);
            if (state.contains(key)) {
                factoryCrafters.get(lane).readNbt(state.getCompound(key), registries, isUpgradingMachine);
            }
        }
    }

    /**
     * Gives one lane its own primary input and output slot plus the shared auxiliary slot and both
     * tanks, so every lane competes for the same auxiliary item and fluid.
     */
    private final class FactoryProcessInventory implements CrafterComponent.Inventory {
        private final int lane;

        private FactoryProcessInventory(int lane) {
            this.lane = lane;
        }

        @Override
        public List<ConfigurableItemStack> getItemInputs() {
            // The lists are built from getInventory() on every call rather than cached, so they
            // follow the slot objects that restoreInputSlotFilters swaps in.
            List<ConfigurableItemStack> slots = getInventory().getItemStacks();
            // For lane 1 of 3, the inputs are slots 1 and 3 and the output is slot 4 + 1 = 5.
            return List.of(slots.get(lane), slots.get(primaryItemInputCount));
        }

        @Override
        public List<ConfigurableItemStack> getItemOutputs() {
            return List.of(getInventory().getItemStacks().get(itemInputCount + lane));
        }

        @Override
        public List<ConfigurableFluidStack> getFluidInputs() {
            return getInventory().getFluidStacks().subList(0, 1);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidOutputs() {
            return getInventory().getFluidStacks().subList(1, 2);
        }

        /**
         * Folds the five stacks this lane reads, in a fixed order starting from 1, so a change to
         * any of them changes the result.
         */
        public int hash() {
            List<ConfigurableItemStack> items = getInventory().getItemStacks();
            List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
            int hash = 1;
            hash = appendStackHash(hash, items.get(lane));
            hash = appendStackHash(hash, items.get(primaryItemInputCount));
            hash = appendStackHash(hash, items.get(itemInputCount + lane));
            hash = appendStackHash(hash, fluids.get(0));
            hash = appendStackHash(hash, fluids.get(1));
            return hash;
        }

        private int appendStackHash(int hash, ConfigurableItemStack stack) {
            return CompactInventoryHash.append(hash, stack.getVariant(), stack);
        }

        private int appendStackHash(int hash, ConfigurableFluidStack stack) {
            return CompactInventoryHash.append(hash, stack.getVariant(), stack);
        }
    }

    /**
     * Serializes each input slot, including the auxiliary one at index primaryItemInputCount, and
     * replaces it with an equivalent slot of this class's own types. The capacities set here are
     * the uncompressed variant values, and applyCompressionEffects in onLoad and after a tier
     * upgrade sets the compression-scaled ones.
     */
    private void restoreInputSlotFilters(HolderLookup.Provider registries) {
        List<ConfigurableItemStack> slots = getInventory().getItemStacks();
        int primaryCount = primaryItemInputCount;
        for (int index = 0; index < itemInputCount; index++) {
            CompoundTag saved = slots.get(index).toNbt(registries);
            ConfigurableItemStack replacement = index == primaryCount
                    ? new CompactEbfAuxiliaryInputSlot(saved, registries)
                    : new CompactEbfInputSlot(saved, registries);
            if (variant != CompactEbfVariant.COMPACT) {
                long capacity = index == primaryCount
                        ? Math.multiplyExact(variant.factoryItemSlotCapacity(),
                                factoryProcessCount)
                        : variant.factoryItemSlotCapacity();
                CompactFactorySlotCapacity.set(replacement, capacity);
            }
            slots.set(index, replacement);
        }
    }

    private void normalizeAuxiliaryInput() {
    }

    /**
     * Sets both insert flags after the parent constructor, so a slot rebuilt from NBT allows
     * player and pipe insertion whatever the saved flags were.
     */
    private static class CompactEbfInputSlot extends ConfigurableItemStack {
        private CompactEbfInputSlot() {
            this.playerInsert = true;
            this.pipesInsert = true;
        }

        private CompactEbfInputSlot(CompoundTag tag, HolderLookup.Provider registries) {
            super(tag, registries);
            this.playerInsert = true;
            this.pipesInsert = true;
        }
    }

    /**
     * Adds no behaviour here beyond the CompactAuxiliaryItemSlot type, which marks the shared
     * auxiliary slot.
     */
    private static final class CompactEbfAuxiliaryInputSlot extends CompactEbfInputSlot
            implements CompactAuxiliaryItemSlot {
        private CompactEbfAuxiliaryInputSlot() {
        }

        private CompactEbfAuxiliaryInputSlot(CompoundTag tag, HolderLookup.Provider registries) {
            super(tag, registries);
        }
    }

    public CompactCoilInventory coilInventory() {
        return coilInventory;
    }

    /**
     * The coil inventory's getDrop gives one stack, its first coil, so the coils in the slots
     * after it are added here.
     */
    @Override
    public List<ItemStack> dropExtra() {
        List<ItemStack> drops = new ArrayList<>(super.dropExtra());
        boolean firstCoil = true;
        // The first non-empty slot is skipped, not slot 0. With slot 0 empty and coils in slots 1
        // and 2, only slot 2's coil is added.
        for (int slot = 0; slot < CompactCoilInventory.SLOT_COUNT; slot++) {
            ItemStack coil = coilInventory.stack(slot);
            if (coil.isEmpty()) {
                continue;
            }
            if (!firstCoil) {
                drops.add(coil);
            }
            firstCoil = false;
        }
        return drops;
    }

    /**
     * Goes through coilInventoryChanged so the change is saved and, on the server, synced.
     */
    public void setCoilStack(int slot, ItemStack stack) {
        coilInventory.setStack(slot, stack);
        coilInventoryChanged();
    }

    /**
     * With an empty cursor, an installed coil goes to the player inventory, or to the cursor if it
     * does not fit, and an empty slot pulls one coil from the inventory. With a coil on the
     * cursor, an empty slot takes one, and an occupied slot swaps only when exactly one coil is
     * carried. Out-of-range slots are ignored.
     */
    public void clickCoilSlot(Player player, int slot) {
        if (slot < 0 || slot >= CompactCoilInventory.SLOT_COUNT) {
            return;
        }
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack installed = coilInventory.getItem(slot);
        if (carried.isEmpty()) {
            if (!installed.isEmpty()) {
                if (!returnCoilToPlayerInventory(player, installed)) {
                    player.containerMenu.setCarried(installed.copy());
                }
                coilInventory.setStack(slot, ItemStack.EMPTY);
            } else {
                ItemStack fromInventory = takeCoilFromPlayerInventory(player);
                if (fromInventory.isEmpty()) {
                    Mekmi.LOGGER.info("Ignored compact coil click at {} slot {}: player has no supported EBF coil",
                            worldPosition, slot);
                    return;
                }
                coilInventory.setStack(slot, fromInventory);
            }
        } else {
            if (!coilInventory.accepts(carried)) {
                Mekmi.LOGGER.info("Rejected compact coil item at {} slot {}: {} is not a registered EBF coil",
                        worldPosition, slot, carried);
                return;
            }
            // Carrying 5 coils over an empty slot installs 1 and leaves 4 on the cursor. Carrying
            // 5 over an occupied slot is rejected, because the swapped-out coil could not share
            // the cursor.
            if (installed.isEmpty() || carried.getCount() == 1) {
                ItemStack replacement = carried.copyWithCount(1);
                coilInventory.setStack(slot, replacement);
                if (installed.isEmpty()) {
                    carried.shrink(1);
                    player.containerMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
                } else {
                    player.containerMenu.setCarried(installed.copy());
                }
            } else {
                Mekmi.LOGGER.info("Rejected compact coil swap at {} slot {}: cursor has {} items",
                        worldPosition, slot, carried.getCount());
                return;
            }
        }
        coilInventoryChanged();
        // Sends the whole menu state, because both the cursor and the coil slot may have changed.
        player.containerMenu.broadcastFullState();
        Mekmi.LOGGER.info("Updated compact coil inventory at {}: slot={}, installed={}, profiles={}",
                worldPosition, slot, coilInventory.getItem(slot), coilInventory.profiles());
    }

    /**
     * Scans the whole container, including armour and offhand slots, and takes one coil from the
     * first stack the coil inventory accepts.
     */
    private ItemStack takeCoilFromPlayerInventory(Player player) {
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            ItemStack candidate = inventory.getItem(index);
            if (coilInventory.accepts(candidate)) {
                ItemStack extracted = candidate.copyWithCount(1);
                candidate.shrink(1);
                inventory.setItem(index, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
                return extracted;
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Checks only the main item list, in index order, and stops at whichever comes first: an empty
     * slot, which gets a copy, or a matching stack with room, which grows by one.
     */
    private static boolean returnCoilToPlayerInventory(Player player, ItemStack coil) {
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.items.size(); index++) {
            ItemStack existing = inventory.getItem(index);
            if (existing.isEmpty()) {
                inventory.setItem(index, coil.copy());
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, coil)
                    && existing.getCount() < existing.getMaxStackSize()) {
                existing.grow(1);
                inventory.setItem(index, existing);
                return true;
            }
        }
        return false;
    }

    /**
     * Always marks the entity dirty, and syncs only on the server.
     */
    public void coilInventoryChanged() {
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            this.sync();
        }
    }

    public CompactEbfVariant variant() {
        return variant;
    }

    public boolean isAutoSorting() {
        return autoSorting;
    }

    /**
     * The compact variant has no lanes, so the toggle does nothing there. Switching on balances
     * the lanes at once instead of waiting for the next tick.
     */
    public void toggleAutoSorting() {
        if (variant == CompactEbfVariant.COMPACT) {
            return;
        }
        autoSorting = !autoSorting;
        if (autoSorting) {
            balanceFactoryInputs();
        }
        setChanged();
        sync(false);
    }

    /**
     * The redstone mode decides, from the current high or low signal, whether operation is
     * allowed.
     */
    public boolean isEnabled() {
        return redstoneMode.allowsOperation(hasRedstoneHighSignal());
    }

    @Override
    public CompactRedstoneMode redstoneMode() {
        return redstoneMode;
    }

    @Override
    public void cycleRedstoneMode(boolean backwards) {
        redstoneMode = redstoneMode.cycle(backwards);
        setChanged();
        sync(false);
    }

    public boolean isPrivate() {
        return privateAccess;
    }

    /**
     * Only the recorded placer can toggle, so a machine with no recorded placer can never be
     * switched.
     */
    public void togglePrivate(ServerPlayer player) {
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        sync(false);
    }

    /**
     * A private machine refuses everyone except its placer. If no placer was recorded, the menu
     * opens for anyone.
     */
    @Override
    public void openMenu(ServerPlayer player) {
        if (privateAccess && placedBy.placerId != null
                && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(
                    Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        super.openMenu(player);
    }

    @Override
    public MekFeEnergyState feEnergyState() {
        return feEnergyState;
    }

    @Override
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    @Override
    public CompactCompressionUpgradeInventory<CompactEbfVariant> compressionUpgrades() {
        return compressionUpgrades;
    }

    /**
     * Setting the same ratio again is a no-op. Otherwise energy, slot and tank capacities are
     * recomputed for the new ratio before saving and syncing.
     */
    public void setCompressionRatio(MekCompressionRatio ratio) {
        if (compressionUpgrades.ratio() == ratio) {
            return;
        }
        compressionUpgrades.setRatio(ratio);
        applyCompressionEffects();
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    @Override
    public void setMekUpgradeInput(ItemStack stack) {
        mekUpgrades.setInput(stack);
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    @Override
    public void setMekUpgradeOutput(ItemStack stack) {
        mekUpgrades.setOutput(stack);
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    @Override
    public void setCompressionUpgradeInput(ItemStack stack) {
        compressionUpgrades.setInput(stack);
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    /**
     * With installAll, upgrades are installed at once from the cursor, the pending input or the
     * inventory. Otherwise the cursor stack replaces the pending input, returning the old input
     * first. An empty cursor takes the input back, or pulls an upgrade from the inventory when
     * there is no input. If returning the old input fails, nothing changes.
     */
    @Override
    public void clickUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        if (installAll) {
            int installedNow = installUpgradesImmediately(player, carried);
            if (installedNow > 0) {
                player.containerMenu.broadcastChanges();
                upgradesChanged();
                Mekmi.LOGGER.info("Shift-installed {} compact upgrade(s) at {}", installedNow,
                        worldPosition);
            }
            return;
        }
        ItemStack input = mekUpgrades.input();
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried)) {
                return;
            }
            if (!input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            // Moves the whole cursor stack, not a single item, into the pending input.
            setMekUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
        } else if (!input.isEmpty()) {
            if (!returnStackToPlayerInventory(player, input)) {
                return;
            }
            setMekUpgradeInput(ItemStack.EMPTY);
        } else {
            ItemStack fromInventory = takeUpgradeFromPlayerInventory(player);
            if (fromInventory.isEmpty()) {
                Mekmi.LOGGER.info("Ignored compact upgrade click at {}: player {} has no supported upgrade",
                        worldPosition, player.getGameProfile().getName());
                return;
            }
            setMekUpgradeInput(fromInventory);
        }
        player.containerMenu.broadcastChanges();
        Mekmi.LOGGER.info("Updated compact upgrade input at {}: input={}", worldPosition, mekUpgrades.input());
    }

    /**
     * A carried kit stack replaces the input, and an empty cursor with no input pulls one stack
     * from the inventory. An empty cursor with an input and no installAll returns the input and
     * stops. With installAll, whatever is in the input afterwards is offered in full to
     * contribute.
     */
    @Override
    public void clickCompressionUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack input = compressionUpgrades.input();
        if (!carried.isEmpty()) {
            if (!compressionUpgrades.accepts(carried)) {
                return;
            }
            if (!input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
            input = compressionUpgrades.input();
        } else if (input.isEmpty()) {
            ItemStack fromInventory = takeCompressionModuleFromPlayerInventory(player);
            if (fromInventory.isEmpty()) {
                return;
            }
            setCompressionUpgradeInput(fromInventory);
            input = compressionUpgrades.input();
        } else if (!installAll) {
            if (!returnStackToPlayerInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(ItemStack.EMPTY);
            player.containerMenu.broadcastChanges();
            return;
        }
        if (installAll && !input.isEmpty()) {
            // Offers the whole input count, and contribute returns how many were used. With 5 kits
            // offered and 3 still required, a result of 3 advances the goal and may complete the
            // tier change.
            long consumed = compressionUpgrades.contribute(input, input.getCount());
            if (consumed > 0L) {
                Mekmi.LOGGER.info("Contributed {} compression factory upgrade kit(s) at {}: {}/{}",
                        consumed, worldPosition, compressionUpgrades.kitsConsumed(),
                        compressionUpgrades.kitsRequired());
                upgradeCompactTierIfComplete();
            }
        }
        setChanged();
        sync(false);
        player.containerMenu.broadcastChanges();
    }

    /**
     * The order is cursor, then pending input, then the first accepted inventory stack. Only that
     * one inventory stack is tried, even if it installs nothing. After each install the passed
     * stack is checked for emptiness, since installImmediately is treated as shrinking it.
     */
    private int installUpgradesImmediately(ServerPlayer player, ItemStack carried) {
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried)) {
                return 0;
            }
            int added = mekUpgrades.installImmediately(carried);
            player.containerMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            return added;
        }
        ItemStack pending = mekUpgrades.input();
        if (!pending.isEmpty()) {
            int added = mekUpgrades.installImmediately(pending);
            setMekUpgradeInput(pending.isEmpty() ? ItemStack.EMPTY : pending);
            return added;
        }
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            ItemStack candidate = inventory.getItem(index);
            if (!mekUpgrades.accepts(candidate)) {
                continue;
            }
            int added = mekUpgrades.installImmediately(candidate);
            if (added > 0) {
                inventory.setItem(index, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
            }
            return added;
        }
        return 0;
    }

    /**
     * Takes the whole matching stack, not one item, and empties its inventory slot.
     */
    private ItemStack takeUpgradeFromPlayerInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            ItemStack candidate = inventory.getItem(index);
            if (mekUpgrades.accepts(candidate)) {
                inventory.setItem(index, ItemStack.EMPTY);
                return candidate.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    private ItemStack takeCompressionModuleFromPlayerInventory(ServerPlayer player) {
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.getContainerSize(); index++) {
            ItemStack candidate = inventory.getItem(index);
            if (compressionUpgrades.accepts(candidate)) {
                inventory.setItem(index, ItemStack.EMPTY);
                return candidate.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The stack must fit whole into one main-inventory slot. There is no splitting across slots,
     * so a stack of 40 with only a partly filled stack of 30 of the same item fails.
     */
    private static boolean returnStackToPlayerInventory(ServerPlayer player, ItemStack stack) {
        Inventory inventory = player.getInventory();
        for (int index = 0; index < inventory.items.size(); index++) {
            ItemStack existing = inventory.getItem(index);
            if (existing.isEmpty()) {
                inventory.setItem(index, stack.copy());
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() + stack.getCount() <= existing.getMaxStackSize()) {
                existing.grow(stack.getCount());
                inventory.setItem(index, existing);
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes energy capacity and the chunk anchor from the installed upgrades, then saves and
     * syncs.
     */
    @Override
    public void upgradesChanged() {
        applyMekUpgradeEffects();
        updateAnchorChunk();
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    /**
     * On the server, first resets last-tick energy usage and runs the flux refresh countdown. The
     * compact variant runs the inherited tick 1 + speed upgrades times, so 2 speed upgrades give 3
     * passes, and it counts as active if any pass was. Factories move stray auxiliary items, then
     * tick the lanes. Clients return before the shared upkeep below.
     */
    @Override
    public void tick() {
        if (getLevel() != null && !getLevel().isClientSide()) {
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }
        if (variant == CompactEbfVariant.COMPACT) {
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
            int processingTicks = 1 + mekUpgrades.installed(Upgrade.SPEED);
            boolean active = false;
            for (int i = 0; i < processingTicks; i++) {
                super.tick();
                active |= isActiveComponent.isActive;
            }
            updateWorkingLight(active);
        } else {
            if (getLevel() != null && !getLevel().isClientSide() && normalizeFactoryAuxiliaryInput()) {
                setChanged();
                sync(false);
            }
            tickFactory();
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
        }
        if (autoSorting) {
            balanceFactoryInputs();
        }
        if (fluidAutoEject) {
            autoEjectFluids();
        }
        flushExternalStorageSync();
        if (mekUpgrades.tick()) {
            applyMekUpgradeEffects();
            updateAnchorChunk();
            setChanged();
            sync(false);
            Mekmi.LOGGER.info("Installed compact upgrade at {}: speed={}, energy={}, capacity={} FE",
                    worldPosition, mekUpgrades.installed(Upgrade.SPEED),
                    mekUpgrades.installed(Upgrade.ENERGY), feEnergyState.capacity());
        }
        if (compressionUpgrades.tick()) {
            boolean completed = upgradeCompactTierIfComplete();
            setChanged();
            // Kit progress is synced every 10 game ticks to limit traffic, but a completed tier
            // change syncs at once.
            if (completed || getLevel().getGameTime() % 10L == 0L) {
                sync(false);
            }
        }
        flushEnergyStateSync();
        // A baseline sync every 5 game ticks, independent of the pending flags.
        if (getLevel() != null && !getLevel().isClientSide() && getLevel().getGameTime() % 5L == 0L) {
            sync(false);
        }
    }

    /**
     * Only raises the flag on the server, so bursts of energy changes within one tick produce a
     * single sync from flushEnergyStateSync.
     */
    private void onFeEnergyStateChanged() {
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            energySyncPending = true;
        }
    }

    private void flushEnergyStateSync() {
        if (energySyncPending && getLevel() != null && !getLevel().isClientSide()) {
            energySyncPending = false;
            sync(false);
        }
    }

    /**
     * Besides the block sync, pushes full menu state to open screens, because external pipes
     * changed slots without going through a menu.
     */
    private void flushExternalStorageSync() {
        if (externalStorageSyncPending && getLevel() != null && !getLevel().isClientSide()) {
            externalStorageSyncPending = false;
            sync(false);
            if (getLevel() instanceof ServerLevel serverLevel) {
                CompactMenuSync.broadcastFullState(serverLevel, this);
            }
        }
    }

    /**
     * Each lane gets up to 1 + speed upgrades recipe ticks. A lane stops early once a tick did no
     * work and it has no active recipe. With 2 speed upgrades, a lane that is idle and finds no
     * recipe costs one try instead of three.
     */
    private void tickFactory() {
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        boolean active = false;
        int speedTicks = 1 + mekUpgrades.installed(Upgrade.SPEED);
        for (CrafterComponent crafter : factoryCrafters) {
            for (int tick = 0; tick < speedTicks; tick++) {
                boolean worked = crafter.tickRecipe();
                active |= worked;
                if (!worked && !crafter.hasActiveRecipe()) {
                    break;
                }
            }
        }
        isActiveComponent.updateActive(active, this);
        updateWorkingLight(active);
        setChanged();
    }

    /**
     * UPDATE_ALL sends the block change to clients and notifies neighbours. The state is written only
     * when ACTIVE actually changes.
     */
    private void updateWorkingLight(boolean active) {
        // Only blocks of the compact EBF block type carry the ACTIVE property, so any other block
        // state is left alone.
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (state.getBlock() instanceof CompactEbfMachineBlock
                && state.getValue(CompactEbfMachineBlock.ACTIVE).booleanValue() != active) {
            getLevel().setBlock(worldPosition,
                    state.setValue(CompactEbfMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * For each side whose fluid port mode is output or input-output and has a neighbouring fluid
     * handler, moves fluid repeatedly: simulate a drain of everything, simulate the fill, fill the
     * accepted amount, then drain exactly what was inserted. With 5000 mB stored and a neighbour
     * accepting 3000, 3000 moves, and the next pass stops when the neighbour accepts 0.
     */
    private void autoEjectFluids() {
        if (!CompactSidedHandlers.hasFluid(fluidOutputHandler)) {
            return;
        }
        boolean transferred = false;
        for (Direction side : Direction.values()) {
            CompactPortMode mode = portMode(CompactPortType.FLUID, side);
            if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
                continue;
            }
            IFluidHandler target = getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (target == null) {
                continue;
            }
            while (true) {
                FluidStack offered = fluidOutputHandler.drain(Integer.MAX_VALUE,
                        IFluidHandler.FluidAction.SIMULATE);
                if (offered.isEmpty()) {
                    break;
                }
                int accepted = target.fill(offered, IFluidHandler.FluidAction.SIMULATE);
                if (accepted <= 0) {
                    break;
                }
                FluidStack toMove = offered.copy();
                toMove.setAmount(accepted);
                int inserted = target.fill(toMove, IFluidHandler.FluidAction.EXECUTE);
                if (inserted <= 0) {
                    break;
                }
                FluidStack drained =
                        fluidOutputHandler.drain(inserted, IFluidHandler.FluidAction.EXECUTE);
                if (drained.isEmpty()) {
                    break;
                }
                transferred = true;
                // A fill smaller than the accepted amount means the neighbour is full, so this
                // side is finished.
                if (inserted < accepted) {
                    break;
                }
            }
        }
        if (transferred) {
            setChanged();
            sync(false);
        }
    }

    /**
     * Capacity comes from the compression profile for the current count of energy upgrades, and
     * the same value is passed for both capacity parameters.
     */
    private void applyMekUpgradeEffects() {
        int energyUpgrades = mekUpgrades.installed(Upgrade.ENERGY);
        BigNumber capacity = compressionProfile().energyCapacityWithUpgrades(energyUpgrades);
        MekEnergyCapacity.apply(feEnergyState, capacity, capacity);
    }

    /**
     * Every item slot, outputs included, gets the profile's per-slot capacity. The factory
     * auxiliary slot instead gets the total across all lanes, matching the multiplied capacity set
     * in auxiliaryInputSlot. Both tanks get the profile's fluid capacity.
     */
    private void applyCompressionEffects() {
        applyMekUpgradeEffects();
        int auxiliaryIndex = primaryItemInputCount;
        List<ConfigurableItemStack> itemSlots = getInventory().getItemStacks();
        for (int index = 0; index < itemSlots.size(); index++) {
            AbsoluteInteger capacity = index == auxiliaryIndex && variant != CompactEbfVariant.COMPACT
                    ? compressionProfile().totalSlotCapacityExact(factoryProcessCount,
                            compressionProfile().itemSlotCapacity())
                    : compressionProfile().itemSlotCapacity();
            CompactFactorySlotCapacity.set(itemSlots.get(index), capacity);
        }
        AbsoluteInteger fluidCapacity = compressionProfile().fluidSlotCapacity();
        for (ConfigurableFluidStack tank : getInventory().getFluidStacks()) {
            CompactFluidSlotCapacity.setWithoutClipping(tank, fluidCapacity);
        }
    }

    /**
     * Returns false without changing anything when no target is complete, on the client, or when
     * no block is registered for the target. Otherwise it claims the target, drops leftover kits
     * in the world, snapshots this entity, swaps the block while keeping its facing, and loads the
     * snapshot into the new block entity.
     */
    private boolean upgradeCompactTierIfComplete() {
        CompactEbfVariant target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide()) {
            return false;
        }
        DeferredHolder<Block, MachineBlock> targetBlock =
                MekmiCompactRegistry.BLOCKS_BY_VARIANT.get(target);
        if (targetBlock == null) {
            return false;
        }
        compressionUpgrades.takeCompletedTarget();
        ItemStack pendingInstallers = compressionUpgrades.takeInput();
        if (!pendingInstallers.isEmpty()) {
            Block.popResource(getLevel(), worldPosition, pendingInstallers);
        }

        // The snapshot holds every component, so upgrades, coils, items, energy and settings carry
        // over. Kit progress is zeroed and the kit input removed so the new tier starts its own
        // count.
        CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
        persisted.putLong("mekmiCompressionFactoryKits", 0L);
        persisted.remove("mekmiCompressionFactoryKitInput");

        BlockState replacementState = CompactOrientedMachineBlock.preserveFacing(
                getBlockState(), targetBlock.get().defaultBlockState());
        // Must precede setBlock: replacing the block would otherwise drop the upgrades and coils
        // that the snapshot already carries into the new block entity.
        mekUpgrades.suppressNextDrop();
        coilInventory.clearContent();
        getLevel().setBlock(worldPosition, replacementState, Block.UPDATE_ALL);
        if (!(getLevel().getBlockEntity(worldPosition)
                instanceof CompactElectricBlastFurnaceBlockEntity upgraded)) {
            Mekmi.LOGGER.error(
                    "Compact tier upgrade at {} replaced {} with {} but did not create the target block entity",
                    worldPosition, variant, target);
            return false;
        }
        // After loading, capacities are recomputed for the new variant and the anchor is re-forced
        // if needed, before the new entity syncs.
        upgraded.loadWithComponents(persisted, getLevel().registryAccess());
        upgraded.applyCompressionEffects();
        upgraded.refreshAnchorChunkAfterLoad();
        upgraded.setChanged();
        upgraded.sync(false);
        Mekmi.LOGGER.info("Upgraded compact furnace at {} from {} to {} at compression x{}",
                worldPosition, variant, target, upgraded.compressionUpgrades.ratio().value());
        return true;
    }

    /**
     * Built on each call from the current ratio and this variant's base energy, item and fluid
     * capacities, so it always reflects the latest ratio.
     */
    public MekCompressionProfile compressionProfile() {
        return MekCompressionProfile.fromBase(compressionUpgrades.ratio(), feCapacity(),
                variant.itemSlotCapacity(), variant.fluidSlotCapacity(), ParallelNumbers.valueOf(0L),
                externalParallelismMultiplier());
    }

    @Override
    public CompactSideConfiguration sideConfiguration() {
        return sideConfiguration;
    }

    @Override
    public boolean isFluidAutoEject() {
        return fluidAutoEject;
    }

    @Override
    public void setFluidAutoEject(boolean enabled) {
        if (fluidAutoEject == enabled) {
            return;
        }
        fluidAutoEject = enabled;
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    @Override
    public void clearFluidInput() {
        // Discards the input tank's fluid outright instead of moving it anywhere.
        ConfigurableFluidStack input = getInventory().getFluidStacks().getFirst();
        if (input.isResourceBlank()) {
            return;
        }
        input.empty();
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    /**
     * Converts the machine-relative side to a world direction using the current facing, and
     * returns the item form of the neighbouring block, or an empty stack for air.
     */
    @Override
    public ItemStack adjacentBlockStack(RelativeSide side) {
        if (getLevel() == null) {
            return ItemStack.EMPTY;
        }
        Direction globalSide = side.getDirection(orientation.facingDirection);
        BlockPos adjacent = worldPosition.relative(globalSide);
        BlockState state = getLevel().getBlockState(adjacent);
        if (state.isAir()) {
            return ItemStack.EMPTY;
        }
        return state.getBlock().asItem().getDefaultInstance();
    }

    /**
     * Capabilities are invalidated so neighbours re-query the handler for the changed side.
     */
    @Override
    public void cyclePort(CompactPortType type, RelativeSide side) {
        sideConfiguration.cycle(type, side);
        setChanged();
        invalidatePortCapabilities();
        sync(false);
    }

    @Override
    public void clearPorts(CompactPortType type) {
        sideConfiguration.clear(type);
        setChanged();
        invalidatePortCapabilities();
        sync(false);
    }

    /**
     * A null side is treated as INPUT, and other sides are converted to a relative side from the
     * current facing before looking up their mode.
     */
    private CompactPortMode portMode(CompactPortType type, Direction side) {
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type,
                RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    /**
     * While no side is configured for item input, every side, including NONE ones, hands out the
     * input handler, so a machine without item ports still accepts items. Once any input side
     * exists, NONE sides get null.
     */
    public IItemHandler itemHandler(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.ITEM, side);
        if (mode == CompactPortMode.NONE && !sideConfiguration.hasItemInput()) {
            return itemInputHandler;
        }
        return switch (mode) {
            case INPUT -> itemInputHandler;
            case OUTPUT -> itemOutputHandler;
            case INPUT_OUTPUT -> itemInputOutputHandler;
            case NONE -> null;
        };
    }

    /**
     * A null side gets the combined handler. NONE gives a disabled handler rather than null.
     */
    public IFluidHandler fluidHandler(Direction side) {
        if (side == null) {
            return fluidInputOutputHandler;
        }
        return switch (portMode(CompactPortType.FLUID, side)) {
            case INPUT -> fluidInputHandler;
            case OUTPUT -> fluidOutputHandler;
            case INPUT_OUTPUT -> fluidInputOutputHandler;
            case NONE -> CompactSidedHandlers.disabledFluid();
        };
    }

    /**
     * A null side maps to INPUT through portMode and so is never an output side.
     */
    @Override
    public boolean isFluidOutputSide(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.FLUID, side);
        return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
    }

    public IEnergyStorage energyHandler(Direction side) {
        return allowsEnergyInput(side) ? energyInputHandler : null;
    }

    public MekStrictEnergyHandler strictEnergyHandler(Direction side) {
        return allowsEnergyInput(side) ? strictEnergyHandler : null;
    }

    public Object fluxEnergyHandler(Direction side) {
        return allowsEnergyInput(side) ? fluxEnergyHandler : null;
    }

    public Object fluxBigNumberEnergyHandler(Direction side) {
        return allowsEnergyInput(side) ? fluxBigNumberEnergyHandler : null;
    }

    public Object fluxBigIntegerEnergyHandler(Direction side) {
        return allowsEnergyInput(side) ? fluxBigIntegerEnergyHandler : null;
    }

    /**
     * A side allows energy when its mode accepts input, or when no side accepts energy at all, in
     * which case every side accepts.
     */
    private boolean allowsEnergyInput(Direction side) {
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    /**
     * A creative upgrade reports the full request as consumed without touching stored energy.
     * Otherwise the recipe multiplier for this request and the configured FE-per-EU conversion
     * decide how much FE is drawn, and SIMULATE leaves the stored energy unchanged.
     */
    public long consumeEu(long requestedEu, Simulation simulation) {
        if (mekUpgrades.installed("creative") > 0) {
            return requestedEu;
        }
        return feEnergyState.extractCompressedEu(requestedEu, recipeEnergyMultiplierExact(requestedEu),
                miBoundaryConversion(), simulation == Simulation.SIMULATE);
    }

    /**
     * Returns the multiblock tier limit rather than the LV tier passed to the parent constructor.
     */
    public long getMaxRecipeEu() {
        return MachineTier.MULTIBLOCK.getMaxEu();
    }

    @Override
    public boolean banRecipe(MachineRecipe recipe) {
        // While any item input slot holds something, recipes without item inputs are banned, so
        // fluid-only recipes cannot run while items wait.
        if (recipe.itemInputs.isEmpty() && hasItemInputs()) {
            return true;
        }
        return banRecipeByTierAndCoil(recipe);
    }

    private boolean banRecipeByTierAndCoil(MachineRecipe recipe) {
        // Besides the parent's tier check, the installed coils must allow the recipe's EU per
        // tick.
        return super.banRecipe(recipe) || !coilInventory.allows(recipe.eu);
    }

    /**
     * Checks the primary inputs and the auxiliary slot together.
     */
    private boolean hasItemInputs() {
        List<ConfigurableItemStack> slots = getInventory().getItemStacks();
        for (int index = 0; index < itemInputCount; index++) {
            if (!slots.get(index).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The variant's base capacity, before energy upgrades and compression are applied.
     */
    private long feCapacity() {
        return variant.baseFeCapacity();
    }

    private void invalidatePortCapabilities() {
        if (getLevel() != null) {
            getLevel().invalidateCapabilities(worldPosition);
            if (!getLevel().isClientSide()) {
                getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
            }
        }
    }

    /**
     * Runs after pipe or external item changes. Auxiliary items are moved out of factory lanes at
     * once, while the client sync waits for flushExternalStorageSync in tick.
     */
    private void onExternalItemStorageChanged() {
        normalizeFactoryAuxiliaryInput();
        setChanged();
        if (getLevel() instanceof ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    private void onExternalFluidStorageChanged() {
        setChanged();
        if (getLevel() instanceof ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    private boolean isAuxiliaryRecipeInput(ItemStack stack) {
        return CompactAuxiliaryInputRules.accepts(stack);
    }

    /**
     * For factory variants, moves every auxiliary-recipe item found in a primary lane into the
     * shared auxiliary slot, as long as that slot is empty or holds the same item and has room.
     * With room for 3000 and 2900 already stored, a lane holding 250 gives 100 and keeps 150.
     * Lanes with other items are skipped. The local variant here is an ItemVariant and hides the
     * field.
     */
    private boolean normalizeFactoryAuxiliaryInput() {
        if (variant == CompactEbfVariant.COMPACT) {
            return false;
        }
        List<ConfigurableItemStack> slots = getInventory().getItemStacks();
        ConfigurableItemStack auxiliary = slots.get(primaryItemInputCount);
        boolean changed = false;
        for (int index = 0; index < primaryItemInputCount; index++) {
            ConfigurableItemStack primary = slots.get(index);
            if (primary.isEmpty() || !isAuxiliaryRecipeInput(primary.toStack())) {
                continue;
            }
            ItemVariant variant = primary.getVariant();
            if (!auxiliary.isEmpty() && !auxiliary.getVariant().equals(variant)) {
                continue;
            }
            // Exact amounts are used because factory slots can exceed the long count that
            // ConfigurableItemStack stores.
            AbsoluteInteger primaryAmount = CompactExactStackAmount.get(primary);
            AbsoluteInteger auxiliaryRoom = exactItemCapacity(auxiliary);
            auxiliaryRoom.subtract(CompactExactStackAmount.get(auxiliary));
            if (auxiliaryRoom.compareTo(ParallelNumbers.valueOf(0L)) <= 0) {
                continue;
            }
            AbsoluteInteger moved = primaryAmount.compareTo(auxiliaryRoom) < 0
                    ? primaryAmount : auxiliaryRoom;
            if (moved.isZero()) {
                continue;
            }
            if (auxiliary.isEmpty()) {
                // The auxiliary slot's key is set before its amount, so the amount applies to the
                // moved item.
                auxiliary.setKey(variant);
            }
            AbsoluteInteger nextAuxiliary = CompactExactStackAmount.get(auxiliary);
            nextAuxiliary.add(moved);
            setExactItemAmount(auxiliary, nextAuxiliary);
            primaryAmount.subtract(moved);
            if (primaryAmount.isZero()) {
                primary.empty();
            } else {
                setExactItemAmount(primary, primaryAmount);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * Recomputes capacities after the parent's load handling. On the server, it refreshes
     * capabilities for neighbours, starts the 100-tick flux refresh and restores the chunk anchor.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        applyCompressionEffects();
        if (getLevel() != null && !getLevel().isClientSide()) {
            invalidatePortCapabilities();
            fluxConnectionRefreshTicks = 100;
            refreshAnchorChunkAfterLoad();
        }
    }

    /**
     * Starting from 100 and checking before each decrement, the refresh fires at 100, 80, 60, 40
     * and 20, five times over the first 100 server ticks.
     */
    private void refreshFluxConnectionAfterLoad() {
        if (fluxConnectionRefreshTicks <= 0) {
            return;
        }
        if (fluxConnectionRefreshTicks % 20 == 0) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
            FluxNetworksEnergyIntegration.refreshAdjacentFluxPoints(this);
        }
        fluxConnectionRefreshTicks--;
    }

    @Override
    public void setRemoved() {
        // Releases a forced chunk before the parent removal so the chunk is not left loaded.
        releaseAnchorChunk();
        super.setRemoved();
    }

    /**
     * Acts only when the wanted state differs from the recorded one, on a server level. Chunk
     * coordinates are block coordinates shifted right by 4, so x 37 gives chunk 2 and x -1 gives
     * chunk -1.
     */
    private void updateAnchorChunk() {
        boolean shouldForce = mekUpgrades.installed("anchor") > 0;
        if (shouldForce == anchorChunkForced || !(getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.setChunkForced(worldPosition.getX() >> 4, worldPosition.getZ() >> 4,
                shouldForce);
        anchorChunkForced = shouldForce;
        setChanged();
    }

    /**
     * Clears the saved flag so updateAnchorChunk sees a difference and forces the chunk again when
     * an anchor is installed. If the saved state was forced but no anchor remains, the chunk is
     * released.
     */
    private void refreshAnchorChunkAfterLoad() {
        if (!(getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        boolean wasForced = anchorChunkForced;
        anchorChunkForced = false;
        if (mekUpgrades.installed("anchor") > 0) {
            updateAnchorChunk();
        } else if (wasForced) {
            serverLevel.setChunkForced(worldPosition.getX() >> 4, worldPosition.getZ() >> 4,
                    false);
        }
    }

    private void releaseAnchorChunk() {
        if (!anchorChunkForced || !(getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        serverLevel.setChunkForced(worldPosition.getX() >> 4, worldPosition.getZ() >> 4, false);
        anchorChunkForced = false;
    }

    /**
     * Sums the primary lanes and, if they all hold the same item, refills them as evenly as
     * possible with the larger shares first. A total of 10 over 3 lanes gives 4, then 6/2 = 3,
     * then 3. Lanes holding different items are left as they are.
     */
    private void balanceFactoryInputs() {
        List<ConfigurableItemStack> inputs =
                getInventory().getItemStacks().subList(0, factoryProcessCount);
        ItemVariant resource = null;
        BigInteger total = BigInteger.ZERO;
        for (ConfigurableItemStack input : inputs) {
            if (input.isEmpty()) {
                continue;
            }
            if (resource == null) {
                resource = input.getVariant();
            } else if (!resource.equals(input.getVariant())) {
                // Mixed item types are left unsorted.
                return;
            }
            total = total.add(ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input)));
        }
        // Nothing to spread when every lane is empty or the total is zero.
        if (resource == null || total.signum() == 0) {
            return;
        }
        for (ConfigurableItemStack input : inputs) {
            input.empty();
        }
        for (int slot = 0; slot < inputs.size(); slot++) {
            int remainingSlots = inputs.size() - slot;
            BigInteger[] division = total.divideAndRemainder(
                    BigInteger.valueOf(remainingSlots));
            // Each lane takes the ceiling of the remaining total over the remaining lanes, so the
            // shares sum exactly to the original total.
            BigInteger share = division[0].add(
                    division[1].signum() == 0 ? BigInteger.ZERO : BigInteger.ONE);
            inputs.get(slot).setKey(resource);
            setExactItemAmount(inputs.get(slot), ParallelNumbers.fromBigInteger(share));
            total = total.subtract(share);
        }
    }

    /**
     * Uses the exact factory capacity when one is set on the slot, and otherwise the slot's long
     * capacity, floored at 0.
     */
    private static AbsoluteInteger exactItemCapacity(ConfigurableItemStack stack) {
        if (stack instanceof CompactFactorySlotCapacity expanded) {
            AbsoluteInteger exact = expanded.mekmi$getFactoryCapacityExact();
            if (exact.compareTo(CompactFactorySlotCapacity.UNEXPANDED) != 0) {
                return exact;
            }
        }
        return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
    }

    /**
     * The long amount saturates for counts beyond Long.MAX_VALUE, while the exact amount is stored
     * separately in full.
     */
    private static void setExactItemAmount(ConfigurableItemStack stack, AbsoluteInteger amount) {
        stack.setAmount(ParallelNumbers.toLongSaturated(amount));
        CompactExactStackAmount.set(stack, amount);
    }

    private static long saturatedAdd(long left, long right) {
        long sum = left + right;
        return sum < 0L ? Long.MAX_VALUE : sum;
    }

    /**
     * Reads the FE-per-EU rate from the server config on every call, so a config change applies to
     * the next conversion.
     */
    private static FeEuConversion miBoundaryConversion() {
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }
}
