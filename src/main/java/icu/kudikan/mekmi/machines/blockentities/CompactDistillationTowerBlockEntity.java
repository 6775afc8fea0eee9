/*
 * A compact distillation tower block entity that runs the distillation tower recipe type over one
 * fluid input tank and eight fluid output tanks, with no item slots. Recipe energy comes from one
 * FE energy state, and the sided FE adapter, the strict handler and the three flux handlers all
 * wrap that same state. Each server tick runs the inherited crafter once per speed pass and then
 * steps the extra batch crafter lanes, which share the same tanks. After that it updates the
 * active state, auto-ejects fluids and advances upgrade installation. Sync requests from energy
 * and external fluid changes are only flagged and are flushed once per tick. Compression upgrades
 * set energy and tank capacities, and a finished kit set swaps the block for a higher variant,
 * carrying the saved state across.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.util.Simulation;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.compression.MekCompressionProfile;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactDistillationTowerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactInventoryHash;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactOrientedMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.compact.CompactSharedCrafterScheduler;
import icu.kudikan.mekmi.machines.compact.CompactSideConfiguration;
import icu.kudikan.mekmi.machines.compact.CompactSidedHandlers;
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
import java.util.stream.IntStream;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public final class CompactDistillationTowerBlockEntity extends ElectricCraftingMachineBlockEntity implements CompactFluidMachine, CompactMekUpgradeMachine, CompactRedstoneMachine, CompactCompressionMachine {
    public static final long BASE_FE_CAPACITY = 64_000L;
    public static final long BASE_FLUID_CAPACITY = 16_000L;
    /**
     * Fixes the fluid layout that every slice in this class depends on: index 0 is the single
     * input tank and indices 1 through 8 are the outputs, so the output range is subList(1, 1 +
     * OUTPUT_TANKS).
     */
    public static final int OUTPUT_TANKS = 8;
    private final CompactDistillationVariant variant;
    /**
     * Mekanism-style upgrade slots; the installed SPEED count sets how many crafting passes run
     * per tick, and the ENERGY count feeds the energy capacity calculation.
     */
    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    /**
     * Holds the compression ratio, the kit progress and the pending kit input; its completed
     * target decides when the block is replaced by a higher variant.
     */
    private final CompactCompressionUpgradeInventory<CompactDistillationVariant> compressionUpgrades;
    /**
     * Crafter lanes beyond the inherited one, batchProcesses minus one of them; each reads and
     * writes the same tanks as the main crafter.
     */
    private final List<CrafterComponent> additionalBatchCrafters;
    /**
     * The energy store shared by every energy handler below; its change callback only marks a sync
     * as pending, so many changes within one tick cost a single sync.
     */
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * Kept as Object because the flux integration builds these handlers, and they are handed out
     * unchanged by the side-checked getters.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    private final IFluidHandler fluidInputHandler;
    private final IFluidHandler fluidOutputHandler;
    private final IFluidHandler fluidInputOutputHandler;
    private final IEnergyStorage energyInputHandler;
    /**
     * Defaults to on, and readNbt keeps it on when the saved tag lacks the key.
     */
    private boolean fluidAutoEject = true;
    private boolean privateAccess;
    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    /**
     * Set by onFeEnergyStateChanged on the server and cleared by flushEnergyStateSync near the end
     * of tick.
     */
    private boolean energySyncPending;
    /**
     * Set when an external fluid handler changes a tank; flushExternalStorageSync clears it and
     * also pushes the full state to open menus.
     */
    private boolean externalStorageSyncPending;
    /**
     * Countdown started at 100 in onLoad on the server; refreshFluxConnectionAfterLoad uses it to
     * repeat neighbour and flux point refreshes for a while after loading.
     */
    private int fluxConnectionRefreshTicks;

    /**
     * The inherited EU buffer is sized from the variant's base FE capacity, turned into EU with
     * the floor conversion from the server config. Fields that need the variant can only be set
     * after super returns.
     */
    public CompactDistillationTowerBlockEntity(BEP bep, CompactDistillationVariant variant) {
        super(bep, MIMachineRecipeTypes.DISTILLATION_TOWER, inventory(variant), guiParameters(variant), new EnergyBar.Params(15, 16),
                new ProgressBar.Params(76, 45, "arrow"), new RecipeEfficiencyBar.Params(57, 18), MachineTier.MULTIBLOCK,
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = variant;
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        this.additionalBatchCrafters = createAdditionalBatchCrafters();
        // Capacity starts at the base value; applyCompressionEffects later replaces it with the
        // compressed and upgraded capacity.
        this.feEnergyState = new MekFeEnergyState(variant.baseFeCapacity(), variant.baseFeCapacity(), this::onFeEnergyStateChanged);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        // These sublists are views on the inventory's own list, so the sided handlers act on the
        // live tanks: slot 0 for input and slots 1 to 8 for output.
        List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
        this.fluidInputHandler = CompactSidedHandlers.fluidInput(fluids.subList(0, 1), this::onExternalFluidStorageChanged);
        this.fluidOutputHandler = CompactSidedHandlers.fluidOutput(fluids.subList(1, 1 + OUTPUT_TANKS),
                this::onExternalFluidStorageChanged);
        this.fluidInputOutputHandler = CompactSidedHandlers.fluidInputOutput(fluidInputHandler, fluidOutputHandler);
        this.energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);
        // The upgrade inventories are registered as machine components, so they take part in the
        // component NBT and sync path that runs over registered components.
        registerComponents(mekUpgrades, compressionUpgrades);
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                // Energy is saved as a main value plus a remainder key, so whatever MekFeEnergyNbt
                // keeps in the remainder is stored beside the main amount.
                MekFeEnergyNbt.write(tag, "mekmiDistillationFe", "mekmiDistillationFeRemainder", feEnergyState);
                tag.putBoolean("mekmiDistillationAutoEject", fluidAutoEject);
                tag.putBoolean("mekmiDistillationPrivateAccess", privateAccess);
                tag.putInt("mekmiDistillationRedstoneMode", redstoneMode.ordinal());
                // Always written so later reads can tell a tag saved with this port layout from
                // one that was not.
                tag.putBoolean("mekmiFluidPortsV2", true);
                sideConfiguration.writeNbt(tag);
                writeBatchCrafterState(tag, registries);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Capacities are recomputed from the current upgrade state before the stored
                // energy is read back into the energy state.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmiDistillationFe", "mekmiDistillationFeRemainder", feEnergyState);
                // A missing key counts as true, so a tag saved without this setting leaves
                // auto-eject on.
                fluidAutoEject = !tag.contains("mekmiDistillationAutoEject") || tag.getBoolean("mekmiDistillationAutoEject");
                privateAccess = tag.getBoolean("mekmiDistillationPrivateAccess");
                // The redstone mode is stored by its ordinal and mapped back through byId, so
                // reordering the enum would change what saved values mean.
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiDistillationRedstoneMode"));
                sideConfiguration.readNbt(tag);
                // Only a tag without the port-layout marker whose side configuration has no fluid
                // input gets the default fluid ports back; a tag that has the marker keeps an
                // empty fluid configuration as it is.
                if (!tag.contains("mekmiFluidPortsV2") && !sideConfiguration.hasFluidInput()) {
                    sideConfiguration.restoreDefaultFluidPorts();
                }
                readBatchCrafterState(tag, registries, isUpgradingMachine);
            }
        });
        // Registers the security, redstone, energy, port configuration, upgrade and compression
        // panels for this machine's GUI.
        registerGuiComponent(new CompactSecurityGui(this), new CompactRedstoneGui(this), new CompactEnergyGui(this),
                new CompactPortConfigGui(this), new CompactMekUpgradeGui(this), new CompactCompressionGui(this));
    }

    private static MachineGuiParameters guiParameters(CompactDistillationVariant variant) {
        // The GUI id reuses the variant's registry id under the mekmi namespace, so each variant
        // gets its own GUI parameters.
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()),
                false);
        builder.playerInventoryX = 49;
        return builder.build();
    }

    /**
     * Lays out the input tank at (43, 43) and the eight outputs in a 4 by 2 grid: output 0 at
     * (118, 24), output 3 at (178, 24), output 4 at (118, 64) and output 7 at (178, 64). All tanks
     * start at the variant's fluid capacity, and the item lists and item slot positions are empty.
     */
    private static MachineInventoryComponent inventory(CompactDistillationVariant variant) {
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder();
        fluidPositions.addSlot(43, 43);
        for (int output = 0; output < OUTPUT_TANKS; output++) {
            fluidPositions.addSlot(118 + (output % 4) * 20, 24 + (output / 4) * 40);
        }
        return new MachineInventoryComponent(List.of(), List.of(),
                List.of(ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong())),
                IntStream.range(0, OUTPUT_TANKS)
                        .mapToObj(ignored -> ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong()))
                        .toList(),
                new SlotPositions.Builder().build(),
                fluidPositions.build());
    }

    @Override
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    /**
     * Marks the entity changed on either side, but syncs only on the server; the compression input
     * setter below follows the same pattern.
     */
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
    public CompactCompressionUpgradeInventory<CompactDistillationVariant> compressionUpgrades() {
        return compressionUpgrades;
    }

    /**
     * Returns early when the ratio is already set, so repeated requests with the same ratio cause
     * no capacity recalculation or sync.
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
    public void setCompressionUpgradeInput(ItemStack stack) {
        compressionUpgrades.setInput(stack);
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    /**
     * Handles three cases. A carried, accepted stack replaces the input, and any current input
     * goes back to the player first; if it cannot fit, nothing changes. With an empty hand and an
     * empty input, the first accepted stack is pulled from the inventory. With an empty hand and a
     * filled input, the input is returned unless installAll is set. With installAll, whatever is
     * in the input afterwards is contributed to the kit progress.
     */
    @Override
    public void clickCompressionUpgradeInput(net.minecraft.server.level.ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack input = compressionUpgrades.input();
        if (!carried.isEmpty()) {
            if (!compressionUpgrades.accepts(carried)) {
                return;
            }
            if (!input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            // The whole carried stack moves into the input as a copy, and the cursor is then
            // cleared.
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
            // Contributes the whole input count; only a positive consumed count logs progress and
            // checks whether the tier upgrade is complete.
            long consumed = compressionUpgrades.contribute(input, input.getCount());
            if (consumed > 0L) {
                Mekmi.LOGGER.info("Contributed {} compression factory upgrade kit(s) at {}: {}/{}", consumed, worldPosition,
                        compressionUpgrades.kitsConsumed(), compressionUpgrades.kitsRequired());
                upgradeCompactTierIfComplete();
            }
        }
        setChanged();
        sync(false);
        player.containerMenu.broadcastChanges();
    }

    /**
     * With installAll, upgrades are installed at once from the cursor, the pending input or the
     * inventory. Otherwise this swaps the cursor with the pending input slot the same way the
     * compression input does, but it never pulls from the player inventory.
     */
    @Override
    public void clickUpgradeInput(net.minecraft.server.level.ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        if (installAll) {
            int installedNow = installUpgradesImmediately(player, carried);
            if (installedNow > 0) {
                player.containerMenu.broadcastChanges();
                upgradesChanged();
                Mekmi.LOGGER.info("Shift-installed {} compact distillation upgrade(s) at {}", installedNow, worldPosition);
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
            setMekUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
        } else if (!input.isEmpty()) {
            if (!returnStackToPlayerInventory(player, input)) {
                return;
            }
            setMekUpgradeInput(ItemStack.EMPTY);
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Sources are tried in order: the carried stack, then the pending input, then the first
     * accepted inventory stack. The stack passed to installImmediately is written back afterwards,
     * replaced by ItemStack.EMPTY once it is empty, and the number installed is returned.
     */
    private int installUpgradesImmediately(net.minecraft.server.level.ServerPlayer player, ItemStack carried) {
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
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
        // Stops at the first accepted stack even when nothing could be installed from it, so later
        // stacks are not tried in the same click.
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
     * Takes the entire stack from the first slot holding an accepted item, clears that slot and
     * returns a copy; returns EMPTY when no slot matches.
     */
    private ItemStack takeCompressionModuleFromPlayerInventory(net.minecraft.server.level.ServerPlayer player) {
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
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
     * Scans only the main item list and places the stack in the first slot that is either empty or
     * holds the same item and components with room for the whole count. There is no partial merge:
     * a stack that fits nowhere whole leaves the inventory untouched and returns false.
     */
    private static boolean returnStackToPlayerInventory(net.minecraft.server.level.ServerPlayer player, ItemStack stack) {
        net.minecraft.world.entity.player.Inventory inventory = player.getInventory();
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
     * Called after any upgrade count changes, so energy and tank capacities follow the new ENERGY
     * count and ratio before the change is saved and synced.
     */
    @Override
    public void upgradesChanged() {
        applyCompressionEffects();
        setChanged();
        sync(false);
    }

    public CompactDistillationVariant variant() {
        return variant;
    }

    @Override
    public int probabilityBatchCount() {
        return variant.batchProcesses();
    }

    /**
     * The main crafter is batch index 0 and extra lane k is index k + 1; a crafter that belongs to
     * neither gets -1. For example, with four batch processes the extras map to 1, 2 and 3.
     */
    @Override
    public int probabilityBatchIndex(CrafterComponent crafter) {
        if (crafter == getCrafterComponent()) {
            return 0;
        }
        int extraIndex = additionalBatchCrafters.indexOf(crafter);
        return extraIndex < 0 ? -1 : extraIndex + 1;
    }

    /**
     * Energy capacity comes from the compression profile plus the installed ENERGY upgrades and is
     * applied to the shared energy state. Every one of the nine tanks then gets the profile's
     * fluid capacity through setWithoutClipping.
     */
    private void applyCompressionEffects() {
        int energyUpgrades = mekUpgrades.installed(Upgrade.ENERGY);
        var energyCapacity = compressionProfile().energyCapacityWithUpgrades(energyUpgrades);
        MekEnergyCapacity.apply(feEnergyState, energyCapacity, energyCapacity);
        var fluidCapacity = compressionProfile().fluidSlotCapacity();
        for (ConfigurableFluidStack tank : getInventory().getFluidStacks()) {
            CompactFluidSlotCapacity.setWithoutClipping(tank, fluidCapacity);
        }
    }

    /**
     * The profile is derived from the current ratio, the variant's base FE and fluid capacities
     * and the external parallelism multiplier, with zero passed for the two remaining base values.
     */
    private MekCompressionProfile compressionProfile() {
        return MekCompressionProfile.fromBase(compressionUpgrades.ratio(), variant.baseFeCapacity(),
                ParallelNumbers.valueOf(0L), variant.fluidSlotCapacity(), ParallelNumbers.valueOf(0L),
                externalParallelismMultiplier());
    }

    /**
     * Runs only on the server when a completed target exists and a block is registered for it;
     * otherwise it returns false and keeps all progress. On success it takes the target, drops any
     * pending kit items at the block position, saves full state, swaps the block while keeping its
     * facing and loads the saved state into the new block entity.
     */
    private boolean upgradeCompactTierIfComplete() {
        CompactDistillationVariant target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide()) {
            return false;
        }
        net.neoforged.neoforge.registries.DeferredHolder<net.minecraft.world.level.block.Block, aztech.modern_industrialization.machines.MachineBlock> targetBlock =
                MekmiDistillationRegistry.BLOCKS_BY_VARIANT.get(target);
        if (targetBlock == null) {
            return false;
        }
        compressionUpgrades.takeCompletedTarget();
        ItemStack pendingInstallers = compressionUpgrades.takeInput();
        if (!pendingInstallers.isEmpty()) {
            net.minecraft.world.level.block.Block.popResource(getLevel(), worldPosition, pendingInstallers);
        }

        CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
        // Kit progress is zeroed and the pending kit input dropped from the saved copy, so the new
        // tier starts its own compression progress from nothing.
        persisted.putLong("mekmiCompressionFactoryKits", 0L);
        persisted.remove("mekmiCompressionFactoryKitInput");
        net.minecraft.world.level.block.state.BlockState replacementState =
                CompactOrientedMachineBlock.preserveFacing(getBlockState(), targetBlock.get().defaultBlockState());
        // Must be called before setBlock removes this entity, because the installed upgrades
        // already travel to the new entity inside the saved tag.
        mekUpgrades.suppressNextDrop();
        getLevel().setBlock(worldPosition, replacementState, net.minecraft.world.level.block.Block.UPDATE_ALL);
        // If the new block did not produce this entity type, the swap has still happened but no
        // state is loaded, and the failure is logged.
        if (!(getLevel().getBlockEntity(worldPosition) instanceof CompactDistillationTowerBlockEntity upgraded)) {
            Mekmi.LOGGER.error("Compact distillation upgrade at {} replaced {} with {} but did not create the target block entity",
                    worldPosition, variant, target);
            return false;
        }
        // The loaded state carries the old ratio and upgrades, so capacities are reapplied on the
        // new entity straight away instead of waiting for its next load.
        upgraded.loadWithComponents(persisted, getLevel().registryAccess());
        upgraded.applyCompressionEffects();
        upgraded.setChanged();
        upgraded.sync(false);
        Mekmi.LOGGER.info("Upgraded compact distillation tower at {} from {} to {} at compression x{}",
                worldPosition, variant, target, upgraded.compressionUpgrades.ratio().value());
        return true;
    }

    /**
     * One lane per batch process beyond the first: batchProcesses 1 gives an empty list, and 3
     * gives two lanes. Each lane uses a BatchProcessInventory over the shared tanks and this
     * entity as its behaviour.
     */
    private List<CrafterComponent> createAdditionalBatchCrafters() {
        int extra = variant.batchProcesses() - 1;
        if (extra <= 0) {
            return List.of();
        }
        List<CrafterComponent> crafters = new ArrayList<>(extra);
        for (int lane = 0; lane < extra; lane++) {
            crafters.add(new CrafterComponent(this, new BatchProcessInventory(), this));
        }
        return crafters;
    }

    /**
     * Each lane is saved in its own compound under its index as a string key, "0", "1" and so on,
     * so lanes map back by position.
     */
    private void writeBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries) {
        if (additionalBatchCrafters.isEmpty()) {
            return;
        }
        CompoundTag state = new CompoundTag();
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            CompoundTag laneState = new CompoundTag();
            additionalBatchCrafters.get(lane).writeNbt(laneState, registries);
            state.put(Integer.toString(lane), laneState);
        }
        tag.put("mekmiDistillationBatchCrafters", state);
    }

    /**
     * Reads only lanes that exist in this variant and have a saved key; stored keys beyond the
     * current lane count are ignored, and lanes without a key keep their state.
     */
    private void readBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        if (additionalBatchCrafters.isEmpty() || !tag.contains("mekmiDistillationBatchCrafters")) {
            return;
        }
        CompoundTag state = tag.getCompound("mekmiDistillationBatchCrafters");
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            String key = Integer.toString(lane);
            if (state.contains(key)) {
                additionalBatchCrafters.get(lane).readNbt(state.getCompound(key), registries, isUpgradingMachine);
            }
        }
    }

    /**
     * Gives the extra lanes no item slots and the same input and output tank views as the main
     * crafter, so all lanes draw from one input tank and fill the same output tanks.
     */
    private final class BatchProcessInventory implements CrafterComponent.Inventory {
        @Override
        public List<ConfigurableItemStack> getItemInputs() {
            return List.of();
        }

        @Override
        public List<ConfigurableItemStack> getItemOutputs() {
            return List.of();
        }

        @Override
        public List<ConfigurableFluidStack> getFluidInputs() {
            return getInventory().getFluidStacks().subList(0, 1);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidOutputs() {
            return getInventory().getFluidStacks().subList(1, 1 + OUTPUT_TANKS);
        }

        /**
         * Folds each tank's fluid variant and stack, all nine tanks, into a running hash that
         * starts at 1, so any content change in any tank changes the result.
         */
        public int hash() {
            List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
            int hash = 1;
            for (int index = 0; index < 1 + OUTPUT_TANKS; index++) {
                ConfigurableFluidStack stack = fluids.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            return hash;
        }
    }

    /**
     * Runs one inherited tick plus one per installed SPEED upgrade, so three speed upgrades give
     * four crafting passes in each game tick. On the client it returns after the first pass. On
     * the server, activity from the main crafter and the extra lanes is ORed across all passes
     * before the active state and the light are updated.
     */
    @Override
    public void tick() {
        if (getLevel() != null && !getLevel().isClientSide()) {
            // Usage is reset once before all passes, so the recorded usage covers the whole game
            // tick and not just one pass.
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }
        int speedPasses = 1 + mekUpgrades.installed(Upgrade.SPEED);
        boolean active = false;
        for (int pass = 0; pass < speedPasses; pass++) {
            super.tick();
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
            active |= isActiveComponent.isActive;
            // The extra lanes are stepped once in each speed pass, right after the main crafter,
            // so they get the same speed multiplier.
            active |= CompactSharedCrafterScheduler.tick(additionalBatchCrafters);
        }
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        isActiveComponent.updateActive(active, this);
        updateWorkingLight(active);
        if (fluidAutoEject) {
            autoEjectFluids();
        }
        flushExternalStorageSync();
        if (mekUpgrades.tick()) {
            upgradesChanged();
            Mekmi.LOGGER.info("Installed compact distillation upgrade at {}: speed={}, energy={}", worldPosition,
                    mekUpgrades.installed(Upgrade.SPEED), mekUpgrades.installed(Upgrade.ENERGY));
        }
        // Compression progress triggers a sync right away on completion, and otherwise only every
        // tenth game tick, which limits traffic while kits are being consumed.
        if (compressionUpgrades.tick()) {
            boolean completed = upgradeCompactTierIfComplete();
            setChanged();
            if (completed || getLevel().getGameTime() % 10L == 0L) {
                sync(false);
            }
        }
        // Pending energy sync is flushed last, after crafting and upgrades have made this tick's
        // energy changes; a plain sync still runs every fifth game tick.
        flushEnergyStateSync();
        if (getLevel().getGameTime() % 5L == 0L) {
            sync(false);
        }
    }

    /**
     * A creative upgrade makes every request succeed at no cost. Otherwise the request is scaled
     * by the recipe energy multiplier and drawn from the FE state through the config FE-to-EU
     * conversion, and only SIMULATE leaves the store unchanged.
     */
    public long consumeEu(long requestedEu, Simulation simulation) {
        if (mekUpgrades.installed("creative") > 0) {
            return requestedEu;
        }
        return feEnergyState.extractCompressedEu(requestedEu, recipeEnergyMultiplierExact(requestedEu),
                miBoundaryConversion(), simulation == Simulation.SIMULATE);
    }

    /**
     * Recipes are capped at the multiblock tier's EU limit, whatever the variant.
     */
    public long getMaxRecipeEu() {
        return MachineTier.MULTIBLOCK.getMaxEu();
    }

    /**
     * A null side gets the combined input-output handler; other sides get the handler their
     * configured fluid port mode allows, or a disabled handler for NONE.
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

    public boolean isFluidOutputSide(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.FLUID, side);
        return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
    }

    /**
     * These energy getters all use the same side rule and return null where energy input is not
     * allowed, so a neighbour on that side gets no capability.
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
    public CompactSideConfiguration sideConfiguration() {
        return sideConfiguration;
    }

    @Override
    public MekFeEnergyState feEnergyState() {
        return feEnergyState;
    }

    /**
     * The redstone mode decides from the current high-signal state whether the machine may run.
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
     * Only the recorded placer may toggle privacy; when no placer is recorded, nobody can toggle
     * it.
     */
    public void togglePrivate(net.minecraft.server.level.ServerPlayer player) {
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        sync(false);
    }

    @Override
    public void openMenu(net.minecraft.server.level.ServerPlayer player) {
        // Other players are turned away only when privacy is on and a placer is recorded, so a
        // private machine with no recorded placer still opens for anyone.
        if (privateAccess && placedBy.placerId != null && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        super.openMenu(player);
    }

    public boolean isFluidAutoEject() {
        return fluidAutoEject;
    }

    public void setFluidAutoEject(boolean enabled) {
        if (fluidAutoEject == enabled) {
            return;
        }
        fluidAutoEject = enabled;
        setChanged();
        sync(false);
    }

    /**
     * Discards whatever is in the input tank and leaves every output tank untouched; an already
     * blank tank causes no save or sync.
     */
    public void clearFluidInput() {
        ConfigurableFluidStack input = getInventory().getFluidStacks().getFirst();
        if (input.isResourceBlank()) {
            return;
        }
        input.empty();
        setChanged();
        sync(false);
    }

    /**
     * Capabilities are invalidated after a port change so neighbours query again and see the
     * handler for the new mode.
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
     * Converts the relative side into a world direction from the machine's facing and returns the
     * neighbouring block as an item for display, or EMPTY for air.
     */
    @Override
    public ItemStack adjacentBlockStack(RelativeSide side) {
        if (getLevel() == null) {
            return ItemStack.EMPTY;
        }
        Direction globalSide = side.getDirection(orientation.facingDirection);
        net.minecraft.world.level.block.state.BlockState state = getLevel().getBlockState(worldPosition.relative(globalSide));
        return state.isAir() ? ItemStack.EMPTY : state.getBlock().asItem().getDefaultInstance();
    }

    /**
     * Side configuration is stored relative to the facing, so a world direction is converted
     * first; a null side always counts as INPUT.
     */
    private CompactPortMode portMode(CompactPortType type, Direction side) {
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type, RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    /**
     * When no energy side is configured for input, every side accepts energy, so a fresh or
     * cleared configuration never cuts off power.
     */
    private boolean allowsEnergyInput(Direction side) {
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    /**
     * For each side whose fluid mode can output and whose neighbour exposes a fluid handler, fluid
     * is moved in rounds: simulate draining everything, simulate the neighbour's fill, fill the
     * accepted amount for real, then drain exactly what went in. Rounds repeat while the neighbour
     * takes everything it claimed, for example several output fluids in turn, and stop on a
     * partial or empty transfer.
     */
    private void autoEjectFluids() {
        if (getLevel() == null || !CompactSidedHandlers.hasFluid(fluidOutputHandler)) {
            return;
        }
        for (Direction side : Direction.values()) {
            CompactPortMode mode = portMode(CompactPortType.FLUID, side);
            if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
                continue;
            }
            IFluidHandler target = getLevel().getCapability(Capabilities.FluidHandler.BLOCK, worldPosition.relative(side),
                    side.getOpposite());
            if (target == null) {
                continue;
            }
            int accepted;
            int inserted;
            do {
                FluidStack available = fluidOutputHandler.drain(Integer.MAX_VALUE, IFluidHandler.FluidAction.SIMULATE);
                if (available.isEmpty()) {
                    break;
                }
                accepted = target.fill(available, IFluidHandler.FluidAction.SIMULATE);
                if (accepted <= 0) {
                    break;
                }
                FluidStack toMove = available.copy();
                toMove.setAmount(accepted);
                inserted = target.fill(toMove, IFluidHandler.FluidAction.EXECUTE);
                if (inserted <= 0) {
                    break;
                }
                FluidStack moved = fluidOutputHandler.drain(inserted, IFluidHandler.FluidAction.EXECUTE);
                if (moved.isEmpty()) {
                    break;
                }
                setChanged();
                sync(false);
            } while (inserted >= accepted);
        }
    }

    /**
     * The block state is only written when the ACTIVE value actually changes, so a steady machine
     * causes no block update each tick.
     */
    private void updateWorkingLight(boolean active) {
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        net.minecraft.world.level.block.state.BlockState state = getBlockState();
        if (state.getBlock() instanceof CompactDistillationTowerMachineBlock
                && state.getValue(CompactDistillationTowerMachineBlock.ACTIVE) != active) {
            getLevel().setBlock(worldPosition, state.setValue(CompactDistillationTowerMachineBlock.ACTIVE, active),
                    net.minecraft.world.level.block.Block.UPDATE_ALL);
        }
    }

    private void onFeEnergyStateChanged() {
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            energySyncPending = true;
        }
    }

    private void flushEnergyStateSync() {
        if (!energySyncPending || getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        energySyncPending = false;
        sync(false);
    }

    /**
     * Besides the normal sync, open menus receive the full state, so tank changes made by pipes
     * also show in an open GUI.
     */
    private void flushExternalStorageSync() {
        if (!externalStorageSyncPending || getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        externalStorageSyncPending = false;
        sync(false);
        if (getLevel() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    /**
     * Capacities are reapplied on both sides. On the server, capabilities are invalidated and the
     * flux refresh countdown starts, so neighbours that cached handlers before load ask again.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        applyCompressionEffects();
        if (getLevel() != null && !getLevel().isClientSide()) {
            invalidatePortCapabilities();
            fluxConnectionRefreshTicks = 100;
        }
    }

    /**
     * Called from the server tick and counts down from 100, refreshing neighbours and adjacent
     * flux points at 100, 80, 60, 40 and 20, five times in all.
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

    private void invalidatePortCapabilities() {
        if (getLevel() == null) {
            return;
        }
        getLevel().invalidateCapabilities(worldPosition);
        if (!getLevel().isClientSide()) {
            // Neighbour updates are sent only on the server, and the capability invalidation above
            // runs on both sides.
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Only flags the sync on a server level; the flag is flushed in the next tick instead of
     * syncing inside a handler call.
     */
    private void onExternalFluidStorageChanged() {
        setChanged();
        if (getLevel() instanceof net.minecraft.server.level.ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    /**
     * A new conversion is built on every call from the current server config value, so a changed
     * FE-per-EU setting applies to later conversions.
     */
    private static FeEuConversion miBoundaryConversion() {
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }

}
