/*
 * Runs a compact, tiered processing machine on top of MI's electric crafting machine, with its own
 * FE energy store that recipes draw EU from through consumeEu. The store is shared by the NeoForge
 * energy, Mekanism strict energy and Flux Networks handlers. Item and fluid slots are split into
 * input and output ranges by the constructor's counts and exposed per side through a side
 * configuration relative to the block's facing. Each server tick runs the MI crafting tick once
 * plus once per Speed upgrade, drives extra batch crafters on the same inventory, auto-ejects
 * outputs, advances both upgrade inventories and flushes deferred client syncs. When compression
 * upgrades complete a target tier, the block is swapped for that tier's block and the saved state
 * is loaded into its new block entity.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Simulation;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.compression.MekCompressionProfile;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactInventoryHash;
import icu.kudikan.mekmi.machines.compact.CompactMIMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactOrientedMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.compact.CompactSharedCrafterScheduler;
import icu.kudikan.mekmi.machines.compact.CompactSideConfiguration;
import icu.kudikan.mekmi.machines.compact.CompactSidedHandlers;
import icu.kudikan.mekmi.machines.compact.CompactTierVariant;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionUpgradeInventory;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * V is the tier enum; its constants are looked up by ordinal in variantAt, and subclasses map each
 * constant to a block through blockForVariant.
 */
