/*
 * Runs a compact heat-exchanger machine on the heat exchanger recipe type with two fluid inputs,
 * two fluid outputs and no item slots, powered from an FE energy state instead of a plain EU
 * buffer. FE arrives through per-side plain, strict and Flux Networks handlers that all wrap one
 * MekFeEnergyState, and recipes draw from that state in consumeEu through the configured FE-per-EU
 * conversion. Each server tick runs the inherited crafting step once, plus once more per installed
 * speed upgrade, and drives extra batch crafters that share the same four tanks. The side
 * configuration decides which faces expose fluid and energy handlers and which faces auto-eject
 * output fluid. Compression upgrades rescale energy and tank capacity, and once complete they
 * replace the block with the next variant and carry its saved data across.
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
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.util.Simulation;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.compression.MekCompressionProfile;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiHeatExchangerRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactHeatExchangerVariant;
import icu.kudikan.mekmi.machines.compact.CompactInventoryHash;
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
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

public final class CompactHeatExchangerBlockEntity extends ElectricCraftingMachineBlockEntity
        implements CompactFluidMachine,
                CompactMekUpgradeMachine,
                CompactRedstoneMachine,
                CompactCompressionMachine,
                CompactMekanismMenuMachine {

    public static final long BASE_FE_CAPACITY = 64_000L;
    public static final long BASE_FLUID_CAPACITY = 16_000L;
    /**
     * The fluid stack list is laid out inputs first, then outputs: indexes 0 and 1 are inputs and
     * 2 and 3 are outputs. Every subList call in this class depends on that order and on these two
     * counts.
     */
    public static final int FLUID_INPUTS = 2;
    public static final int FLUID_OUTPUTS = 2;

    private final CompactHeatExchangerVariant variant;
    /**
     * Mekanism upgrades installed here feed three things: the speed count adds crafting passes in
     * tick, the energy count raises capacity in applyCompressionEffects, and a "creative" entry
     * makes consumeEu skip the energy store.
     */
    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    /**
     * Holds the compression ratio and kit progress; a completed target from it triggers the block
     * replacement in upgradeCompactTierIfComplete.
     */
    private final CompactCompressionUpgradeInventory<CompactHeatExchangerVariant> compressionUpgrades;
    /**
     * One crafter per batch lane beyond the first, because the inherited crafter is lane 0; the
     * list is empty when the variant has a single batch process.
     */
    private final List<CrafterComponent> additionalBatchCrafters;
    /**
     * Single store of FE for the machine; every energy handler below wraps this same object, so FE
     * inserted on any side is what consumeEu later extracts.
     */
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * Held as Object and returned unchanged by the flux getters; the integration class builds each
     * handler around the shared energy state and a position label.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    /**
     * The fluid handlers work on sublists of the live fluid list, and each reports changes through
     * onExternalFluidStorageChanged, which only flags a sync for the next flush in tick.
     */
    private final IFluidHandler fluidInputHandler;
    private final IFluidHandler fluidOutputHandler;
    private final IFluidHandler fluidInputOutputHandler;
    private final IEnergyStorage energyInputHandler;
    /**
     * Defaults to on, and readNbt keeps it on for saves that lack the key.
     */
    private boolean fluidAutoEject = true;
    private boolean privateAccess;
    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    /**
     * Set by the energy-change callback on the server and cleared by flushEnergyStateSync, so many
     * energy changes within one tick produce one sync.
     */
    private boolean energySyncPending;
    private boolean externalStorageSyncPending;
    /**
     * Countdown started at 100 in onLoad on the server; refreshFluxConnectionAfterLoad refreshes
     * neighbours when the value is 100, 80, 60, 40 and 20, so five times over the first 100 ticks.
     */
    private int fluxConnectionRefreshTicks;

    public CompactHeatExchangerBlockEntity(BEP bep, CompactHeatExchangerVariant variant) {
        // The inherited EU capacity comes from the variant's base FE capacity, converted to EU
        // with the same config-based conversion and rounded down.
        super(bep, MIMachineRecipeTypes.HEAT_EXCHANGER, inventory(variant), guiParameters(variant),
                new EnergyBar.Params(15, 16), new ProgressBar.Params(124, 45, "arrow"),
                new RecipeEfficiencyBar.Params(99, 18), MachineTier.MULTIBLOCK,
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = variant;
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        this.additionalBatchCrafters = createAdditionalBatchCrafters();
        // The callback marks the entity changed and schedules an energy sync whenever the stored
        // FE changes.
        this.feEnergyState = new MekFeEnergyState(variant.baseFeCapacity(), variant.baseFeCapacity(),
                this::onFeEnergyStateChanged);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState,
                () -> worldPosition.toShortString());
        List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
        // Input and output handlers see disjoint slices of the same list, so external fills reach
        // the input tanks only and external drains touch the output tanks only.
        this.fluidInputHandler = CompactSidedHandlers.fluidInput(fluids.subList(0, FLUID_INPUTS),
                this::onExternalFluidStorageChanged);
        this.fluidOutputHandler = CompactSidedHandlers.fluidOutput(
                fluids.subList(FLUID_INPUTS, FLUID_INPUTS + FLUID_OUTPUTS),
                this::onExternalFluidStorageChanged);
        // The combined handler joins both slices for faces set to INPUT_OUTPUT and for sideless
        // access.
        this.fluidInputOutputHandler = CompactSidedHandlers.fluidInputOutput(fluidInputHandler, fluidOutputHandler);
        this.energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);

        // Both upgrade inventories are registered as machine components, so they are saved and
        // loaded alongside the inherited components.
        registerComponents(mekUpgrades, compressionUpgrades);
        // Server-only component that persists the FE amount, the flags, the redstone mode, the
        // side configuration and the extra crafter lanes under mekmi-prefixed keys.
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                MekFeEnergyNbt.write(tag, "mekmiHeatExchangerFe", "mekmiHeatExchangerFeRemainder", feEnergyState);
                tag.putBoolean("mekmiHeatExchangerAutoEject", fluidAutoEject);
                tag.putBoolean("mekmiHeatExchangerPrivateAccess", privateAccess);
                tag.putInt("mekmiHeatExchangerRedstoneMode", redstoneMode.ordinal());
                // Marker written on every save, so readNbt can tell saves that already carry fluid
                // port data from those that do not.
                tag.putBoolean("mekmiFluidPortsV2", true);
                sideConfiguration.writeNbt(tag);
                writeBatchCrafterState(tag, registries);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Capacities are recomputed from the current ratio and energy upgrades before the
                // stored FE amount is loaded into the state.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmiHeatExchangerFe", "mekmiHeatExchangerFeRemainder", feEnergyState);
                fluidAutoEject = !tag.contains("mekmiHeatExchangerAutoEject")
                        || tag.getBoolean("mekmiHeatExchangerAutoEject");
                privateAccess = tag.getBoolean("mekmiHeatExchangerPrivateAccess");
                // A missing key reads as 0 through getInt, so byId receives id 0 for saves without
                // a stored mode.
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiHeatExchangerRedstoneMode"));
                sideConfiguration.readNbt(tag);
                // Older saves without fluid port data get the default fluid ports back
                if (!tag.contains("mekmiFluidPortsV2") && !sideConfiguration.hasFluidInput()) {
                    sideConfiguration.restoreDefaultFluidPorts();
                }
                // Restores the extra lanes after the rest, using the same upgrading flag the
                // inherited crafter receives.
                readBatchCrafterState(tag, registries, isUpgradingMachine);
            }
        });
        // Adds the security, redstone, energy, port, upgrade and compression panels to the machine
        // GUI.
        registerGuiComponent(new CompactSecurityGui(this), new CompactRedstoneGui(this), new CompactEnergyGui(this),
                new CompactPortConfigGui(this), new CompactMekUpgradeGui(this), new CompactCompressionGui(this));
    }

    private static MachineGuiParameters guiParameters(CompactHeatExchangerVariant variant) {
        // The GUI texture id is the variant's registry id in the mekmi namespace, and the player
        // inventory is shifted to x 49.
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactHeatExchangerVariant variant) {
        // The first two positions, at x 85, belong to the input tanks and the last two, at x 158,
        // to the output tanks, matching the input-then-output order of the fluid list.
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder()
                .addSlot(85, 35)
                .addSlot(85, 57)
                .addSlot(158, 35)
                .addSlot(158, 57);
        // No item inputs or outputs; each tank starts at the variant's slot capacity, which
        // applyCompressionEffects later replaces with the compressed value.
        return new MachineInventoryComponent(List.of(), List.of(),
                IntStream.range(0, FLUID_INPUTS)
                        .mapToObj(ignored -> ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong()))
                        .toList(),
                IntStream.range(0, FLUID_OUTPUTS)
                        .mapToObj(ignored -> ConfigurableFluidStack.standardOutputSlot(
                                variant.fluidSlotCapacityLong()))
                        .toList(),
                new SlotPositions.Builder().build(), fluidPositions.build());
    }

    public CompactHeatExchangerVariant variant() {
        return variant;
    }

    @Override
    public int probabilityBatchCount() {
        return variant.batchProcesses();
    }

    @Override
    public int probabilityBatchIndex(CrafterComponent crafter) {
        // Lane numbering: the inherited crafter is 0 and extra crafters are 1 to n in list order,
        // so with three batch processes the second extra crafter gets indexOf 1 and returns 2; an
        // unknown crafter gives -1.
        if (crafter == getCrafterComponent()) {
            return 0;
        }
        int extraIndex = additionalBatchCrafters.indexOf(crafter);
        return extraIndex < 0 ? -1 : extraIndex + 1;
    }

    @Override
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    @Override
    public void setMekUpgradeInput(ItemStack stack) {
        mekUpgrades.setInput(stack);
        setChanged();
        // The slot is always updated, but a sync is only sent from the server side.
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
    public void clickUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        if (installAll) {
            int installedNow = installUpgradesImmediately(player, carried);
            if (installedNow > 0) {
                upgradesChanged();
                player.containerMenu.broadcastChanges();
            }
            return;
        }
        ItemStack input = mekUpgrades.input();
        if (!carried.isEmpty()) {
            // Because && binds tighter than ||, this returns when the carried stack is not
            // accepted, or when the slot is occupied and its stack cannot be returned to the
            // player.
            if (!mekUpgrades.accepts(carried) || !input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            // A copy goes into the slot before the carried stack is cleared, so the slot does not
            // share the cursor's stack object.
            setMekUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
        } else if (!input.isEmpty() && returnStackToPlayerInventory(player, input)) {
            setMekUpgradeInput(ItemStack.EMPTY);
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Sources are tried in order: the carried stack, then the pending input slot, then the
     * player's inventory; the result is the number of upgrades installed, and a positive result
     * makes the caller run upgradesChanged.
     */
    private int installUpgradesImmediately(ServerPlayer player, ItemStack carried) {
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried))
                return 0;
            int added = mekUpgrades.installImmediately(carried);
            // installImmediately works on the passed stack, so the carried stack is written back
            // afterwards, or set to EMPTY once it is used up.
            player.containerMenu.setCarried(carried.isEmpty() ? ItemStack.EMPTY : carried);
            return added;
        }
        ItemStack pending = mekUpgrades.input();
        if (!pending.isEmpty()) {
            int added = mekUpgrades.installImmediately(pending);
            setMekUpgradeInput(pending.isEmpty() ? ItemStack.EMPTY : pending);
            return added;
        }
        // Only the first inventory stack that the upgrade inventory accepts is tried, and its
        // installed count is returned even when it is zero.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack candidate = player.getInventory().getItem(i);
            if (!mekUpgrades.accepts(candidate))
                continue;
            int added = mekUpgrades.installImmediately(candidate);
            if (added > 0)
                player.getInventory().setItem(i, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
            return added;
        }
        return 0;
    }

    @Override
    public void upgradesChanged() {
        // Energy upgrades change capacity, so capacities are recomputed before the change is saved
        // and synced.
        applyCompressionEffects();
        setChanged();
        sync(false);
    }

    @Override
    public CompactCompressionUpgradeInventory<CompactHeatExchangerVariant> compressionUpgrades() {
        return compressionUpgrades;
    }

    public void setCompressionRatio(MekCompressionRatio ratio) {
        // Choosing the current ratio again does nothing, which avoids a resize and a sync.
        if (compressionUpgrades.ratio() == ratio)
            return;
        compressionUpgrades.setRatio(ratio);
        applyCompressionEffects();
        setChanged();
        sync(false);
    }

    @Override
    public void setCompressionUpgradeInput(ItemStack stack) {
        compressionUpgrades.setInput(stack);
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            sync(false);
        }
    }

    @Override
    public void clickCompressionUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack input = compressionUpgrades.input();
        if (!carried.isEmpty()) {
            if (!compressionUpgrades.accepts(carried)
                    || !input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
            // Re-read after placing, so installAll below works on the stack that is now in the
            // slot.
            input = compressionUpgrades.input();
        } else if (input.isEmpty()) {
            input = takeCompressionModuleFromPlayerInventory(player);
            if (input.isEmpty()) {
                return;
            }
            setCompressionUpgradeInput(input);
        } else if (!installAll) {
            if (returnStackToPlayerInventory(player, input)) {
                setCompressionUpgradeInput(ItemStack.EMPTY);
                player.containerMenu.broadcastChanges();
            }
            return;
        }
        // With installAll, the whole stack in the slot is offered to kit progress at once, and any
        // accepted amount is followed by an attempt to move up a tier.
        if (installAll && !input.isEmpty()) {
            long accepted = compressionUpgrades.contribute(input, input.getCount());
            if (accepted > 0L) {
                upgradeCompactTierIfComplete();
            }
        }
        setChanged();
        sync(false);
        player.containerMenu.broadcastChanges();
    }

    /**
     * Moves the whole stack from the first inventory slot whose item the compression inventory
     * accepts, returning a copy and leaving that slot empty.
     */
    private ItemStack takeCompressionModuleFromPlayerInventory(ServerPlayer player) {
        for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
            ItemStack candidate = player.getInventory().getItem(index);
            if (!compressionUpgrades.accepts(candidate)) {
                continue;
            }
            player.getInventory().setItem(index, ItemStack.EMPTY);
            return candidate.copy();
        }
        return ItemStack.EMPTY;
    }

    /**
     * Scans the main inventory list in order and stops at the first slot that is empty or that can
     * absorb the whole stack; stacks are never split, so 3 items cannot merge into a slot holding
     * 62 of a 64-stack, and false leaves everything unchanged.
     */
    private static boolean returnStackToPlayerInventory(ServerPlayer player, ItemStack stack) {
        for (int index = 0; index < player.getInventory().items.size(); index++) {
            ItemStack existing = player.getInventory().getItem(index);
            if (existing.isEmpty()) {
                player.getInventory().setItem(index, stack.copy());
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() + stack.getCount() <= existing.getMaxStackSize()) {
                existing.grow(stack.getCount());
                player.getInventory().setItem(index, existing);
                return true;
            }
        }
        return false;
    }

    private void applyCompressionEffects() {
        // Energy capacity combines the compression profile with the installed energy upgrade
        // count, and the result is passed as both values that MekEnergyCapacity.apply takes.
        BigNumber energyCapacity = compressionProfile()
                .energyCapacityWithUpgrades(mekUpgrades.installed(Upgrade.ENERGY));
        MekEnergyCapacity.apply(feEnergyState, energyCapacity, energyCapacity);
        AbsoluteInteger fluidCapacity = compressionProfile().fluidSlotCapacity();
        // Every tank, input and output alike, gets the profile's fluid slot capacity.
        for (ConfigurableFluidStack tank : getInventory().getFluidStacks()) {
            CompactFluidSlotCapacity.setWithoutClipping(tank, fluidCapacity);
        }
    }

    private MekCompressionProfile compressionProfile() {
        // The profile is built from the current ratio, the variant's base FE and fluid capacities,
        // zero for the two other base values, and the external parallelism multiplier.
        return MekCompressionProfile.fromBase(compressionUpgrades.ratio(), variant.baseFeCapacity(),
                ParallelNumbers.valueOf(0L), variant.fluidSlotCapacity(),
                ParallelNumbers.valueOf(0L), externalParallelismMultiplier());
    }

    /**
     * Replaces this block with the completed target variant, on the server only and only when that
     * variant has a registered block; returns true only when the new block entity is of this class
     * and has loaded the carried-over state.
     */
    private boolean upgradeCompactTierIfComplete() {
        CompactHeatExchangerVariant target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide()) {
            return false;
        }
        DeferredHolder<Block, MachineBlock> targetBlock = MekmiHeatExchangerRegistry.BLOCKS_BY_VARIANT.get(target);
        if (targetBlock == null) {
            return false;
        }
        // The completed target is consumed and leftover installer items are dropped into the world
        // before the snapshot, so neither is carried into the new block.
        compressionUpgrades.takeCompletedTarget();
        ItemStack pendingInstallers = compressionUpgrades.takeInput();
        if (!pendingInstallers.isEmpty()) {
            Block.popResource(getLevel(), worldPosition, pendingInstallers);
        }
        // The snapshot is taken before setBlock, because replacing the block removes this entity
        // together with its state.
        CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
        // Kit progress is zeroed and the kit input key removed, so the new variant does not start
        // with kits already spent on this upgrade or with installers that were just dropped.
        persisted.putLong("mekmiCompressionFactoryKits", 0L);
        persisted.remove("mekmiCompressionFactoryKitInput");
        // The replacement state keeps the current facing, so relative port sides still point the
        // same way afterwards.
        BlockState replacementState = CompactOrientedMachineBlock.preserveFacing(getBlockState(),
                targetBlock.get().defaultBlockState());
        mekUpgrades.suppressNextDrop();
        getLevel().setBlock(worldPosition, replacementState, Block.UPDATE_ALL);
        // The new entity loads the snapshot and then recomputes capacities for its own variant,
        // because its base capacities differ from this one's.
        if (getLevel().getBlockEntity(worldPosition) instanceof CompactHeatExchangerBlockEntity upgraded) {
            upgraded.loadWithComponents(persisted, getLevel().registryAccess());
            upgraded.applyCompressionEffects();
            upgraded.setChanged();
            upgraded.sync(false);
            Mekmi.LOGGER.info("Upgraded compact heat exchanger at {} from {} to {} at compression x{}", worldPosition,
                    variant, target, upgraded.compressionUpgrades.ratio().value());
            return true;
        }
        Mekmi.LOGGER.error(
                "Compact heat-exchanger upgrade at {} replaced {} with {} but did not create the target block entity",
                worldPosition, variant, target);
        return false;
    }

    private List<CrafterComponent> createAdditionalBatchCrafters() {
        // One crafter per batch process beyond the first, e.g. four batch processes give three
        // extra crafters; one or fewer gives an empty list.
        int extra = variant.batchProcesses() - 1;
        if (extra <= 0)
            return List.of();
        List<CrafterComponent> crafters = new ArrayList<>(extra);
        for (int lane = 0; lane < extra; lane++) {
            // Each extra crafter gets its own BatchProcessInventory, but those views all point at
            // the same four tanks.
            crafters.add(new CrafterComponent(this, new BatchProcessInventory(), this));
        }
        return crafters;
    }

    /**
     * Lanes are stored under keys "0", "1" and so on inside one compound; nothing is written when
     * there are no extra lanes.
     */
    private void writeBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries) {
        if (additionalBatchCrafters.isEmpty())
            return;
        CompoundTag state = new CompoundTag();
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            CompoundTag laneState = new CompoundTag();
            additionalBatchCrafters.get(lane).writeNbt(laneState, registries);
            state.put(Integer.toString(lane), laneState);
        }
        tag.put("mekmiHeatExchangerBatchCrafters", state);
    }

    /**
     * Lanes missing from the saved compound keep their current state, and saved lanes beyond this
     * variant's lane count are ignored.
     */
    private void readBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        if (additionalBatchCrafters.isEmpty() || !tag.contains("mekmiHeatExchangerBatchCrafters"))
            return;
        CompoundTag state = tag.getCompound("mekmiHeatExchangerBatchCrafters");
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            String key = Integer.toString(lane);
            if (state.contains(key)) {
                additionalBatchCrafters.get(lane).readNbt(state.getCompound(key), registries, isUpgradingMachine);
            }
        }
    }

    /**
     * Inventory view for extra lanes with no items and the same tank slices as the main crafter,
     * so all lanes draw from and fill the same fluids.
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
            return getInventory().getFluidStacks().subList(0, FLUID_INPUTS);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidOutputs() {
            return getInventory().getFluidStacks().subList(FLUID_INPUTS, FLUID_INPUTS + FLUID_OUTPUTS);
        }

        /**
         * Folds all four tanks in list order into one value, starting from 1, so a change to any
         * tank's fluid or amount usually changes the result.
         */
        public int hash() {
            List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
            int hash = 1;
            for (int index = 0; index < FLUID_INPUTS + FLUID_OUTPUTS; index++) {
                ConfigurableFluidStack stack = fluids.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            return hash;
        }
    }

    @Override
    public void tick() {
        // Per-tick server bookkeeping comes first: the last-usage reading is reset and the
        // post-load flux refresh countdown advances.
        if (getLevel() != null && !getLevel().isClientSide()) {
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }
        // Each installed speed upgrade adds another crafting pass per tick
        int speedPasses = 1 + mekUpgrades.installed(Upgrade.SPEED);
        boolean active = false;
        for (int pass = 0; pass < speedPasses; pass++) {
            super.tick();
            // On the client the loop ends after the first inherited tick, so the client never runs
            // the extra passes or the server work below.
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
            // The machine counts as active if the main crafter or any extra lane worked during any
            // pass.
            active |= isActiveComponent.isActive;
            active |= CompactSharedCrafterScheduler.tick(additionalBatchCrafters);
        }
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        isActiveComponent.updateActive(active, this);
        updateWorkingLight(active);
        if (fluidAutoEject) {
            // Auto-eject runs before the external storage flush, so drains it makes through the
            // output handler are synced in this same tick.
            autoEjectFluids();
        }
        flushExternalStorageSync();
        if (mekUpgrades.tick()) {
            upgradesChanged();
        }
        if (compressionUpgrades.tick()) {
            boolean completed = upgradeCompactTierIfComplete();
            setChanged();
            // While compression progress ticks, a sync goes out on completion or at most every 10
            // game ticks.
            if (completed || getLevel().getGameTime() % 10L == 0L) {
                sync(false);
            }
        }
        flushEnergyStateSync();
        // A full sync also goes out every 5 game ticks regardless of changes.
        if (getLevel().getGameTime() % 5L == 0L) {
            sync(false);
        }
    }

    @Override
    public long consumeEu(long requestedEu, Simulation simulation) {
        // With a creative upgrade installed the full request is granted and no stored FE is
        // touched.
        if (mekUpgrades.installed("creative") > 0) {
            return requestedEu;
        }
        // Otherwise the request is scaled by the exact recipe energy multiplier, converted through
        // the config FE-per-EU rate and taken from the shared FE state; SIMULATE only checks
        // without extracting.
        return feEnergyState.extractCompressedEu(requestedEu, recipeEnergyMultiplierExact(requestedEu),
                miBoundaryConversion(),
                simulation == Simulation.SIMULATE);
    }

    @Override
    public long getMaxRecipeEu() {
        return MachineTier.MULTIBLOCK.getMaxEu();
    }

    public IFluidHandler fluidHandler(Direction side) {
        // A null side means access without a face and gets the combined input and output handler.
        if (side == null) {
            return fluidInputOutputHandler;
        }
        return switch (portMode(CompactPortType.FLUID, side)) {
            case INPUT -> fluidInputHandler;
            case OUTPUT -> fluidOutputHandler;
            case INPUT_OUTPUT -> fluidInputOutputHandler;
            // NONE faces get a handler from CompactSidedHandlers.disabledFluid rather than null.
            case NONE -> CompactSidedHandlers.disabledFluid();
        };
    }

    @Override
    public boolean isFluidOutputSide(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.FLUID, side);
        return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
    }

    public IEnergyStorage energyHandler(Direction side) {
        // Energy handlers are returned only for faces that allow energy input; other faces get
        // null.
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

    public boolean isEnabled() {
        // The redstone mode decides whether the current high or low signal permits operation.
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

    @Override
    public boolean isPrivate() {
        return privateAccess;
    }

    @Override
    public void togglePrivate(ServerPlayer player) {
        // Only the recorded placer can toggle; when no placer is recorded, nobody can.
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        sync(false);
    }

    @Override
    public void openMenu(ServerPlayer player) {
        // Private machines turn away everyone except the placer, but a machine with no recorded
        // placer opens for anyone.
        if (privateAccess && placedBy.placerId != null && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, playerInventory, ignored) -> new CompactVacuumFreezerMenu(id, playerInventory, this),
                getDisplayName()),
                buffer -> {
                    // The extra data carries the position and a full inventory snapshot for the
                    // client-side menu.
                    buffer.writeBlockPos(worldPosition);
                    CompoundTag inventoryTag = new CompoundTag();
                    getInventory().writeNbt(inventoryTag, buffer.registryAccess());
                    buffer.writeNbt(inventoryTag);
                });
        if (getLevel() instanceof ServerLevel serverLevel) {
            // A full-state broadcast follows so the newly opened menu gets current values
            // immediately.
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    @Override
    public float menuProgress() {
        return getCrafterComponent().getProgress();
    }

    @Override
    public AbsoluteInteger menuBatchProcessesExact() {
        // Parallel processes of the ratio times the variant's batch count, then scaled by external
        // parallelism; e.g. a ratio with 4 parallel processes and 2 batches gives 8 before
        // external scaling.
        return applyExternalParallelism(ParallelNumbers.multiply(compressionUpgrades.ratio().parallelProcesses(),
                variant.batchProcesses()));
    }

    @Override
    public String menuBatchLabelKey() {
        return "gui.mekmi.compact_heat_exchanger.batch";
    }

    @Override
    public Component menuCompressionTargetName(long targetOrdinal) {
        CompactHeatExchangerVariant[] variants = CompactHeatExchangerVariant.values();
        // The ordinal indexes the variant enum; out-of-range values give an empty name instead of
        // an exception.
        if (targetOrdinal >= 0L && targetOrdinal < variants.length) {
            return Component.translatable("block.mekmi." + variants[(int) targetOrdinal].registryId());
        }
        return Component.empty();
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
        sync(false);
    }

    @Override
    public void clearFluidInput() {
        boolean changed = false;
        // Only the two input tanks are emptied; outputs are kept, and sync happens only if at
        // least one tank held something.
        for (ConfigurableFluidStack input : getInventory().getFluidStacks().subList(0, FLUID_INPUTS)) {
            if (!input.isResourceBlank()) {
                input.empty();
                changed = true;
            }
        }
        if (changed) {
            setChanged();
            sync(false);
        }
    }

    @Override
    public void cyclePort(CompactPortType type, RelativeSide side) {
        sideConfiguration.cycle(type, side);
        setChanged();
        // Cached capabilities are invalidated so neighbours query the new per-side handlers.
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

    @Override
    public ItemStack adjacentBlockStack(RelativeSide side) {
        if (getLevel() == null) {
            return ItemStack.EMPTY;
        }
        // The relative side is resolved against the machine's facing to find the neighbouring
        // block; air gives an empty stack.
        Direction globalSide = side.getDirection(orientation.facingDirection);
        BlockState state = getLevel().getBlockState(worldPosition.relative(globalSide));
        return state.isAir() ? ItemStack.EMPTY : state.getBlock().asItem().getDefaultInstance();
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Capacities are recomputed on load on both sides; only the server also invalidates
        // capabilities and starts the 100-tick flux refresh window.
        applyCompressionEffects();
        if (getLevel() != null && !getLevel().isClientSide()) {
            invalidatePortCapabilities();
            fluxConnectionRefreshTicks = 100;
        }
    }

    private CompactPortMode portMode(CompactPortType type, Direction side) {
        // A null side is treated as INPUT, before any relative-side lookup that would need a
        // direction.
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type, RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    private boolean allowsEnergyInput(Direction side) {
        // When no face is configured for energy input at all, every face accepts energy.
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    private void autoEjectFluids() {
        // Skipped when the output tanks hold nothing, which avoids neighbour capability lookups on
        // idle ticks.
        if (getLevel() == null || !CompactSidedHandlers.hasFluid(fluidOutputHandler)) {
            return;
        }
        for (Direction side : Direction.values()) {
            CompactPortMode mode = portMode(CompactPortType.FLUID, side);
            if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
                continue;
            }
            // The neighbour's handler is looked up from the face that touches this machine, hence
            // the opposite direction.
            IFluidHandler target = getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (target == null) {
                continue;
            }
            // Repeats the transfer until the outputs are empty or the target stops taking fluid;
            // e.g. with 5000 mB available and a target that takes 3000, the first round moves 3000
            // and the next offers the remaining 2000.
            while (true) {
                // Integer.MAX_VALUE asks for as much as the outputs can give in one drain.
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
                // Exactly the inserted amount is drained, so no fluid is created or lost between
                // the two handlers.
                if (!fluidOutputHandler.drain(inserted, IFluidHandler.FluidAction.EXECUTE).isEmpty()) {
                    setChanged();
                    sync(false);
                }
                // A partial insert means the target is full for now, so this face stops.
                if (inserted < accepted) {
                    break;
                }
            }
        }
    }

    private void updateWorkingLight(boolean active) {
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (!(state.getBlock() instanceof CompactHeatExchangerMachineBlock)) {
            return;
        }
        // The block state is written only when ACTIVE actually differs, avoiding a block update
        // every tick.
        if (state.getValue(CompactHeatExchangerMachineBlock.ACTIVE) != active) {
            getLevel().setBlock(worldPosition,
                    state.setValue(CompactHeatExchangerMachineBlock.ACTIVE, active),
                    Block.UPDATE_ALL);
        }
    }

    private void onFeEnergyStateChanged() {
        setChanged();
        if (getLevel() != null && !getLevel().isClientSide()) {
            // Only flags the sync; the actual send and the menu broadcast happen once per tick in
            // flushEnergyStateSync.
            energySyncPending = true;
        }
    }

    private void flushEnergyStateSync() {
        if (!energySyncPending || getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        // The flag is cleared before syncing so a new change during the broadcast schedules
        // another flush.
        energySyncPending = false;
        sync(false);
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    private void flushExternalStorageSync() {
        if (!externalStorageSyncPending || getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        externalStorageSyncPending = false;
        sync(false);
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    private void refreshFluxConnectionAfterLoad() {
        // Once the countdown reaches zero this does nothing more until the next load.
        if (fluxConnectionRefreshTicks <= 0) {
            return;
        }
        if (fluxConnectionRefreshTicks % 20 == 0) {
            // Neighbours are notified and adjacent flux points are refreshed so they pick up this
            // machine's energy capability.
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
            FluxNetworksEnergyIntegration.refreshAdjacentFluxPoints(this);
        }
        fluxConnectionRefreshTicks--;
    }

    private void invalidatePortCapabilities() {
        if (getLevel() == null) {
            return;
        }
        // Invalidation runs on either side, but neighbour notification only on the server.
        getLevel().invalidateCapabilities(worldPosition);
        if (!getLevel().isClientSide()) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    private void onExternalFluidStorageChanged() {
        setChanged();
        // The flag is set only on a server level, so fluid changes on the client never schedule a
        // sync.
        if (getLevel() instanceof ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    private static FeEuConversion miBoundaryConversion() {
        // Built from the live server config on each call, so a changed FE-per-EU value applies to
        // later conversions.
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }
}
