/*
 * Runs a Modern Industrialization vacuum-freezer crafting machine with Mekanism-style upgrades,
 * compression tiers, an FE energy store, configurable side ports, redstone control and private
 * access. The constructor builds a two-item, three-tank inventory, wraps slices of it in sided
 * item, fluid and energy handlers, and registers a server-only component that saves the extra
 * state. Each server tick runs the base crafter once plus once per speed upgrade, with extra batch
 * crafters working on the same inventory. Each tick then freezes nearby water, ejects output
 * fluid, advances upgrade installation and flushes deferred syncs. One FE state backs every energy
 * handler and consumeEu, and applyCompressionEffects must run after any ratio, energy-upgrade or
 * load change so that capacities match. When compression kits complete a target tier, the block is
 * replaced and the saved NBT is loaded into the new entity.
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
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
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
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionUpgradeInventory;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactVacuumFreezerGuiLayout;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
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
 * Implements the fluid, upgrade, redstone, compression and menu interfaces, so the shared compact
 * GUI components registered in the constructor can drive this machine through those hooks.
 */
public final class CompactVacuumFreezerBlockEntity extends ElectricCraftingMachineBlockEntity
        implements CompactFluidMachine, CompactMekUpgradeMachine, CompactRedstoneMachine, CompactCompressionMachine,
        CompactMekanismMenuMachine {
    public static final long BASE_FE_CAPACITY = 64_000L;
    public static final long BASE_FLUID_CAPACITY = 16_000L;
    /**
     * Fluid stacks are ordered inputs first, then outputs: indices 0 and 1 are inputs and index 2
     * is the single output tank. Every subList and index in this class depends on that order.
     */
    public static final int FLUID_INPUTS = 2;
    public static final int OUTPUT_TANKS = 1;
    /**
     * Floor used by getMaxRecipeEu, so recipes of up to 256 EU/t are accepted even if the
     * multiblock tier limit is lower.
     */
    private static final long MAX_MI_VACUUM_FREEZER_RECIPE_EU = 256L;
    /**
     * Half-width of the cube scanned by freezeNearbyWater. A radius of 4 gives a 9x9x9 region of
     * 729 positions, one of which is the machine itself.
     */
    private static final int WATER_FREEZE_RADIUS = 4;
    /**
     * Freezing runs only on game ticks divisible by this value while the machine is active, so at
     * 20 ticks per second it happens at most twice a second.
     */
    private static final int WATER_FREEZE_INTERVAL = 10;
    private final CompactVacuumFreezerVariant variant;
    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    private final CompactCompressionUpgradeInventory<CompactVacuumFreezerVariant> compressionUpgrades;
    /**
     * Extra crafters beyond MI's built-in one, batchProcesses minus one of them. All of them read
     * the same item slots and tanks, and each one's list position plus one is its probability
     * batch index.
     */
    private final List<CrafterComponent> additionalBatchCrafters;
    /**
     * The single FE store behind every energy handler below and behind consumeEu. Changes to it
     * call onFeEnergyStateChanged.
     */
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * Held as Object and handed out unchanged by the flux accessors below, so the flux integration
     * types appear only through FluxNetworksEnergyIntegration.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    /**
     * Built once in the constructor over fixed inventory slices. itemHandler and fluidHandler
     * choose one of these per side according to the port configuration.
     */
    private final net.neoforged.neoforge.items.IItemHandler itemInputHandler;
    private final net.neoforged.neoforge.items.IItemHandler itemOutputHandler;
    private final net.neoforged.neoforge.items.IItemHandler itemInputOutputHandler;
    private final net.neoforged.neoforge.fluids.capability.IFluidHandler fluidInputHandler;
    private final net.neoforged.neoforge.fluids.capability.IFluidHandler fluidOutputHandler;
    private final net.neoforged.neoforge.fluids.capability.IFluidHandler fluidInputOutputHandler;
    private final IEnergyStorage energyInputHandler;
    /**
     * Defaults to on, and readNbt keeps it on when the tag lacks the key.
     */
    private boolean fluidAutoEject = true;
    private boolean privateAccess;
    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    /**
     * Set by the change callbacks and cleared by the flush methods in tick, so any number of
     * changes within one tick cause one sync and one full menu broadcast.
     */
    private boolean energySyncPending;
    private boolean externalStorageSyncPending;
    /**
     * Counts down from 100 after onLoad. refreshFluxConnectionAfterLoad acts only on counts
     * divisible by 20.
     */
    private int fluxConnectionRefreshTicks;

    /**
     * The energy bar capacity handed to MI is the variant's base FE converted to EU with the
     * conversion built from MI's forgeEnergyPerEu config. The FE state itself starts at base
     * capacity until applyCompressionEffects resizes it.
     */
    public CompactVacuumFreezerBlockEntity(BEP bep, CompactVacuumFreezerVariant variant) {
        super(bep, MIMachineRecipeTypes.VACUUM_FREEZER, inventory(variant), guiParameters(variant),
                new EnergyBar.Params(15, 16), new ProgressBar.Params(76, 45, "arrow"),
                new RecipeEfficiencyBar.Params(57, 18),
                MachineTier.MULTIBLOCK,
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = variant;
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        this.additionalBatchCrafters = createAdditionalBatchCrafters();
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
        // Item slot 0 is the only input and slot 1 the only output. The two longItemStorage
        // wrappers get opposite boolean pairs, and both report changes through
        // onExternalItemStorageChanged.
        List<ConfigurableItemStack> items = getInventory().getItemStacks();
        this.itemInputHandler = CompactSidedHandlers.itemInput(CompactSidedHandlers.longItemStorage(items.subList(0, 1),
                true, false, this::onExternalItemStorageChanged));
        this.itemOutputHandler = CompactSidedHandlers.itemOutput(CompactSidedHandlers.longItemStorage(items.subList(1, 2),
                false, true, this::onExternalItemStorageChanged));
        this.itemInputOutputHandler = CompactSidedHandlers.itemInputOutput(itemInputHandler, itemOutputHandler);
        List<ConfigurableFluidStack> fluids = getInventory().getFluidStacks();
        // Tanks 0 and 1 back the input handler and tank 2 backs the output handler. Both report
        // external changes so tick can batch the resulting sync.
        this.fluidInputHandler = CompactSidedHandlers.fluidInput(fluids.subList(0, FLUID_INPUTS), this::onExternalFluidStorageChanged);
        this.fluidOutputHandler = CompactSidedHandlers.fluidOutput(fluids.subList(FLUID_INPUTS, FLUID_INPUTS + OUTPUT_TANKS), this::onExternalFluidStorageChanged);
        this.fluidInputOutputHandler = CompactSidedHandlers.fluidInputOutput(fluidInputHandler, fluidOutputHandler);
        this.energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);
        registerComponents(mekUpgrades, compressionUpgrades);
        // Persists this class's own state: FE energy, auto-eject, private access, redstone mode,
        // port layout and extra crafter lanes, under the keys written here.
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
                MekFeEnergyNbt.write(tag, "mekmiVacuumFreezerFe", "mekmiVacuumFreezerFeRemainder", feEnergyState);
                tag.putBoolean("mekmiVacuumFreezerAutoEject", fluidAutoEject);
                tag.putBoolean("mekmiVacuumFreezerPrivateAccess", privateAccess);
                tag.putInt("mekmiVacuumFreezerRedstoneMode", redstoneMode.ordinal());
                // Written on every save, so readNbt can tell saves with the current fluid port
                // layout apart from older ones.
                tag.putBoolean("mekmiFluidPortsV2", true);
                sideConfiguration.writeNbt(tag);
                writeBatchCrafterState(tag, registries);
            }

            @Override
            public void readNbt(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Capacities are recomputed before FE energy is read, so the FE state already has
                // the current compression capacity when the saved amount is loaded into it.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmiVacuumFreezerFe", "mekmiVacuumFreezerFeRemainder", feEnergyState);
                // A missing key keeps auto-eject on, matching the field default.
                fluidAutoEject = !tag.contains("mekmiVacuumFreezerAutoEject")
                        || tag.getBoolean("mekmiVacuumFreezerAutoEject");
                privateAccess = tag.getBoolean("mekmiVacuumFreezerPrivateAccess");
                // Stored as an ordinal and mapped back by byId, so reordering CompactRedstoneMode
                // constants would change the mode of saved machines.
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiVacuumFreezerRedstoneMode"));
                sideConfiguration.readNbt(tag);
                // Older saves without the fluid port marker get the default fluid ports back
                if (!tag.contains("mekmiFluidPortsV2") && !sideConfiguration.hasFluidInput()) {
                    sideConfiguration.restoreDefaultFluidPorts();
                }
                readBatchCrafterState(tag, registries, isUpgradingMachine);
            }
        });
        registerGuiComponent(
                new CompactSecurityGui(this),
                new CompactRedstoneGui(this),
                new CompactEnergyGui(this),
                new CompactPortConfigGui(this),
                new CompactMekUpgradeGui(this),
                new CompactCompressionGui(this));
    }

    @Override
    public boolean needsOptionalFluidRecipeCandidates() {
        return true;
    }

    /**
     * The menu id is mekmi:<registryId> for each variant, and the player inventory is drawn at
     * x=49.
     */
    private static MachineGuiParameters guiParameters(CompactVacuumFreezerVariant variant) {
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = 49;
        return builder.build();
    }

    /**
     * Builds the fixed layout that every index in this class relies on: item slot 0 input, item
     * slot 1 output, fluid slots 0 and 1 inputs, fluid slot 2 output. Each is sized from the
     * variant's uncompressed capacity, and applyCompressionEffects overwrites these sizes later.
     */
    private static MachineInventoryComponent inventory(CompactVacuumFreezerVariant variant) {
        SlotPositions.Builder itemPositions = new SlotPositions.Builder()
                .addSlot(CompactVacuumFreezerGuiLayout.ITEM_INPUT_X, CompactVacuumFreezerGuiLayout.ITEM_Y)
                .addSlot(CompactVacuumFreezerGuiLayout.ITEM_OUTPUT_X, CompactVacuumFreezerGuiLayout.ITEM_Y);
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder()
                .addSlot(CompactVacuumFreezerGuiLayout.FLUID_INPUT_X, CompactVacuumFreezerGuiLayout.FLUID_Y)
                .addSlot(CompactVacuumFreezerGuiLayout.FLUID_SECOND_INPUT_X, CompactVacuumFreezerGuiLayout.FLUID_Y)
                .addSlot(CompactVacuumFreezerGuiLayout.FLUID_OUTPUT_X, CompactVacuumFreezerGuiLayout.FLUID_Y);
        ConfigurableItemStack itemInput = ConfigurableItemStack.standardInputSlot();
        ConfigurableItemStack itemOutput = ConfigurableItemStack.standardOutputSlot();
        CompactFactorySlotCapacity.set(itemInput, variant.itemSlotCapacityLong());
        CompactFactorySlotCapacity.set(itemOutput, variant.itemSlotCapacityLong());
        return new MachineInventoryComponent(List.of(itemInput), List.of(itemOutput),
                IntStream.range(0, FLUID_INPUTS)
                        .mapToObj(ignored -> ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong()))
                        .toList(),
                List.of(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong())),
                itemPositions.build(), fluidPositions.build());
    }

    @Override
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    /**
     * Syncs only on the server. On a client the change stays local.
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
    public CompactCompressionUpgradeInventory<CompactVacuumFreezerVariant> compressionUpgrades() {
        return compressionUpgrades;
    }

    /**
     * Returns early when the ratio is unchanged, so nothing is saved or synced. Otherwise
     * capacities are recomputed for the new ratio before the sync.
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
     * Handles a click on the compression kit slot. A carried stack is swapped in, after any
     * current input goes back to the player. An empty hand on an empty slot pulls the first
     * accepted stack from the player's inventory. An empty hand on a filled slot without
     * installAll returns the stack to the player. With installAll, the whole input is then offered
     * to contribute, and a completed target may replace the block.
     */
    @Override
    public void clickCompressionUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack input = compressionUpgrades.input();
        if (!carried.isEmpty()) {
            if (!compressionUpgrades.accepts(carried)) {
                return;
            }
            // If the old input cannot be returned, nothing changes and the player keeps holding
            // the carried stack.
            if (!input.isEmpty() && !returnStackToPlayerInventory(player, input)) {
                return;
            }
            // Stored as a copy before the carried stack is cleared, so the slot does not hold the
            // instance the menu had as carried.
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
            // Offers the full input count. Only a positive result is logged and can trigger a tier
            // change.
            long consumed = compressionUpgrades.contribute(input, input.getCount());
            if (consumed > 0L) {
                Mekmi.LOGGER.info(
                        "Contributed {} compression factory upgrade kit(s) at {}: {}/{}",
                        consumed,
                        worldPosition,
                        compressionUpgrades.kitsConsumed(),
                        compressionUpgrades.kitsRequired());
                upgradeCompactTierIfComplete();
            }
        }
        setChanged();
        sync(false);
        player.containerMenu.broadcastChanges();
    }

    /**
     * With installAll the input slot is bypassed and upgrades are installed directly from one
     * source. Otherwise the carried stack is swapped into the input slot, or an empty hand takes
     * the input back to the player inventory.
     */
    @Override
    public void clickUpgradeInput(ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        if (installAll) {
            int installedNow = installUpgradesImmediately(player, carried);
            if (installedNow > 0) {
                player.containerMenu.broadcastChanges();
                upgradesChanged();
                Mekmi.LOGGER.info("Shift-installed {} compact vacuum freezer upgrade(s) at {}", installedNow, worldPosition);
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
     * Uses exactly one source per call, in this order: the carried stack, else the pending input,
     * else the first accepted stack in the player inventory. The loop returns after that first
     * accepted slot even if nothing was installed. installImmediately receives the live stack, and
     * each branch writes that same stack back, or EMPTY once it is empty.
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
     * Takes the whole first accepted stack, count included, and clears its slot. Returns EMPTY
     * when no slot matches.
     */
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
     * Scans only the main items list in index order. The first empty slot, or the first same-item
     * stack with room for the full count, wins, and partial merges are not tried. For example,
     * returning 40 items onto a stack of 30 with a maximum of 64 skips that slot because 70 > 64.
     * The source stack is not shrunk, so callers clear their own slot on success.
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
     * Any upgrade change can alter FE capacity through energy upgrades, so capacities are
     * recomputed before saving and syncing.
     */
    @Override
    public void upgradesChanged() {
        applyCompressionEffects();
        setChanged();
        sync(false);
    }

    public CompactVacuumFreezerVariant variant() {
        return variant;
    }

    /**
     * Only menu item slot 0 takes player input. Slot 1 is output.
     */
    @Override
    public boolean menuItemSlotAcceptsInput(int index) {
        return index == 0;
    }

    @Override
    public int probabilityBatchCount() {
        return variant.batchProcesses();
    }

    /**
     * The built-in crafter is lane 0 and extra crafters are lanes 1..n by list position. A crafter
     * not owned here gets -1. For example, with 4 batch processes the third extra crafter is lane
     * 3.
     */
    @Override
    public int probabilityBatchIndex(CrafterComponent crafter) {
        if (crafter == getCrafterComponent()) {
            return 0;
        }
        int extraIndex = additionalBatchCrafters.indexOf(crafter);
        return extraIndex < 0 ? -1 : extraIndex + 1;
    }

    @Override
    public float menuProgress() {
        return getCrafterComponent().getProgress();
    }

    /**
     * Compression parallel processes times variant batch lanes, then scaled by external
     * parallelism. For example, 8 parallel processes with 4 lanes gives 32 before that scaling.
     */
    @Override
    public AbsoluteInteger menuBatchProcessesExact() {
        return applyExternalParallelism(
                ParallelNumbers.multiply(compressionUpgrades.ratio().parallelProcesses(), variant.batchProcesses()));
    }

    @Override
    public String menuBatchLabelKey() {
        return "gui.mekmi.compact_vacuum_freezer.batch";
    }

    /**
     * Checks the long ordinal's bounds before the int cast, so out-of-range values give an empty
     * name instead of an exception.
     */
    @Override
    public Component menuCompressionTargetName(long targetOrdinal) {
        CompactVacuumFreezerVariant[] variants = CompactVacuumFreezerVariant.values();
        if (targetOrdinal < 0L || targetOrdinal >= variants.length) {
            return Component.empty();
        }
        return Component.translatable("block.mekmi." + variants[(int) targetOrdinal].registryId());
    }

    /**
     * Recomputes every capacity from the current compression profile. FE capacity includes
     * installed energy upgrades, every item slot gets the same item capacity, and every tank gets
     * the same fluid capacity. It must run after ratio, upgrade or NBT changes, or the stored
     * sizes fall back out of step.
     */
    private void applyCompressionEffects() {
        int energyUpgrades = mekUpgrades.installed(Upgrade.ENERGY);
        BigNumber energyCapacity = compressionProfile().energyCapacityWithUpgrades(energyUpgrades);
        MekEnergyCapacity.apply(feEnergyState, energyCapacity, energyCapacity);
        AbsoluteInteger itemCapacity = compressionProfile().itemSlotCapacity();
        for (ConfigurableItemStack stack : getInventory().getItemStacks()) {
            CompactFactorySlotCapacity.set(stack, itemCapacity);
        }
        AbsoluteInteger fluidCapacity = compressionProfile().fluidSlotCapacity();
        for (ConfigurableFluidStack tank : getInventory().getFluidStacks()) {
            CompactFluidSlotCapacity.setWithoutClipping(tank, fluidCapacity);
        }
    }

    /**
     * Rebuilt on each call from the current ratio, the variant's base values and the external
     * parallelism multiplier, so it never holds stale values.
     */
    private MekCompressionProfile compressionProfile() {
        return MekCompressionProfile.fromBase(compressionUpgrades.ratio(), variant.baseFeCapacity(),
                variant.itemSlotCapacity(), variant.fluidSlotCapacity(),
                ParallelNumbers.valueOf(0L), externalParallelismMultiplier());
    }

    /**
     * Server-only tier swap. It drops leftover kits in the world, saves the full NBT with the kit
     * counter and kit input cleared, replaces the block with the target variant keeping its
     * facing, and loads the saved NBT into the new entity. It returns false with no side effects
     * when there is no completed target, on a client, or when the target has no registered block.
     */
    private boolean upgradeCompactTierIfComplete() {
        CompactVacuumFreezerVariant target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide()) {
            return false;
        }
        DeferredHolder<Block, MachineBlock> targetBlock = MekmiVacuumFreezerRegistry.BLOCKS_BY_VARIANT.get(target);
        if (targetBlock == null) {
            return false;
        }

        compressionUpgrades.takeCompletedTarget();
        ItemStack pendingInstallers = compressionUpgrades.takeInput();
        if (!pendingInstallers.isEmpty()) {
            Block.popResource(getLevel(), worldPosition, pendingInstallers);
        }
        // Saved after the kit input was taken. The two kit keys are then reset so the new tier
        // starts counting from zero and does not reload the old input.
        CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
        persisted.putLong("mekmiCompressionFactoryKits", 0L);
        persisted.remove("mekmiCompressionFactoryKitInput");
        BlockState replacementState = CompactOrientedMachineBlock.preserveFacing(getBlockState(),
                targetBlock.get().defaultBlockState());
        // Upgrades travel to the new entity inside the saved NBT. This flag is set on the old
        // inventory just before setBlock removes it.
        mekUpgrades.suppressNextDrop();
        getLevel().setBlock(worldPosition, replacementState, Block.UPDATE_ALL);
        // setBlock creates the replacement entity with base capacities, so compression effects are
        // applied again after the saved tag is loaded.
        if (getLevel().getBlockEntity(worldPosition) instanceof CompactVacuumFreezerBlockEntity upgraded) {
            upgraded.loadWithComponents(persisted, getLevel().registryAccess());
            upgraded.applyCompressionEffects();
            upgraded.setChanged();
            upgraded.sync(false);
            Mekmi.LOGGER.info("Upgraded compact vacuum freezer at {} from {} to {} at compression x{}",
                    worldPosition, variant, target, upgraded.compressionUpgrades.ratio().value());
            return true;
        }
        Mekmi.LOGGER.error("Compact vacuum freezer upgrade at {} replaced {} with {} but did not create the target block entity",
                worldPosition, variant, target);
        return false;
    }

    /**
     * Creates batchProcesses minus one lanes, and a variant with one or fewer processes gets an
     * immutable empty list. Each lane gets its own BatchProcessInventory view and passes this
     * entity twice to CrafterComponent.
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
     * Lanes are saved under their index as string keys "0", "1" and so on inside one compound.
     * Nothing is written when there are no extra lanes.
     */
    private void writeBatchCrafterState(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries) {
        if (additionalBatchCrafters.isEmpty()) {
            return;
        }
        CompoundTag state = new CompoundTag();
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            CompoundTag laneState = new CompoundTag();
            additionalBatchCrafters.get(lane).writeNbt(laneState, registries);
            state.put(Integer.toString(lane), laneState);
        }
        tag.put("mekmiVacuumFreezerBatchCrafters", state);
    }

    /**
     * A missing lane key leaves that lane as it is, and keys beyond the current lane count are
     * ignored. A save from a variant with more lanes therefore restores only the first lanes.
     */
    private void readBatchCrafterState(CompoundTag tag, net.minecraft.core.HolderLookup.Provider registries,
                                       boolean isUpgradingMachine) {
        if (additionalBatchCrafters.isEmpty() || !tag.contains("mekmiVacuumFreezerBatchCrafters")) {
            return;
        }
        CompoundTag state = tag.getCompound("mekmiVacuumFreezerBatchCrafters");
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            String key = Integer.toString(lane);
            if (state.contains(key)) {
                additionalBatchCrafters.get(lane).readNbt(state.getCompound(key), registries, isUpgradingMachine);
            }
        }
    }

    /**
     * A live view over the shared inventory. Every lane reads and writes the same slots as the
     * main crafter, so all lanes draw on the same inputs and output space.
     */
    private final class BatchProcessInventory implements CrafterComponent.Inventory {
        @Override
        public java.util.List<ConfigurableItemStack> getItemInputs() {
            return java.util.List.of(CompactVacuumFreezerBlockEntity.this.getInventory().getItemStacks().get(0));
        }

        @Override
        public java.util.List<ConfigurableItemStack> getItemOutputs() {
            return java.util.List.of(CompactVacuumFreezerBlockEntity.this.getInventory().getItemStacks().get(1));
        }

        @Override
        public java.util.List<ConfigurableFluidStack> getFluidInputs() {
            return CompactVacuumFreezerBlockEntity.this.getInventory().getFluidStacks().subList(0, FLUID_INPUTS);
        }

        @Override
        public java.util.List<ConfigurableFluidStack> getFluidOutputs() {
            return CompactVacuumFreezerBlockEntity.this.getInventory().getFluidStacks().subList(FLUID_INPUTS, FLUID_INPUTS + OUTPUT_TANKS);
        }

        /**
         * Combines the variant and stack of both item slots and all three tanks, in a fixed order
         * and starting from 1, into one int.
         */
        public int hash() {
            java.util.List<ConfigurableItemStack> items = CompactVacuumFreezerBlockEntity.this.getInventory().getItemStacks();
            java.util.List<ConfigurableFluidStack> fluids = CompactVacuumFreezerBlockEntity.this.getInventory().getFluidStacks();
            int hash = 1;
            for (int index = 0; index < 2; index++) {
                ConfigurableItemStack stack = items.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            for (int index = 0; index < FLUID_INPUTS + OUTPUT_TANKS; index++) {
                ConfigurableFluidStack stack = fluids.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            return hash;
        }
    }

    /**
     * On the server, the FE usage counter is reset and the flux refresh runs before any crafting.
     * The base tick then runs 1 + speed upgrades times, so 3 speed upgrades give 4 passes, and
     * each pass also ticks the extra lanes through the shared scheduler. The machine counts as
     * active if any pass of any crafter was active.
     */
    @Override
    public void tick() {
        if (getLevel() != null && !getLevel().isClientSide()) {
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }
        int speedPasses = 1 + mekUpgrades.installed(Upgrade.SPEED);
        boolean active = false;
        for (int pass = 0; pass < speedPasses; pass++) {
            super.tick();
            // On a client only one base tick runs, and none of the server work below happens.
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
            active |= isActiveComponent.isActive;
            active |= CompactSharedCrafterScheduler.tick(additionalBatchCrafters);
        }
        if (getLevel() != null && !getLevel().isClientSide()) {
            isActiveComponent.updateActive(active, this);
            updateWorkingLight(active);
            // Uses the accumulated active flag, so freezing happens on every 10th game tick in
            // which any pass did work.
            if (active && getLevel().getGameTime() % WATER_FREEZE_INTERVAL == 0L) {
                freezeNearbyWater();
            }
            if (fluidAutoEject) {
                autoEjectFluids();
            }
            flushExternalStorageSync();
            if (mekUpgrades.tick()) {
                upgradesChanged();
                Mekmi.LOGGER.info("Installed compact vacuum freezer upgrade at {}: speed={}, energy={}",
                        worldPosition, mekUpgrades.installed(Upgrade.SPEED), mekUpgrades.installed(Upgrade.ENERGY));
            }
            if (compressionUpgrades.tick()) {
                boolean completed = upgradeCompactTierIfComplete();
                setChanged();
                // Compression progress syncs every 10 game ticks, or at once when a tier change
                // has just completed.
                if (completed || getLevel().getGameTime() % 10L == 0L) {
                    sync(false);
                }
            }
            // Energy changes from all the passes above are flushed once, here, near the end of the
            // tick.
            flushEnergyStateSync();
            // Regardless of the pending flags, a sync happens every 5 game ticks.
            if (getLevel().getGameTime() % 5L == 0L) {
                sync(false);
            }
        }
    }

    /**
     * Scans every position in the cube around the machine, skips the machine's own position, and
     * replaces any water block state with ice. Each replacement uses UPDATE_ALL, so neighbours and
     * clients are notified once per block.
     */
    private void freezeNearbyWater() {
        if (!(getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        BlockPos min = worldPosition.offset(-WATER_FREEZE_RADIUS, -WATER_FREEZE_RADIUS, -WATER_FREEZE_RADIUS);
        BlockPos max = worldPosition.offset(WATER_FREEZE_RADIUS, WATER_FREEZE_RADIUS, WATER_FREEZE_RADIUS);
        for (BlockPos pos : BlockPos.betweenClosed(min, max)) {
            if (pos.equals(worldPosition) || !serverLevel.getBlockState(pos).is(Blocks.WATER)) {
                continue;
            }
            serverLevel.setBlock(pos, Blocks.ICE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    /**
     * An installed "creative" upgrade grants every request without touching stored FE. Otherwise
     * the FE state charges the request with a per-request multiplier and the MI FE/EU conversion.
     * SIMULATE becomes the simulate flag, so MI can check whether a cost is affordable without
     * draining energy.
     */
    @Override
    public long consumeEu(long requestedEu, Simulation simulation) {
        if (mekUpgrades.installed("creative") > 0) {
            return requestedEu;
        }
        return feEnergyState.extractCompressedEu(requestedEu, recipeEnergyMultiplierExact(requestedEu),
                miBoundaryConversion(), simulation == Simulation.SIMULATE);
    }

    @Override
    public long getMaxRecipeEu() {
        return Math.max(MachineTier.MULTIBLOCK.getMaxEu(), MAX_MI_VACUUM_FREEZER_RECIPE_EU);
    }

    /**
     * A null side counts as INPUT. While no side is configured as item input, a NONE side still
     * exposes the input handler, so an unconfigured machine accepts items everywhere. Once an
     * input side exists, NONE sides return null.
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
     * A null side gets the combined handler. Unlike the item and energy accessors, a NONE side
     * gets a disabled handler object rather than null.
     */
    public net.neoforged.neoforge.fluids.capability.IFluidHandler fluidHandler(Direction side) {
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
     * A null side maps to INPUT, so it never counts as an output side.
     */
    @Override
    public boolean isFluidOutputSide(Direction side) {
        CompactPortMode mode = portMode(CompactPortType.FLUID, side);
        return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
    }

    /**
     * All energy accessors share one rule: a side exposes its handler if its energy port accepts
     * input, or if no energy input port is configured at all. Otherwise they return null.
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
     * Combines the current redstone mode with this block's high-signal state.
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

    @Override
    public boolean isPrivate() {
        return privateAccess;
    }

    /**
     * Only the recorded placer can toggle privacy. When no placer is recorded, nobody can.
     */
    @Override
    public void togglePrivate(ServerPlayer player) {
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        sync(false);
    }

    /**
     * A private machine refuses other players only when a placer is recorded, so with none
     * recorded access stays open. The open buffer carries the position and a snapshot of the
     * inventory NBT. A full state broadcast follows so the new menu starts with current values.
     */
    @Override
    public void openMenu(ServerPlayer player) {
        if (privateAccess && placedBy.placerId != null && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(
                    net.minecraft.network.chat.Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        player.openMenu(new net.minecraft.world.SimpleMenuProvider(
                (id, inventory, ignored) -> new CompactVacuumFreezerMenu(id, inventory, this),
                getDisplayName()), buffer -> {
                    buffer.writeBlockPos(worldPosition);
                    net.minecraft.nbt.CompoundTag inventoryTag = new net.minecraft.nbt.CompoundTag();
                    getInventory().writeNbt(inventoryTag, buffer.registryAccess());
                    buffer.writeNbt(inventoryTag);
                });
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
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

    /**
     * Empties both input tanks. It saves and syncs only if at least one of them held fluid.
     */
    @Override
    public void clearFluidInput() {
        boolean changed = false;
        for (ConfigurableFluidStack input : getInventory().getFluidStacks().subList(0, FLUID_INPUTS)) {
            if (!input.isResourceBlank()) {
                input.empty();
                changed = true;
            }
        }
        if (!changed) {
            return;
        }
        setChanged();
        sync(false);
    }

    /**
     * Invalidating capabilities makes neighbours query again and receive the handler now chosen
     * for each side.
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
     * Turns the machine-relative side into a world direction using the facing direction. Returns
     * the neighbour block's default item, or EMPTY for air or when there is no level.
     */
    @Override
    public ItemStack adjacentBlockStack(RelativeSide side) {
        if (getLevel() == null) {
            return ItemStack.EMPTY;
        }
        Direction globalSide = side.getDirection(orientation.facingDirection);
        BlockState state = getLevel().getBlockState(worldPosition.relative(globalSide));
        return state.isAir() ? ItemStack.EMPTY : state.getBlock().asItem().getDefaultInstance();
    }

    /**
     * Treating a null side as INPUT makes the item and energy accessors expose input handlers to
     * queries that give no side.
     */
    private CompactPortMode portMode(CompactPortType type, Direction side) {
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type, RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    private boolean allowsEnergyInput(Direction side) {
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    /**
     * For each side whose fluid port is OUTPUT or INPUT_OUTPUT: simulate a drain, ask the
     * neighbour how much it accepts, fill for real, then drain exactly what was inserted. The loop
     * ends when the tank is empty, the neighbour accepts nothing, or it inserts less than it
     * accepted. For example, with 5,000 mB available and 3,000 accepted, 3,000 moves and the loop
     * offers the remaining 2,000 again.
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
            // Queried at the neighbour's position on the face that touches this machine.
            IFluidHandler target = getLevel().getCapability(Capabilities.FluidHandler.BLOCK,
                    worldPosition.relative(side), side.getOpposite());
            if (target == null) {
                continue;
            }
            while (true) {
                FluidStack available = fluidOutputHandler.drain(Integer.MAX_VALUE,
                        IFluidHandler.FluidAction.SIMULATE);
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
                FluidStack moved = fluidOutputHandler.drain(inserted, IFluidHandler.FluidAction.EXECUTE);
                if (moved.isEmpty()) {
                    break;
                }
                // Saves and syncs after every transfer, so several moves in one tick cause several
                // syncs.
                setChanged();
                sync(false);
                if (inserted < accepted) {
                    break;
                }
            }
        }
    }

    /**
     * Writes the ACTIVE property only when it differs, so there is no block update on unchanged
     * ticks. Blocks of other types are left alone.
     */
    private void updateWorkingLight(boolean active) {
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (state.getBlock() instanceof CompactVacuumFreezerMachineBlock
                && state.getValue(CompactVacuumFreezerMachineBlock.ACTIVE) != active) {
            getLevel().setBlock(worldPosition,
                    state.setValue(CompactVacuumFreezerMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Marks the entity dirty at once but defers the server sync to flushEnergyStateSync in tick.
     */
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
        if (getLevel() instanceof ServerLevel serverLevel) {
            CompactMenuSync.broadcastFullState(serverLevel, this);
        }
    }

    /**
     * Clears the flag before syncing, so a change raised during the broadcast queues a new sync
     * for the next tick.
     */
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

    /**
     * Capacities are applied first. On the server, capabilities are then invalidated and the
     * 100-tick flux refresh window starts.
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
     * Runs while the counter is positive. At counts 100, 80, 60, 40 and 20 it notifies neighbours
     * and refreshes adjacent flux points, five times in all. It is called only from the server
     * branch of tick.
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

    /**
     * Neighbours are notified only on the server. A client just drops its cached capabilities.
     */
    private void invalidatePortCapabilities() {
        if (getLevel() == null) {
            return;
        }
        getLevel().invalidateCapabilities(worldPosition);
        if (!getLevel().isClientSide()) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Deferred like energy changes, so transfers by other blocks within one tick share one sync.
     */
    private void onExternalItemStorageChanged() {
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

    /**
     * Builds a new conversion from the current MI config value on each call, so config changes
     * apply to later energy calls. It is static because the constructor's super call needs it
     * before the instance exists.
     */
    private static FeEuConversion miBoundaryConversion() {
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }
}