public abstract class CompactMIProcessingMachineBlockEntity<V extends Enum<V> & CompactTierVariant>
        extends ElectricCraftingMachineBlockEntity implements CompactMekanismMenuMachine, CompactMekUpgradeMachine,
        CompactRedstoneMachine, CompactCompressionMachine, CompactAuxiliaryMachine {
    /**
     * Fixed for the life of this block entity: a tier change replaces the block and its block
     * entity, and does not change this field.
     */
    private final V variant;
    /**
     * Caps recipe EU per step through getMaxRecipeEu.
     */
    private final MachineTier recipeTier;

    private final String familyKey;
    private final String batchLabelKey;
    /**
     * The four counts define the slot layout: item stacks [0, itemInputs) are inputs and
     * [itemInputs, itemInputs + itemOutputs) are outputs, with the same split for fluids. The MI
     * inventory must hold at least that many stacks, or the subList calls throw
     * IndexOutOfBoundsException.
     */
    private final int itemInputs;
    private final int itemOutputs;
    private final int fluidInputs;
    private final int fluidOutputs;

    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    private final CompactCompressionUpgradeInventory<V> compressionUpgrades;
    private final CompactAuxiliaryInventory templateInventory = new CompactAuxiliaryInventory(CompactAuxiliaryInventory.Kind.TEMPLATE);
    private final CompactAuxiliaryInventory toolInventory = new CompactAuxiliaryInventory(CompactAuxiliaryInventory.Kind.TOOL);
    /**
     * Extra crafter lanes beyond MI's own crafter, batchProcesses() - 1 of them, each reading and
     * writing the same slots.
     */
    private final List<CrafterComponent> additionalBatchCrafters;
    /**
     * Single energy store behind every energy handler below; any change to it calls
     * onFeEnergyStateChanged, which marks the machine dirty and defers a client sync.
     */
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * The Flux handlers are kept as Object and handed out unchanged by the flux getters, so this
     * class never touches their Flux Networks types.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    /**
     * All sided handlers are built once in the constructor; itemHandler and fluidHandler pick
     * among them per query from the current port modes.
     */
    private final IItemHandler itemInputHandler;
    private final IItemHandler itemOutputHandler;
    private final IItemHandler itemInputOutputHandler;
    private final IItemHandler disabledItemHandler;
    private final IFluidHandler fluidInputHandler;
    private final IFluidHandler fluidOutputHandler;
    private final IFluidHandler fluidInputOutputHandler;
    private final IEnergyStorage energyInputHandler;
    /**
     * Gates both item and fluid ejection in tick; it is also true when saved data lacks the key.
     */
    private boolean autoEject = true;
    private boolean privateAccess;
    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    /**
     * The two pending flags are set by storage and energy callbacks and cleared by the flush
     * methods in tick, so many changes in one tick give one sync.
     */
    private boolean energySyncPending;
    private boolean externalStorageSyncPending;
    /**
     * Countdown set to 100 by onLoad on the server and decremented once per server tick by
     * refreshFluxConnectionAfterLoad.
     */
    private int fluxConnectionRefreshTicks;

    /**
     * Shorthand constructor that uses MachineTier.MULTIBLOCK as the recipe tier.
     */
    protected CompactMIProcessingMachineBlockEntity(
            BEP bep,
            MachineRecipeType recipeType,
            MachineInventoryComponent inventory,
            MachineGuiParameters guiParams,
            ProgressBar.Params progressBarParams,
            RecipeEfficiencyBar.Params recipeEfficiencyBarParams,
            V variant,
            String familyKey, String batchLabelKey, int itemInputs, int itemOutputs, int fluidInputs, int fluidOutputs) {
        this(bep, recipeType, inventory, guiParams, progressBarParams, recipeEfficiencyBarParams,
                variant, familyKey, batchLabelKey, itemInputs, itemOutputs, fluidInputs, fluidOutputs,
                MachineTier.MULTIBLOCK);
    }

    protected CompactMIProcessingMachineBlockEntity(
            BEP bep,
            MachineRecipeType recipeType,
            MachineInventoryComponent inventory,
            MachineGuiParameters guiParams,
            ProgressBar.Params progressBarParams,
            RecipeEfficiencyBar.Params recipeEfficiencyBarParams,
            V variant,
            String familyKey, String batchLabelKey, int itemInputs, int itemOutputs, int fluidInputs, int fluidOutputs,
            MachineTier recipeTier) {
        super(bep, recipeType, inventory, guiParams, new EnergyBar.Params(15, 16), progressBarParams,
                recipeEfficiencyBarParams, recipeTier,
                // MI's energy buffer is EU-denominated: the tier's FE capacity is rounded down to whole EU.
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = Objects.requireNonNull(variant, "variant");
        this.recipeTier = Objects.requireNonNull(recipeTier, "recipeTier");
        this.familyKey = Objects.requireNonNull(familyKey, "familyKey");
        this.batchLabelKey = Objects.requireNonNull(batchLabelKey, "batchLabelKey");
        this.itemInputs = itemInputs;
        this.itemOutputs = itemOutputs;
        this.fluidInputs = fluidInputs;
        this.fluidOutputs = fluidOutputs;
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        // Must run after variant is assigned, because the lane count is read from it.
        this.additionalBatchCrafters = createAdditionalBatchCrafters();
        // Capacity and maximum both start at the tier's base FE; applyCompressionEffects resizes
        // them once upgrades and the compression ratio are known.
        this.feEnergyState = new MekFeEnergyState(
                variant.baseFeCapacity(),
                variant.baseFeCapacity(),
                this::onFeEnergyStateChanged);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        // The position supplier is evaluated lazily, so it reports worldPosition at call time
        // rather than during construction.
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());

        // The item handlers are views over subLists of MI's own stacks, so external insertion and
        // extraction change the same stacks the crafters use. The two flag arguments are swapped
        // between the input and output ranges.
        var items = getInventory().getItemStacks();
        IItemHandler rawItemInputs = CompactSidedHandlers.longItemStorage(items.subList(0, itemInputs), true, false,
                this::onExternalStorageChanged);
        IItemHandler rawItemOutputs = CompactSidedHandlers.longItemStorage(items.subList(itemInputs, itemInputs + itemOutputs),
                false, true, this::onExternalStorageChanged);
        this.itemInputHandler = CompactSidedHandlers.itemInput(rawItemInputs);
        this.itemOutputHandler = CompactSidedHandlers.itemOutput(rawItemOutputs);
        this.itemInputOutputHandler = CompactSidedHandlers.itemInputOutput(itemInputHandler, itemOutputHandler);
        // Wraps an empty list, so sides set to NONE see a handler with no slots.
        this.disabledItemHandler = CompactSidedHandlers.itemInput(CompactSidedHandlers.longItemStorage(List.of(), false, false));
        var fluids = getInventory().getFluidStacks();
        // A zero count gives the disabled fluid handler instead of a view over an empty range; the
        // same applies to outputs below.
        this.fluidInputHandler = fluidInputs == 0 ? CompactSidedHandlers.disabledFluid()
                : CompactSidedHandlers.fluidInput(fluids.subList(0, fluidInputs), this::onExternalStorageChanged);
        this.fluidOutputHandler = fluidOutputs == 0 ? CompactSidedHandlers.disabledFluid()
                : CompactSidedHandlers.fluidOutput(fluids.subList(fluidInputs, fluidInputs + fluidOutputs),
                        this::onExternalStorageChanged);
        this.fluidInputOutputHandler = CompactSidedHandlers.fluidInputOutput(fluidInputHandler, fluidOutputHandler);
        this.energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);
        // Registering the upgrade and auxiliary inventories as machine components routes their
        // state through the machine's component save and load.
        registerComponents(mekUpgrades, compressionUpgrades, templateInventory, toolInventory);
        // Every key is namespaced by the family key; for a family key "x" the auto-eject flag is
        // stored as mekmi_x_auto_eject.
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                MekFeEnergyNbt.write(tag, "mekmi_" + familyKey + "_fe", "mekmi_" + familyKey + "_fe_remainder",
                        feEnergyState);
                tag.putBoolean("mekmi_" + familyKey + "_auto_eject", autoEject);
                tag.putBoolean("mekmi_" + familyKey + "_private", privateAccess);
                // Stored as an ordinal and read back with byId, so reordering CompactRedstoneMode
                // changes what saved machines load as.
                tag.putInt("mekmi_" + familyKey + "_redstone", redstoneMode.ordinal());
                // Always written; its absence on read marks older data that needs the default
                // ports restored below.
                tag.putBoolean("mekmi_" + familyKey + "_ports_v2", true);
                sideConfiguration.writeNbt(tag);
                writeAdditionalCompactState(tag, registries);
                writeBatchCrafterState(tag, registries);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Capacities are recomputed from the current upgrade state before the stored FE is
                // read, so the energy state is restored into a store sized for this tier.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmi_" + familyKey + "_fe", "mekmi_" + familyKey + "_fe_remainder",
                        feEnergyState);
                // A missing key means true; a present key uses the stored value.
                autoEject = !tag.contains("mekmi_" + familyKey + "_auto_eject")
                        || tag.getBoolean("mekmi_" + familyKey + "_auto_eject");
                // getBoolean yields false for a missing key, so data without the flag loads as
                // public.
                privateAccess = tag.getBoolean("mekmi_" + familyKey + "_private");
                // A missing key reads as 0 and is mapped by byId(0).
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmi_" + familyKey + "_redstone"));
                sideConfiguration.readNbt(tag);
                // Legacy data without the marker gets an item input on the front if no side
                // accepts items, and the default fluid ports if the machine has fluid inputs and
                // no side accepts fluid.
                if (!tag.contains("mekmi_" + familyKey + "_ports_v2")) {
                    if (!sideConfiguration.hasItemInput()) {
                        sideConfiguration.set(CompactPortType.ITEM, RelativeSide.FRONT, CompactPortMode.INPUT);
                    }

                    if (CompactMIProcessingMachineBlockEntity.this.fluidInputs > 0 && !sideConfiguration.hasFluidInput()) {
                        sideConfiguration.restoreDefaultFluidPorts();
                    }
                }
                // Subclass state and lane state are read after the base keys, in the same order
                // they are written.
                readAdditionalCompactState(tag, registries, isUpgradingMachine);
                readBatchCrafterState(tag, registries, isUpgradingMachine);
            }
        });
        registerGuiComponent(new CompactSecurityGui(this), new CompactRedstoneGui(this), new CompactEnergyGui(this),
                new CompactPortConfigGui(this), new CompactMekUpgradeGui(this), new CompactCompressionGui(this));
    }

    /**
     * Returning null or the air block makes upgradeCompactTierIfComplete decline the tier change.
     */
    protected abstract net.minecraft.world.level.block.Block blockForVariant(V targetVariant);

    /**
     * Hook called at the end of the server-only component's write, after the base keys; empty by
     * default.
     */
    protected void writeAdditionalCompactState(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Matching read hook, called before the batch lanes are restored; empty by default.
     */
    protected void readAdditionalCompactState(CompoundTag tag, HolderLookup.Provider registries,
                                              boolean isUpgradingMachine) {
    }

    public final V variant() {
        return variant;
    }

    @Override
    public final CompactAuxiliaryInventory templateInventory() {
        return templateInventory;
    }

    @Override
    public final CompactAuxiliaryInventory toolInventory() {
        return toolInventory;
    }

    /**
     * Called when a template or tool slot changes: marks the machine dirty and syncs clients on
     * the server.
     */
    @Override
    public final void auxiliaryInventoryChanged() {
        setChanged();
        syncIfServer();
    }

    /**
     * Adds each non-empty template and tool stack to MI's drops, slot by slot. A tier upgrade
     * clears both inventories before replacing the block, so these stacks travel in the saved
     * state and are not dropped.
     */
    @Override
    public List<ItemStack> dropExtra() {
        List<ItemStack> drops = new ArrayList<>(super.dropExtra());
        for (int index = 0; index < CompactAuxiliaryInventory.SLOT_COUNT; index++) {
            ItemStack template = templateInventory.stack(index);
            if (!template.isEmpty()) {
                drops.add(template);
            }
            ItemStack tools = toolInventory.stack(index);
            if (!tools.isEmpty()) {
                drops.add(tools);
            }
        }
        return drops;
    }

    /**
     * Only slots in the item-input range accept menu input; with 2 inputs, slots 0 and 1 do and
     * slot 2 onwards does not.
     */
    @Override
    public boolean menuItemSlotAcceptsInput(int slot) {
        return slot >= 0 && slot < itemInputs;
    }

    @Override
    public boolean menuHasFluidInput() {
        return fluidInputs > 0;
    }

    protected final String familyKey() {
        return familyKey;
    }

    protected final List<ConfigurableFluidStack> recipeFluidInputs() {
        return getInventory().getFluidStacks().subList(0, fluidInputs);
    }

    @Override
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    @Override
    public void setMekUpgradeInput(ItemStack stack) {
        mekUpgrades.setInput(stack);
        setChanged();
        syncIfServer();
    }

    @Override
    public void setMekUpgradeOutput(ItemStack stack) {
        mekUpgrades.setOutput(stack);
        setChanged();
        syncIfServer();
    }

    /**
     * A shift-click installs upgrades at once. A plain click swaps the carried stack into the
     * pending slot or takes the pending stack back. If the old pending stack cannot be returned to
     * the player's inventory, nothing changes.
     */
    @Override
    public void clickUpgradeInput(ServerPlayer player, boolean shiftClick) {
        ItemStack carried = player.containerMenu.getCarried();
        if (shiftClick) {
            int accepted = installUpgradesImmediately(player, carried);
            if (accepted > 0) {
                upgradesChanged();
            }
            player.containerMenu.broadcastChanges();
            return;
        }

        ItemStack pending = mekUpgrades.input();
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried)) {
                return;
            }
            if (!pending.isEmpty() && !returnStackToPlayerInventory(player, pending)) {
                return;
            }
            // The slot gets a copy of the whole carried stack, and the cursor is then cleared.
            setMekUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
        } else if (!pending.isEmpty() && returnStackToPlayerInventory(player, pending)) {
            setMekUpgradeInput(ItemStack.EMPTY);
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Sources are tried in order: the carried stack, then the pending slot, then the first
     * accepted stack in the player's inventory. Only one source is used per call. Returns the
     * count installed.
     */
    private int installUpgradesImmediately(ServerPlayer player, ItemStack carried) {
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried)) {
                return 0;
            }
            int accepted = mekUpgrades.installImmediately(carried);
            // installImmediately is given the live stack; whatever remains is written back, as
            // EMPTY once it is used up.
            player.containerMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            return accepted;
        }

        ItemStack pending = mekUpgrades.input();
        if (!pending.isEmpty()) {
            int accepted = mekUpgrades.installImmediately(pending);
            setMekUpgradeInput(pending.isEmpty() ? ItemStack.EMPTY : pending);
            return accepted;
        }

        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!mekUpgrades.accepts(stack)) {
                continue;
            }
            int accepted = mekUpgrades.installImmediately(stack);
            inventory.setItem(slot, stack.isEmpty() ? ItemStack.EMPTY : stack);
            return accepted;
        }
        return 0;
    }

    /**
     * Recomputes capacities because energy upgrades change the FE capacity, then marks the machine
     * dirty and syncs.
     */
    @Override
    public void upgradesChanged() {
        applyCompressionEffects();
        setChanged();
        syncIfServer();
    }

    @Override
    public CompactCompressionUpgradeInventory<V> compressionUpgrades() {
        return compressionUpgrades;
    }

    /**
     * Setting the same ratio again is a no-op, so no resize or sync happens.
     */
    public void setCompressionRatio(MekCompressionRatio ratio) {
        if (compressionUpgrades.ratio() == ratio) {
            return;
        }
        compressionUpgrades.setRatio(ratio);
        applyCompressionEffects();
        setChanged();
        syncIfServer();
    }

    @Override
    public void setCompressionUpgradeInput(ItemStack stack) {
        compressionUpgrades.setInput(stack);
        setChanged();
        syncIfServer();
    }

    /**
     * With a carried stack, it replaces the slot contents and the old contents go back to the
     * player. With an empty hand and an empty slot, the first accepted module is pulled from the
     * player's inventory. With an empty hand, a filled slot and no shift, the slot is emptied back
     * to the player. A shift-click then contributes the slot's stack toward the next tier.
     */
    @Override
    public void clickCompressionUpgradeInput(ServerPlayer player, boolean shiftClick) {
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
            // Reread, so the contribution below acts on the stack the slot now holds.
            input = compressionUpgrades.input();
        } else if (input.isEmpty()) {
            input = takeCompressionModuleFromPlayerInventory(player);
            if (input.isEmpty()) {
                return;
            }
            setCompressionUpgradeInput(input);
        } else if (!shiftClick) {
            if (!returnStackToPlayerInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(ItemStack.EMPTY);
            player.containerMenu.broadcastChanges();
            return;
        }

        // The whole slot count is offered; only a positive contribution triggers the tier check
        // and a sync.
        if (shiftClick && !input.isEmpty()) {
            long contributed = compressionUpgrades.contribute(input, input.getCount());
            if (contributed > 0) {
                upgradeCompactTierIfComplete();
                setChanged();
                syncIfServer();
            }
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Removes the entire first accepted stack from its player slot and returns a copy of it;
     * returns EMPTY when none is found.
     */
    private ItemStack takeCompressionModuleFromPlayerInventory(ServerPlayer player) {
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!compressionUpgrades.accepts(stack)) {
                continue;
            }
            inventory.setItem(slot, ItemStack.EMPTY);
            return stack.copy();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Scans the main item list in order. The first empty slot takes a copy, or the first
     * same-item, same-components stack with room for the full count grows. A stack is never split:
     * returning 10 onto 60 of a 64-max stack skips that slot. Returns false when no slot fits.
     */
    private static boolean returnStackToPlayerInventory(ServerPlayer player, ItemStack stack) {
        var inventory = player.getInventory();
        for (int slot = 0; slot < inventory.items.size(); slot++) {
            ItemStack current = inventory.getItem(slot);
            if (current.isEmpty()) {
                inventory.setItem(slot, stack.copy());
                return true;
            }
            if (ItemStack.isSameItemSameComponents(current, stack)
                    && current.getCount() + stack.getCount() <= current.getMaxStackSize()) {
                current.grow(stack.getCount());
                return true;
            }
        }
        return false;
    }

    /**
     * The energy capacity comes from the profile at the installed Energy upgrade count and is
     * passed as both arguments. The profile's item and fluid slot capacities are applied to every
     * stack, inputs and outputs alike.
     */
    private void applyCompressionEffects() {
        int energyUpgradeCount = mekUpgrades.installed(Upgrade.ENERGY);
        var energyCapacity = compressionProfile().energyCapacityWithUpgrades(energyUpgradeCount);
        MekEnergyCapacity.apply(feEnergyState, energyCapacity, energyCapacity);
        AbsoluteInteger itemCapacity = compressionProfile().itemSlotCapacity();
        for (ConfigurableItemStack stack : getInventory().getItemStacks()) {
            CompactFactorySlotCapacity.set(stack, itemCapacity);
        }
        AbsoluteInteger fluidCapacity = compressionProfile().fluidSlotCapacity();
        for (ConfigurableFluidStack stack : getInventory().getFluidStacks()) {
            CompactFluidSlotCapacity.setWithoutClipping(stack, fluidCapacity);
        }
    }

    /**
     * Capacities and parallelism of this tier at the current compression ratio.
     */
    public final MekCompressionProfile compressionProfile() {
        // Built anew on each call from the current ratio and the tier's base values, so it always
        // reflects the latest ratio.
        return MekCompressionProfile.fromBase(
                compressionUpgrades.ratio(),
                variant.baseFeCapacity(),
                variant.itemSlotCapacity(),
                variant.fluidSlotCapacity(),
                ParallelNumbers.valueOf(0L),
                externalParallelismMultiplier());
    }

    /**
     * Runs only on the server and only when a target is completed and maps to a real block.
     * Returns true only if the new block entity is a processing controller that took the saved
     * state.
     */
    private boolean upgradeCompactTierIfComplete() {
        V target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide) {
            return false;
        }
        var targetBlock = blockForVariant(target);
        if (targetBlock == null || targetBlock == Blocks.AIR) {
            return false;
        }

        // The completed target is consumed and any leftover upgrade items are dropped into the
        // world before saving, so they are not in the carried-over state.
        compressionUpgrades.takeCompletedTarget();
        ItemStack remainingUpgradeItems = compressionUpgrades.takeInput();
        if (!remainingUpgradeItems.isEmpty()) {
            net.minecraft.world.level.block.Block.popResource(getLevel(), worldPosition, remainingUpgradeItems);
        }
        // Carry the full block entity state over to the replacement block.
        var nbt = saveWithFullMetadata(getLevel().registryAccess());
        // Reset the factory kit accounting for the new tier.
        nbt.putLong("mekmiCompressionFactoryKits", 0);
        // Along with the reset count, the pending kit input is removed from the carried state.
        nbt.remove("mekmiCompressionFactoryKitInput");

        // The target block's default state, with this block's facing kept.
        var newState = CompactOrientedMachineBlock.preserveFacing(getBlockState(), targetBlock.defaultBlockState());
        // The saved state already holds the upgrades, templates and tools, so replacing the block
        // must not drop them.
        mekUpgrades.suppressNextDrop();
        templateInventory.clearContent();
        toolInventory.clearContent();
        // Replacing the block discards this block entity; the new block creates its own, whose
        // variant comes from the new block.
        getLevel().setBlock(worldPosition, newState, Block.UPDATE_ALL);
        if (getLevel().getBlockEntity(worldPosition) instanceof CompactMIProcessingMachineBlockEntity<?> replacement) {
            // The loaded state is then resized for the new tier's base values and synced to
            // clients.
            replacement.loadWithComponents(nbt, getLevel().registryAccess());
            replacement.applyCompressionEffects();
            replacement.setChanged();
            replacement.sync(false);
            Mekmi.LOGGER.info("Upgraded compact {} at {} from {} to {} at compression x{}",
                    familyKey, worldPosition, variant, target, replacement.compressionUpgrades.ratio().value());
            return true;
        }

        // Reached when the new block's entity is not a processing controller; the block has
        // already been replaced at this point.
        Mekmi.LOGGER.error("Compact {} upgrade at {} did not create a processing controller", familyKey, worldPosition);
        return false;
    }

    /**
     * A tier with 4 batch processes gets 3 extra lanes; 1 or fewer gives an immutable empty list.
     * Each lane is its own CrafterComponent over a shared slot view.
     */
    private List<CrafterComponent> createAdditionalBatchCrafters() {
        int additionalLanes = variant.batchProcesses() - 1;
        if (additionalLanes <= 0) {
            return List.of();
        }
        List<CrafterComponent> crafters = new ArrayList<>(additionalLanes);
        for (int index = 0; index < additionalLanes; index++) {
            crafters.add(new CrafterComponent(this, new SharedRecipeInventory(), this));
        }
        return crafters;
    }

    /**
     * Each lane's state is stored under its list index as a string, "0", "1", and so on; nothing
     * is written when there are no extra lanes.
     */
    private void writeBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries) {
        if (additionalBatchCrafters.isEmpty()) {
            return;
        }
        CompoundTag crafterTags = new CompoundTag();
        for (int index = 0; index < additionalBatchCrafters.size(); index++) {
            CompoundTag lane = new CompoundTag();
            additionalBatchCrafters.get(index).writeNbt(lane, registries);
            crafterTags.put(Integer.toString(index), lane);
        }
        tag.put("mekmi_" + familyKey + "_batch_crafters", crafterTags);
    }

    /**
     * A missing block or lane key leaves that lane as it is, and stored lanes beyond the current
     * count are ignored. This matters when the carried state comes from a tier with a different
     * lane count.
     */
    private void readBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries, boolean upgrading) {
        if (additionalBatchCrafters.isEmpty()) {
            return;
        }
        String key = "mekmi_" + familyKey + "_batch_crafters";
        if (!tag.contains(key)) {
            return;
        }
        CompoundTag crafterTags = tag.getCompound(key);
        for (int index = 0; index < additionalBatchCrafters.size(); index++) {
            String laneKey = Integer.toString(index);
            if (crafterTags.contains(laneKey)) {
                additionalBatchCrafters.get(index).readNbt(crafterTags.getCompound(laneKey), registries, upgrading);
            }
        }
    }

    /**
     * Every lane sees the same input and output ranges as the main crafter, so all lanes compete
     * for the same inputs and output space.
     */
    private final class SharedRecipeInventory implements CrafterComponent.Inventory {
        @Override
        public List<ConfigurableItemStack> getItemInputs() {
            return getInventory().getItemStacks().subList(0, itemInputs);
        }

        @Override
        public List<ConfigurableItemStack> getItemOutputs() {
            return getInventory().getItemStacks().subList(itemInputs, itemInputs + itemOutputs);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidInputs() {
            return getInventory().getFluidStacks().subList(0, fluidInputs);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidOutputs() {
            return getInventory().getFluidStacks().subList(fluidInputs, fluidInputs + fluidOutputs);
        }

        /**
         * Folds each input and output slot, items first and then fluids, into a running value that
         * starts at 1 through CompactInventoryHash.append.
         */
        public int hash() {
            List<ConfigurableItemStack> items = getInventory().getItemStacks();
            List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
            int hash = 1;
            for (int index = 0; index < itemInputs + itemOutputs; index++) {
                ConfigurableItemStack stack = items.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            for (int index = 0; index < fluidInputs + fluidOutputs; index++) {
                ConfigurableFluidStack stack = fluids.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            return hash;
        }
    }

    @Override
    public void tick() {
        // Energy usage is reset once per game tick, before all passes, and the flux refresh
        // countdown advances only on the server.
        if (getLevel() != null && !getLevel().isClientSide) {
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }

        // Each installed Speed upgrade runs one more full machine tick.
        int passes = 1 + mekUpgrades.installed(Upgrade.SPEED);
        boolean active = false;
        for (int pass = 0; pass < passes; pass++) {
            super.tick();
            // The client returns after the first MI tick and never runs the extra passes or
            // anything after them.
            if (getLevel() == null || getLevel().isClientSide) {
                return;
            }
            // The machine counts as active if MI's crafter or any extra lane worked in any pass.
            active |= isActiveComponent.isActive;
            active |= CompactSharedCrafterScheduler.tick(additionalBatchCrafters);
        }
        if (getLevel() == null || getLevel().isClientSide) {
            return;
        }
        isActiveComponent.updateActive(active, this);
        updateWorkingLight(active);
        // Ejection runs once per game tick after all passes; it may set the external-sync flag
        // that the next line flushes.
        if (autoEject) {
            autoEjectItems();
            autoEjectFluids();
        }
        flushExternalStorageSync();

        if (mekUpgrades.tick()) {
            upgradesChanged();
        }
        // Compression progress is saved every time; clients get it at once on a tier change,
        // otherwise on game ticks divisible by 10.
        if (compressionUpgrades.tick()) {
            boolean upgraded = upgradeCompactTierIfComplete();
            setChanged();
            if (upgraded || getLevel().getGameTime() % 10L == 0L) {
                sync(false);
            }
        }
        flushEnergyStateSync();
        // Regular client sync every 5 ticks.
        if (getLevel().getGameTime() % 5L == 0L) {
            sync(false);
        }
    }

    /**
     * With a creative upgrade, the full request is reported as consumed and no FE is drawn.
     * Otherwise, the EU is drawn from the FE store after scaling by the recipe multiplier and
     * converting through the MI config rate. SIMULATE maps to a dry run.
     */
    public long consumeEu(long maxConsumePerStep, Simulation simulation) {
        if (mekUpgrades.installed("creative") > 0) {
            return maxConsumePerStep;
        }
        return feEnergyState.extractCompressedEu(
                maxConsumePerStep,
                recipeEnergyMultiplierExact(maxConsumePerStep),
                miBoundaryConversion(),
                simulation == Simulation.SIMULATE);
    }

    /**
     * Taken from the recipe tier, so the shorthand constructor caps recipes at the MULTIBLOCK
     * tier's maximum.
     */
    public long getMaxRecipeEu() {
        return recipeTier.getMaxEu();
    }

    @Override
    public float menuProgress() {
        return getCrafterComponent().getProgress();
    }

    @Override
    public AbsoluteInteger menuBatchProcessesExact() {
        return applyExternalParallelism(variant.processingMultiplier(compressionUpgrades.ratio()));
    }

    /**
     * Counts MI's crafter plus the extra lanes, which matches the index range returned by
     * probabilityBatchIndex.
     */
    @Override
    public int probabilityBatchCount() {
        return variant.batchProcesses();
    }

    /**
     * MI's crafter is index 0 and extra lane i is i + 1, so the second extra lane gives 2; an
     * unknown crafter gives -1.
     */
    @Override
    public int probabilityBatchIndex(CrafterComponent crafter) {
        if (crafter == getCrafterComponent()) {
            return 0;
        }
        int index = additionalBatchCrafters.indexOf(crafter);
        return index < 0 ? -1 : index + 1;
    }

    @Override
    public String menuBatchLabelKey() {
        return batchLabelKey;
    }

    /**
     * The name comes from the translation key block.mekmi.<registry id>; an ordinal outside the
     * enum gives an empty component.
     */
    @Override
    public Component menuCompressionTargetName(long ordinal) {
        V target = variantAt(ordinal);
        return target == null ? Component.empty()
                : Component.translatable("block.mekmi." + targetRegistryId(target));
    }

    /**
     * Processing variants build their registry id from the family key; other tier variants use
     * their own id.
     */
    private String targetRegistryId(V target) {
        if (target instanceof CompactMIProcessingVariant processingVariant) {
            return processingVariant.registryId(familyKey);
        }
        return target.registryId();
    }

    /**
     * Negative ordinals, ordinals above Integer.MAX_VALUE and ordinals past the enum length give
     * null; with 3 constants, ordinal 5 is null.
     */
    private V variantAt(long ordinal) {
        if (ordinal < 0 || ordinal > Integer.MAX_VALUE) {
            return null;
        }
        V[] constants = variant.getDeclaringClass().getEnumConstants();
        int index = (int) ordinal;
        return index < 0 || index >= constants.length ? null : constants[index];
    }

    /**
     * A null side gets the combined handler. A side set to NONE still gets the input handler while
     * no side accepts items, so a machine without item ports accepts items from every side.
     * Otherwise the side's mode picks the handler.
     */
    public IItemHandler itemHandler(Direction side) {
        if (side == null) {
            return itemInputOutputHandler;
        }
        var mode = portMode(CompactPortType.ITEM, side);
        if (mode == CompactPortMode.NONE && !sideConfiguration.hasItemInput()) {
            return itemInputHandler;
        }
        return switch (mode) {
            case INPUT -> itemInputHandler;
            case OUTPUT -> itemOutputHandler;
            case INPUT_OUTPUT -> itemInputOutputHandler;
            case NONE -> disabledItemHandler;
        };
    }

    /**
     * Unlike items, fluids have no fallback: NONE always yields a disabled handler.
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
     * portMode maps a null side to INPUT, so a null side never counts as a fluid output.
     */
    @Override
    public boolean isFluidOutputSide(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.FLUID, side);
        return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
    }

    /**
     * Each energy getter returns its handler when the side accepts input or when no side is set
     * for energy input, and null otherwise. All of them share one FE store.
     */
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

    @Override
    public MekFeEnergyState feEnergyState() {
        return feEnergyState;
    }

    @Override
    public CompactSideConfiguration sideConfiguration() {
        return sideConfiguration;
    }

    @Override
    public boolean isFluidAutoEject() {
        return autoEject;
    }

    /**
     * Despite its name, this flag gates both item and fluid ejection in tick.
     */
    @Override
    public void setFluidAutoEject(boolean autoEject) {
        if (this.autoEject == autoEject) {
            return;
        }
        this.autoEject = autoEject;
        setChanged();
        syncIfServer();
    }

    /**
     * Whether operation is allowed depends on the redstone mode and the current high-signal state.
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
        syncIfServer();
    }

    @Override
    public boolean isPrivate() {
        return privateAccess;
    }

    /**
     * Only the recorded placer may toggle; with no placer recorded, nobody can.
     */
    @Override
    public void togglePrivate(ServerPlayer player) {
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        syncIfServer();
    }

    /**
     * Access is denied only when the machine is private, a placer is recorded, and the player is
     * someone else; with no placer recorded, anyone can open it. The block position and full
     * inventory NBT are written to the open buffer for the client menu.
     */
    @Override
    public void openMenu(ServerPlayer player) {
        if (privateAccess && placedBy.placerId != null && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, owner) -> new CompactVacuumFreezerMenu(containerId, inventory, this),
                getDisplayName()), buffer -> {
                    buffer.writeBlockPos(worldPosition);
                    var data = new CompoundTag();
                    getInventory().writeNbt(data, buffer.registryAccess());
                    buffer.writeNbt(data);
                });
        if (getLevel() instanceof ServerLevel serverLevel) {
            // Send the complete menu state right after opening.
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    /**
     * Only the fluid-input range is emptied, and a sync is sent only if at least one stack held
     * fluid.
     */
    @Override
    public void clearFluidInput() {
        boolean changed = false;
        for (ConfigurableFluidStack stack : getInventory().getFluidStacks().subList(0, fluidInputs)) {
            if (!stack.isResourceBlank()) {
                stack.empty();
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            syncIfServer();
        }
    }

    /**
     * After a port change, the capabilities are invalidated so neighbours re-query and receive the
     * handler for the new mode.
     */
    @Override
    public void cyclePort(CompactPortType type, RelativeSide side) {
        sideConfiguration.cycle(type, side);
        setChanged();
        invalidatePortCapabilities();
        syncIfServer();
    }

    @Override
    public void clearPorts(CompactPortType type) {
        sideConfiguration.clear(type);
        setChanged();
        invalidatePortCapabilities();
        syncIfServer();
    }

    /**
     * The relative side is resolved against the current facing; air gives EMPTY, and any other
     * block gives its item's default stack.
     */
    @Override
    public ItemStack adjacentBlockStack(RelativeSide side) {
        if (getLevel() == null) {
            return ItemStack.EMPTY;
        }
        Direction direction = side.getDirection(orientation.facingDirection);
        var state = getLevel().getBlockState(worldPosition.relative(direction));
        return state.isAir() ? ItemStack.EMPTY : state.getBlock().asItem().getDefaultInstance();
    }

    /**
     * A null side counts as INPUT. Absolute directions are converted to relative sides using the
     * facing, so rotating the block carries the ports with it.
     */
    private CompactPortMode portMode(CompactPortType type, Direction side) {
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type, RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    /**
     * Energy is accepted on a side configured for input, or on every side while no side is
     * configured for energy input.
     */
    private boolean allowsEnergyInput(Direction side) {
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    /**
     * For each side whose item mode outputs and whose neighbour exposes an item handler on the
     * facing side, each output slot is drained in rounds. Each round moves as much as the first
     * accepting target slot takes, then repeats while items moved. For example, 200 items with an
     * empty target slot that holds 64 moves 64 and retries; once that slot is full, the next
     * target slot accepts the rest.
     */
    private void autoEjectItems() {
        if (getLevel() == null || itemOutputs == 0 || !CompactSidedHandlers.hasItem(itemOutputHandler)) {
            return;
        }
        for (Direction side : Direction.values()) {
            CompactPortMode mode = portMode(CompactPortType.ITEM, side);
            if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
                continue;
            }
            var target = getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (target == null) {
                continue;
            }
            for (int slot = 0; slot < itemOutputHandler.getSlots(); slot++) {
                boolean targetChanged;
                do {
                    targetChanged = false;
                    ItemStack request = itemOutputHandler.extractItem(slot, Integer.MAX_VALUE, true);
                    if (request.isEmpty()) {
                        break;
                    }
                    for (int targetSlot = 0; targetSlot < target.getSlots(); targetSlot++) {
                        // A simulated insert finds how many items this target slot would take
                        // before anything is moved.
                        ItemStack rejected = target.insertItem(targetSlot, request, true);
                        int accepted = request.getCount() - rejected.getCount();
                        if (accepted <= 0) {
                            continue;
                        }
                        ItemStack toMove = request.copyWithCount(accepted);
                        rejected = target.insertItem(targetSlot, toMove, false);
                        int moved = toMove.getCount() - rejected.getCount();
                        if (moved > 0) {
                            // Only the count the target actually took is extracted, so items are
                            // never lost between the two handlers.
                            ItemStack extracted = itemOutputHandler.extractItem(slot, moved, false);
                            if (!extracted.isEmpty()) {
                                targetChanged = true;
                                onExternalStorageChanged();
                            }
                        }
                        break;
                    }
                } while (targetChanged);
            }
        }
    }

    /**
     * Per output side, fluid is moved in repeated rounds: simulate a drain of everything, simulate
     * the fill, fill for real, then drain exactly what was inserted. The loop ends when nothing
     * moves or the target takes less than it offered in simulation.
     */
    private void autoEjectFluids() {
        if (getLevel() == null || fluidOutputs == 0 || !CompactSidedHandlers.hasFluid(fluidOutputHandler)) {
            return;
        }
        for (Direction side : Direction.values()) {
            CompactPortMode mode = portMode(CompactPortType.FLUID, side);
            if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
                continue;
            }
            var target = getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (target == null) {
                continue;
            }
            while (true) {
                FluidStack available = fluidOutputHandler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
                if (available.isEmpty()) {
                    break;
                }
                int accepted = target.fill(available, IFluidHandler.FluidAction.SIMULATE);
                if (accepted <= 0) {
                    break;
                }
                FluidStack toMove = available.copy();
                toMove.setAmount(accepted);
                int inserted = target.fill(toMove, IFluidHandler.FluidAction.EXECUTE);
                if (inserted <= 0) {
                    break;
                }
                FluidStack extracted = fluidOutputHandler.drain(inserted, IFluidHandler.FluidAction.EXECUTE);
                if (extracted.isEmpty()) {
                    break;
                }
                onExternalStorageChanged();
                // A partial fill means the target is full, so this side is finished.
                if (inserted < accepted) {
                    break;
                }
            }
        }
    }

    /**
     * The block state is written only when the ACTIVE property differs, so a steady machine causes
     * no block update each tick.
     */
    private void updateWorkingLight(boolean active) {
        if (getLevel() == null || getLevel().isClientSide) {
            return;
        }
        var state = getBlockState();
        if (state.getBlock() instanceof CompactMIMachineBlock && state.getValue(CompactMIMachineBlock.ACTIVE) != active) {
            getLevel().setBlock(worldPosition, state.setValue(CompactMIMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Marks the machine dirty at once but defers the client sync to the next tick's flush; only
     * server levels set the flag.
     */
    private void onExternalStorageChanged() {
        setChanged();
        if (getLevel() instanceof ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    /**
     * The flag is cleared before syncing; the full menu state is also broadcast so open menus see
     * the new slot contents.
     */
    private void flushExternalStorageSync() {
        if (!externalStorageSyncPending || getLevel() == null || getLevel().isClientSide) {
            return;
        }
        externalStorageSyncPending = false;
        sync(false);
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    /**
     * Energy changes follow the same deferred pattern as storage changes, flushed by
     * flushEnergyStateSync at the end of the tick.
     */
    private void onFeEnergyStateChanged() {
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide) {
            energySyncPending = true;
        }
    }

    private void flushEnergyStateSync() {
        if (!energySyncPending || getLevel() == null || getLevel().isClientSide) {
            return;
        }
        energySyncPending = false;
        sync(false);
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    private void syncIfServer() {
        if (getLevel() != null && !getLevel().isClientSide) {
            sync(false);
        }
    }

    @Override
    public void onLoad() {
        // Capacities are applied on both logical sides after MI's load; only the server
        // invalidates capabilities and starts the flux refresh countdown.
        super.onLoad();
        applyCompressionEffects();
        if (getLevel() != null && !getLevel().isClientSide) {
            invalidatePortCapabilities();
            // Keep notifying neighbours for a while after load so that late flux points still connect.
            fluxConnectionRefreshTicks = 100;
        }
    }

    /**
     * Neighbours are notified when the countdown is a multiple of 20. Starting from 100, that
     * happens at 100, 80, 60, 40 and 20, five times in all, before the countdown reaches 0 and
     * stops.
     */
    private void refreshFluxConnectionAfterLoad() {
        if (fluxConnectionRefreshTicks <= 0 || getLevel() == null) {
            return;
        }
        if (fluxConnectionRefreshTicks % 20 == 0) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
            FluxNetworksEnergyIntegration.refreshAdjacentFluxPoints(this);
        }
        fluxConnectionRefreshTicks--;
    }

    /**
     * Capabilities are invalidated on both sides, but neighbours are notified only on the server.
     */
    private void invalidatePortCapabilities() {
        if (getLevel() == null) {
            return;
        }
        getLevel().invalidateCapabilities(worldPosition);
        if (!getLevel().isClientSide) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * The rate is read from MI's server config on every call, so a changed FE-per-EU setting takes
     * effect without a reload.
     */
    private static FeEuConversion miBoundaryConversion() {
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }

    private static long saturatingMultiply(long left, long right) {
        if (left == 0 || right == 0) {
            return 0;
        }
        if (left > Long.MAX_VALUE / right) {
            return 9223372034707292160L;
        }
        return left * right;
    }
}
