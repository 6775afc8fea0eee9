/*
 * Runs a compact implosion compressor as a Modern Industrialization electric crafting machine. It
 * keeps four input slots and one output slot, and all of its crafters share them. A Mekanism-style
 * FE energy state holds the power. NeoForge energy, Mekanism strict-energy and Flux Networks
 * handlers all expose that state, subject to per-side port settings. Each tick runs the inherited
 * crafter and the extra batch lanes once per pass, with one extra pass per speed upgrade.
 * Compression upgrades rescale energy and slot capacities, and once complete they swap the block
 * for a higher variant that keeps its saved state. Energy and item changes only raise flags, and
 * `tick` turns these into at most one sync each.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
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
import icu.kudikan.mekmi.compression.MekCompressionProfile;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiImplosionCompressorRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;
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
import java.util.Objects;
import java.util.stream.IntStream;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

public final class CompactImplosionCompressorBlockEntity extends ElectricCraftingMachineBlockEntity implements CompactFluidMachine, CompactMekUpgradeMachine, CompactRedstoneMachine, CompactCompressionMachine {
    /**
     * The inventory list puts the inputs at indices 0 to 3 and the single output at index 4. The
     * sublist bounds in the constructor and in `SharedRecipeInventory` depend on this order.
     */
    private static final int ITEM_INPUTS = 4;
    private static final int ITEM_OUTPUTS = 1;

    private final CompactImplosionCompressorVariant variant;
    private final List<CrafterComponent> additionalBatchCrafters;
    private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
    private final CompactCompressionUpgradeInventory<CompactImplosionCompressorVariant> compressionUpgrades;
    private final MekFeEnergyState feEnergyState;
    private final MekFeEnergyAdapter feEnergyAdapter;
    private final MekStrictEnergyHandler strictEnergyHandler;
    /**
     * These Flux Networks handlers are typed as `Object`, and the per-side accessors return them
     * unchanged. A caller must cast them to the Flux Networks type it asked for.
     */
    private final Object fluxEnergyHandler;
    private final Object fluxBigNumberEnergyHandler;
    private final Object fluxBigIntegerEnergyHandler;
    private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
    private final IItemHandler itemInputHandler;
    private final IItemHandler itemOutputHandler;
    private final IItemHandler itemInputOutputHandler;
    private final IFluidHandler disabledFluidHandler = CompactSidedHandlers.disabledFluid();
    private final IEnergyStorage energyInputHandler;

    private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
    private boolean privateAccess;
    private boolean fluidAutoEject;
    private boolean energySyncPending;
    private boolean externalStorageSyncPending;
    private int fluxConnectionRefreshTicks;

    public CompactImplosionCompressorBlockEntity(BEP bep, CompactImplosionCompressorVariant variant) {
        // The inherited MI energy capacity is the base FE capacity converted to EU, rounded down,
        // with the current `forgeEnergyPerEu` setting. Compression never rescales this value; it
        // only rescales `feEnergyState`.
        super(
                bep,
                MIMachineRecipeTypes.IMPLOSION_COMPRESSOR,
                inventory(variant),
                guiParameters(variant),
                new EnergyBar.Params(15, 16),
                new ProgressBar.Params(76, 45, "arrow"),
                new RecipeEfficiencyBar.Params(57, 18),
                MachineTier.MULTIBLOCK,
                miBoundaryConversion().feToEuFloor(variant.baseFeCapacity()));
        this.variant = Objects.requireNonNull(variant, "variant");
        this.compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
        // This must come after `variant` is assigned, because the number of extra lanes is read
        // from the variant.
        this.additionalBatchCrafters = createAdditionalBatchCrafters();
        // The base FE capacity is passed for both capacity arguments. Every change to the state
        // marks the block dirty and queues an energy sync through `onFeEnergyStateChanged`.
        this.feEnergyState = new MekFeEnergyState(variant.baseFeCapacity(), variant.baseFeCapacity(), this::onFeEnergyStateChanged);
        this.feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
        this.strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
        // The position is passed as a supplier, so `worldPosition` is read only when the handler
        // calls it, not during construction.
        this.fluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(feEnergyState, () -> worldPosition.toShortString());
        this.fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration.createBigNumberEnergyStorage(feEnergyState, () -> worldPosition.toShortString());
        this.fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration.createBigIntegerEnergyStorage(feEnergyState, () -> worldPosition.toShortString());

        List<ConfigurableItemStack> items = getInventory().getItemStacks();
        // The input and output wrappers are live sublists over the machine's own stacks, so pipe
        // transfers change the same slots the crafters use. Each wrapper reports changes to
        // `onExternalItemStorageChanged`.
        IItemHandler rawInputs = CompactSidedHandlers.longItemStorage(items.subList(0, ITEM_INPUTS), true, false, this::onExternalItemStorageChanged);
        this.itemInputHandler = CompactSidedHandlers.itemInput(rawInputs);
        this.itemOutputHandler = CompactSidedHandlers.itemOutput(CompactSidedHandlers.longItemStorage(items.subList(ITEM_INPUTS, ITEM_INPUTS + ITEM_OUTPUTS), false, true, this::onExternalItemStorageChanged));
        // The combined handler is the one returned for a null side.
        this.itemInputOutputHandler = CompactSidedHandlers.itemInputOutput(itemInputHandler, itemOutputHandler);
        this.energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);

        // Both upgrade inventories become machine components ahead of the server-only component
        // below.
        registerComponents(mekUpgrades, compressionUpgrades);
        registerComponents(new MachineComponent.ServerOnly() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                MekFeEnergyNbt.write(tag, "mekmiImplosionFe", "mekmiImplosionFeRemainder", feEnergyState);
                tag.putBoolean("mekmiImplosionPrivateAccess", privateAccess);
                tag.putInt("mekmiImplosionRedstoneMode", redstoneMode.ordinal());
                tag.putBoolean("mekmiImplosionFluidAutoEject", fluidAutoEject);
                // The marker is always written, so a later load can tell this save apart from one
                // that predates energy port settings.
                tag.putBoolean("mekmiEnergyPortsV2", true);
                sideConfiguration.writeNbt(tag);
                writeBatchCrafterState(tag, registries);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                // Capacities are recomputed from the upgrade components first, so the energy state
                // already has its compressed capacity when the stored FE is read back.
                applyCompressionEffects();
                MekFeEnergyNbt.read(tag, "mekmiImplosionFe", "mekmiImplosionFeRemainder", feEnergyState);
                privateAccess = tag.getBoolean("mekmiImplosionPrivateAccess");
                // The redstone mode is stored by ordinal and mapped back with `byId`.
                redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiImplosionRedstoneMode"));
                fluidAutoEject = tag.getBoolean("mekmiImplosionFluidAutoEject");
                sideConfiguration.readNbt(tag);
                // Saves without the energy port marker get energy input on every side.
                if (!tag.contains("mekmiEnergyPortsV2")) {
                    sideConfiguration.enableAllEnergyInputs();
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

    /**
     * Without an explicit variant the block entity uses the COMPACT variant.
     */
    public CompactImplosionCompressorBlockEntity(BEP bep) {
        this(bep, CompactImplosionCompressorVariant.COMPACT);
    }

    /**
     * The GUI id is the variant's registry id under the `mekmi` namespace. Only the
     * player-inventory X offset changes between variants.
     */
    private static MachineGuiParameters guiParameters(CompactImplosionCompressorVariant variant) {
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()),
                false);
        builder.playerInventoryX = variant.playerInventoryX();
        return builder.build();
    }

    /**
     * The item positions are a 2x2 input grid starting at (43, 20), followed by the output at
     * (116, 38), in the same order as the stacks. The machine has no fluid slots, so the fluid
     * lists and positions are empty.
     */
    private static MachineInventoryComponent inventory(CompactImplosionCompressorVariant variant) {
        var itemPositions = new aztech.modern_industrialization.inventory.SlotPositions.Builder();
        itemPositions.addSlots(43, 20, 2, 2);
        itemPositions.addSlot(116, 38);
        List<ConfigurableItemStack> inputs = IntStream.range(0, ITEM_INPUTS)
                .mapToObj(ignored -> inputSlot(variant))
                .toList();
        List<ConfigurableItemStack> outputs = List.of(outputSlot(variant));

        return new MachineInventoryComponent(
                inputs,
                outputs,
                List.of(),
                List.of(),
                itemPositions.build(),
                new aztech.modern_industrialization.inventory.SlotPositions.Builder().build());
    }

    /**
     * Input slots accept items from both players and pipes, and they start at the shared per-slot
     * capacity.
     */
    private static ConfigurableItemStack inputSlot(CompactImplosionCompressorVariant variant) {
        ConfigurableItemStack slot = new CompactImplosionInputSlot();
        CompactFactorySlotCapacity.set(slot, sharedItemSlotCapacity(variant));
        return slot;
    }

    private static ConfigurableItemStack outputSlot(CompactImplosionCompressorVariant variant) {
        ConfigurableItemStack slot = ConfigurableItemStack.standardOutputSlot();
        CompactFactorySlotCapacity.set(slot, sharedItemSlotCapacity(variant));
        return slot;
    }

    /**
     * One slot has to feed every batch lane, so its capacity is the per-lane capacity times the
     * lane count. For example, a capacity of 64 with 4 factory processes gives 256. The exact
     * product is then narrowed to a long.
     */
    private static long sharedItemSlotCapacity(CompactImplosionCompressorVariant variant) {
        return ParallelNumbers.toLongSaturated(sharedItemSlotCapacityExact(variant));
    }

    private static AbsoluteInteger sharedItemSlotCapacityExact(CompactImplosionCompressorVariant variant) {
        return ParallelNumbers.multiply(variant.itemSlotCapacity(), variant.factoryProcesses());
    }

    public CompactImplosionCompressorVariant variant() {
        return variant;
    }

    /**
     * There is one probability batch per factory process: the inherited crafter plus each extra
     * lane.
     */
    @Override
    public int probabilityBatchCount() {
        return variant.factoryProcesses();
    }

    /**
     * The inherited crafter is batch 0 and extra lane i is batch i + 1. With 3 factory processes,
     * that gives indices 0, 1 and 2. A crafter from neither group gets -1.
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
    public CompactMekUpgradeInventory mekUpgrades() {
        return mekUpgrades;
    }

    /**
     * Only the server syncs. On the client the change just marks the block dirty.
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

    /**
     * With `installAll`, upgrades go straight into the installed count. Otherwise the click swaps
     * the carried stack with the pending input slot, and an empty hand takes the pending stack
     * back into the inventory.
     */
    @Override
    public void clickUpgradeInput(net.minecraft.server.level.ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        if (installAll) {
            int added = installUpgradesImmediately(player, carried);
            if (added > 0) {
                upgradesChanged();
            }
            player.containerMenu.broadcastChanges();
            return;
        }

        ItemStack input = mekUpgrades.input();
        if (!carried.isEmpty()) {
            if (!mekUpgrades.accepts(carried)) {
                return;
            }
            // If the old pending stack cannot fit in the player's inventory, the click is dropped
            // instead of overwriting that stack.
            if (!input.isEmpty() && !returnToInventory(player, input)) {
                return;
            }
            setMekUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
        } else if (!input.isEmpty() && returnToInventory(player, input)) {
            setMekUpgradeInput(ItemStack.EMPTY);
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * The energy-upgrade count feeds the capacity calculation, so any upgrade change has to
     * recompute capacities before syncing.
     */
    @Override
    public void upgradesChanged() {
        applyCompressionEffects();
        setChanged();
        sync(false);
    }

    @Override
    public CompactCompressionUpgradeInventory<CompactImplosionCompressorVariant> compressionUpgrades() {
        return compressionUpgrades;
    }

    /**
     * Picking the current ratio again is a no-op, which avoids a recompute and a sync.
     */
    public void setCompressionRatio(MekCompressionRatio ratio) {
        if (compressionUpgrades.ratio() == ratio) {
            return;
        }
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

    /**
     * There are three cases. A carried module that the inventory accepts is swapped into the input
     * slot. An empty hand with an empty slot pulls the first accepted stack from the player's
     * inventory. An empty hand with a filled slot and no `installAll` returns that stack. When
     * `installAll` is set and the slot holds a stack, the whole stack is then offered to
     * `contribute`.
     */
    @Override
    public void clickCompressionUpgradeInput(net.minecraft.server.level.ServerPlayer player, boolean installAll) {
        ItemStack carried = player.containerMenu.getCarried();
        ItemStack input = compressionUpgrades.input();
        if (!carried.isEmpty()) {
            if (!compressionUpgrades.accepts(carried)) {
                return;
            }
            if (!input.isEmpty() && !returnToInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(carried.copy());
            player.containerMenu.setCarried(ItemStack.EMPTY);
            // This re-reads the slot so that the `installAll` step below works on the stack just
            // placed there.
            input = compressionUpgrades.input();
        } else if (input.isEmpty()) {
            input = takeCompressionModuleFromPlayerInventory(player);
            if (input.isEmpty()) {
                return;
            }
            setCompressionUpgradeInput(input);
        } else if (!installAll) {
            if (!returnToInventory(player, input)) {
                return;
            }
            setCompressionUpgradeInput(ItemStack.EMPTY);
            player.containerMenu.broadcastChanges();
            return;
        }

        if (installAll && !input.isEmpty()) {
            // A tier check and a sync happen only if some of the stack was actually consumed.
            long consumed = compressionUpgrades.contribute(input, input.getCount());
            if (consumed > 0L) {
                upgradeCompactTierIfComplete();
                setChanged();
                sync(false);
            }
        }
        player.containerMenu.broadcastChanges();
    }

    /**
     * Sources are tried in order: the carried stack, then the pending input slot, then the first
     * accepted stack in the player's inventory. Only one source is used per call. Each source is
     * checked for emptiness after `installImmediately` and written back, so whatever it leaves
     * stays with the player or in the slot.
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

        for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
            ItemStack candidate = player.getInventory().getItem(index);
            if (mekUpgrades.accepts(candidate)) {
                int added = mekUpgrades.installImmediately(candidate);
                player.getInventory().setItem(index, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
                return added;
            }
        }
        return 0;
    }

    /**
     * The whole matching stack is removed from the first accepted slot, and a copy is returned. If
     * nothing matches, the result is EMPTY.
     */
    private ItemStack takeCompressionModuleFromPlayerInventory(net.minecraft.server.level.ServerPlayer player) {
        for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
            ItemStack candidate = player.getInventory().getItem(index);
            if (compressionUpgrades.accepts(candidate)) {
                player.getInventory().setItem(index, ItemStack.EMPTY);
                return candidate.copy();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * The energy capacity comes from the compression profile plus installed energy upgrades and is
     * applied to both capacity values. The profile's item capacity is applied to every stack,
     * output included, replacing the starting value set in `inventory()`.
     */
    private void applyCompressionEffects() {
        int energyUpgrades = mekUpgrades.installed(Upgrade.ENERGY);
        BigNumber energyCapacity = compressionProfile().energyCapacityWithUpgrades(energyUpgrades);
        MekEnergyCapacity.apply(feEnergyState, energyCapacity, energyCapacity);
        AbsoluteInteger itemCapacity = compressionProfile().itemSlotCapacity();
        for (ConfigurableItemStack stack : getInventory().getItemStacks()) {
            CompactFactorySlotCapacity.set(stack, itemCapacity);
        }
    }

    /**
     * A new profile is built on every call from the current ratio, the variant's base FE and
     * shared slot capacity, two zero values, and the external parallelism multiplier.
     */
    public MekCompressionProfile compressionProfile() {
        return MekCompressionProfile.fromBase(
                compressionUpgrades.ratio(),
                variant.baseFeCapacity(),
                sharedItemSlotCapacityExact(variant),
                ParallelNumbers.valueOf(0L),
                ParallelNumbers.valueOf(0L),
                externalParallelismMultiplier());
    }

    /**
     * This runs only on the server, and only when a completed target variant exists and has a
     * registered block. It then clears the target and drops any pending kit input at the block. It
     * snapshots this block entity's data, swaps the block and loads the snapshot into the new
     * block entity. It returns true only when the replacement block entity is this class.
     */
    private boolean upgradeCompactTierIfComplete() {
        CompactImplosionCompressorVariant target = compressionUpgrades.completedTarget();
        if (target == null || getLevel() == null || getLevel().isClientSide()) {
            return false;
        }

        DeferredHolder<Block, MachineBlock> targetBlock = MekmiImplosionCompressorRegistry.BLOCKS_BY_VARIANT.get(target);
        if (targetBlock == null) {
            return false;
        }

        compressionUpgrades.takeCompletedTarget();
        ItemStack pendingInstallers = compressionUpgrades.takeInput();
        if (!pendingInstallers.isEmpty()) {
            Block.popResource(getLevel(), worldPosition, pendingInstallers);
        }

        // The snapshot is taken after the target and input are cleared. The kit count and kit
        // input are also reset in the copy, so the new variant starts its next upgrade from zero.
        CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
        persisted.putLong("mekmiCompressionFactoryKits", 0L);
        persisted.remove("mekmiCompressionFactoryKitInput");

        // The replacement keeps the current facing, so side-relative port settings still point the
        // same way.
        BlockState replacementState = CompactOrientedMachineBlock.preserveFacing(getBlockState(), targetBlock.get().defaultBlockState());
        // The installed Mekanism upgrades travel in the snapshot. This call tells the upgrade
        // inventory to skip its next drop when `setBlock` removes this block entity.
        mekUpgrades.suppressNextDrop();
        getLevel().setBlock(worldPosition, replacementState, Block.UPDATE_ALL);
        // The loaded data is then recomputed with the new variant's capacities.
        if (getLevel().getBlockEntity(worldPosition) instanceof CompactImplosionCompressorBlockEntity upgraded) {
            upgraded.loadWithComponents(persisted, getLevel().registryAccess());
            upgraded.applyCompressionEffects();
            upgraded.setChanged();
            upgraded.sync(false);
            Mekmi.LOGGER.info("Upgraded compact implosion compressor at {} from {} to {} at compression x{}",
                    worldPosition, variant, target, upgraded.compressionUpgrades.ratio().value());
            return true;
        }

        Mekmi.LOGGER.error("Compact implosion compressor upgrade at {} replaced {} with {} but did not create the target block entity",
                worldPosition, variant, target);
        return false;
    }

    /**
     * The inherited crafter is lane 0, so only factoryProcesses - 1 extra crafters are made. A
     * value of 1 or less gives an empty list. Every lane reads and writes the same slots through
     * its own `SharedRecipeInventory` view.
     */
    private List<CrafterComponent> createAdditionalBatchCrafters() {
        int extra = variant.factoryProcesses() - 1;
        if (extra <= 0) {
            return List.of();
        }
        List<CrafterComponent> crafters = new ArrayList<>(extra);
        for (int lane = 0; lane < extra; lane++) {
            crafters.add(new CrafterComponent(this, new SharedRecipeInventory(), this));
        }
        return crafters;
    }

    /**
     * Lane i is stored under the key "i" inside `mekmiImplosionBatchCrafters`. Nothing is written
     * when there are no extra lanes.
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
        tag.put("mekmiImplosionBatchCrafters", state);
    }

    /**
     * Lanes with no saved entry keep their fresh state. Saved entries beyond this variant's lane
     * count are ignored.
     */
    private void readBatchCrafterState(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        if (additionalBatchCrafters.isEmpty() || !tag.contains("mekmiImplosionBatchCrafters")) {
            return;
        }
        CompoundTag state = tag.getCompound("mekmiImplosionBatchCrafters");
        for (int lane = 0; lane < additionalBatchCrafters.size(); lane++) {
            String key = Integer.toString(lane);
            if (!state.contains(key)) {
                continue;
            }
            additionalBatchCrafters.get(lane).readNbt(state.getCompound(key), registries, isUpgradingMachine);
        }
    }

    /**
     * This is a live view onto the machine inventory, with the same index ranges as the
     * constructor's handlers. It has no fluid stacks.
     */
    private final class SharedRecipeInventory implements CrafterComponent.Inventory {
        @Override
        public List<ConfigurableItemStack> getItemInputs() {
            return getInventory().getItemStacks().subList(0, ITEM_INPUTS);
        }

        @Override
        public List<ConfigurableItemStack> getItemOutputs() {
            return getInventory().getItemStacks().subList(ITEM_INPUTS, ITEM_INPUTS + ITEM_OUTPUTS);
        }

        @Override
        public List<ConfigurableFluidStack> getFluidInputs() {
            return List.of();
        }

        @Override
        public List<ConfigurableFluidStack> getFluidOutputs() {
            return List.of();
        }

        /**
         * The hash starts at 1 and folds each of the five stacks, inputs then output, through
         * `CompactInventoryHash.append`.
         */
        public int hash() {
            List<ConfigurableItemStack> items = getInventory().getItemStacks();
            int hash = 1;
            for (int index = 0; index < ITEM_INPUTS + ITEM_OUTPUTS; index++) {
                ConfigurableItemStack stack = items.get(index);
                hash = CompactInventoryHash.append(hash, stack.getVariant(), stack);
            }
            return hash;
        }
    }

    /**
     * The last-usage figure is reset once per tick, before any pass, so it covers every pass of
     * the tick.
     */
    @Override
    public void tick() {
        if (getLevel() != null && !getLevel().isClientSide()) {
            feEnergyState.resetLastUsage();
            refreshFluxConnectionAfterLoad();
        }
        // Each installed speed upgrade adds one more crafting pass per tick.
        int speedPasses = 1 + mekUpgrades.installed(Upgrade.SPEED);
        boolean active = false;
        // For example, with two speed upgrades there are three passes. In each pass the inherited
        // crafter runs, then the extra lanes run through the shared scheduler.
        for (int pass = 0; pass < speedPasses; pass++) {
            super.tick();
            // On the client the loop stops after the first inherited tick, so the client never
            // runs extra passes or lanes.
            if (getLevel() == null || getLevel().isClientSide()) {
                return;
            }
            // The machine counts as active if any pass or any lane did work during this tick.
            active |= isActiveComponent.isActive;
            active |= CompactSharedCrafterScheduler.tick(additionalBatchCrafters);
        }

        // Light, sync and upgrade handling run once per tick no matter how many passes ran.
        if (getLevel() != null && !getLevel().isClientSide()) {
            isActiveComponent.updateActive(active, this);
            updateWorkingLight(active);
            flushExternalStorageSync();
            if (mekUpgrades.tick()) {
                upgradesChanged();
            }
            if (compressionUpgrades.tick()) {
                boolean completed = upgradeCompactTierIfComplete();
                setChanged();
                // Compression progress syncs at once when a tier upgrade completes. Otherwise it
                // syncs only on game ticks divisible by 10.
                if (completed || getLevel().getGameTime() % 10L == 0L) {
                    sync(false);
                }
            }
            flushEnergyStateSync();
            // There is also an unconditional sync every 5 game ticks.
            if (getLevel().getGameTime() % 5L == 0L) {
                sync(false);
            }
        }
    }

    /**
     * An installed "creative" upgrade reports the full request as consumed without draining
     * anything. Otherwise the FE state pays the requested EU, scaled by the recipe energy
     * multiplier, through the current FE/EU conversion, and only simulates when asked to.
     */
    public long consumeEu(long requestedEu, Simulation simulation) {
        if (mekUpgrades.installed("creative") > 0) {
            return requestedEu;
        }
        return feEnergyState.extractCompressedEu(
                requestedEu,
                recipeEnergyMultiplierExact(requestedEu),
                miBoundaryConversion(),
                simulation == Simulation.SIMULATE);
    }

    /**
     * The recipe EU limit is the multiblock tier maximum, but never less than 64.
     */
    public long getMaxRecipeEu() {
        return Math.max(MachineTier.MULTIBLOCK.getMaxEu(), 64L);
    }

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

    /**
     * A null side gets the combined handler. If the side is set to NONE and no side is set as an
     * item input anywhere, the input handler is returned, so an unconfigured machine accepts items
     * on every side. If a side is NONE while some other side is an input, it gets an input wrapper
     * over an empty slot list.
     */
    public IItemHandler itemHandler(Direction side) {
        if (side == null) {
            return itemInputOutputHandler;
        }
        CompactPortMode mode = portMode(CompactPortType.ITEM, side);
        if (mode == CompactPortMode.NONE && !sideConfiguration.hasItemInput()) {
            return itemInputHandler;
        }
        return switch (mode) {
            case INPUT -> itemInputHandler;
            case OUTPUT -> itemOutputHandler;
            case INPUT_OUTPUT -> itemInputOutputHandler;
            case NONE -> CompactSidedHandlers.itemInput(CompactSidedHandlers.longItemStorage(List.of(), false, false));
        };
    }

    /**
     * All five energy accessors use the same side rule and return null where input is not allowed.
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
        return fluidAutoEject;
    }

    @Override
    public void setFluidAutoEject(boolean enabled) {
        fluidAutoEject = enabled;
        setChanged();
        sync(false);
    }

    /**
     * This is empty because the machine has no fluid stacks to clear.
     */
    @Override
    public void clearFluidInput() {
    }

    /**
     * Capabilities are invalidated after each port change, so neighbours query the handlers again
     * under the new mode.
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
     * No side is a fluid output, and `fluidHandler` always returns the disabled handler.
     */
    @Override
    public boolean isFluidOutputSide(Direction side) {
        return false;
    }

    /**
     * The relative side is turned into a world direction using the block's facing. Air gives
     * EMPTY. Any other block gives its item's default stack.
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

    public IFluidHandler fluidHandler(Direction side) {
        return disabledFluidHandler;
    }

    public boolean isPrivate() {
        return privateAccess;
    }

    /**
     * Only the recorded placer can toggle access. If no placer was recorded, nobody can.
     */
    public void togglePrivate(net.minecraft.server.level.ServerPlayer player) {
        if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
            return;
        }
        privateAccess = !privateAccess;
        setChanged();
        sync(false);
    }

    /**
     * Access is denied only when the machine is private, a placer is known, and the player is
     * someone else. A machine with no recorded placer opens for anyone.
     */
    @Override
    public void openMenu(net.minecraft.server.level.ServerPlayer player) {
        if (privateAccess && placedBy.placerId != null && !placedBy.placerId.equals(player.getUUID())) {
            player.displayClientMessage(net.minecraft.network.chat.Component.translatable("gui.mekmi.compact_security.denied"), true);
            return;
        }
        super.openMenu(player);
    }

    /**
     * Capacities are reapplied on both sides. On the server, ports are re-announced and a 100-tick
     * window of Flux Networks refreshes begins.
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
     * A null side counts as INPUT. Any other side is mapped to a relative side from the facing
     * before the configuration is looked up.
     */
    private CompactPortMode portMode(CompactPortType type, Direction side) {
        if (side == null) {
            return CompactPortMode.INPUT;
        }
        return sideConfiguration.get(type, RelativeSide.fromDirections(orientation.facingDirection, side));
    }

    /**
     * Energy is accepted on a side whose port mode accepts input. If no side is set for energy
     * input at all, every side accepts it.
     */
    private boolean allowsEnergyInput(Direction side) {
        return portMode(CompactPortType.ENERGY, side).acceptsInput() || !sideConfiguration.hasEnergyInput();
    }

    /**
     * The block state is rewritten only when the ACTIVE property differs, so an unchanged state
     * causes no block update each tick.
     */
    private void updateWorkingLight(boolean active) {
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }
        BlockState state = getBlockState();
        if (state.getBlock() instanceof CompactImplosionCompressorMachineBlock
                && state.getValue(CompactImplosionCompressorMachineBlock.ACTIVE) != active) {
            getLevel().setBlock(worldPosition, state.setValue(CompactImplosionCompressorMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
        }
    }

    /**
     * Energy changes only set a flag here. `flushEnergyStateSync` turns any number of them into at
     * most one sync per tick.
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
     * Besides the block sync, this pushes the full state to open menus, because pipes may have
     * changed slots that a player is viewing.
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
     * The counter starts at 100 and counts down each server tick. The refresh runs when the
     * counter is a multiple of 20: at 100, 80, 60, 40 and 20, so five times over about 100 ticks.
     */
    private void refreshFluxConnectionAfterLoad() {
        if (fluxConnectionRefreshTicks <= 0) {
            return;
        }
        if ((fluxConnectionRefreshTicks % 20) == 0) {
            getLevel().updateNeighborsAt(worldPosition, getBlockState().getBlock());
            FluxNetworksEnergyIntegration.refreshAdjacentFluxPoints(this);
        }
        fluxConnectionRefreshTicks--;
    }

    /**
     * Neighbour updates are sent only on the server. The cached capabilities at this position are
     * dropped on both sides.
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
     * Only a server level sets the flag, so client-side storage changes never queue a sync.
     */
    private void onExternalItemStorageChanged() {
        setChanged();
        if (getLevel() instanceof ServerLevel) {
            externalStorageSyncPending = true;
        }
    }

    /**
     * Only the main item list is scanned, and the whole stack goes into the first slot that is
     * empty or holds the same item with room for all of it. For example, a stack of 3 skips a
     * matching slot at 62 of 64, since 65 is over the limit. The stack is never split across
     * slots, and false means nothing was moved.
     */
    private static boolean returnToInventory(net.minecraft.server.level.ServerPlayer player, ItemStack stack) {
        for (int index = 0; index < player.getInventory().items.size(); index++) {
            ItemStack existing = player.getInventory().getItem(index);
            if (existing.isEmpty()) {
                player.getInventory().setItem(index, stack.copy());
                return true;
            }
            if (ItemStack.isSameItemSameComponents(existing, stack)
                    && existing.getCount() + stack.getCount() <= existing.getMaxStackSize()) {
                existing.grow(stack.getCount());
                return true;
            }
        }
        return false;
    }

    /**
     * The FE-per-EU ratio is read from the MI server config on every call, so a config change
     * takes effect on the next conversion.
     */
    private static FeEuConversion miBoundaryConversion() {
        return new FeEuConversion(MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
    }

    /**
     * Input slot type whose only change is allowing insertion by players and pipes.
     */
    private static final class CompactImplosionInputSlot extends ConfigurableItemStack {
        private CompactImplosionInputSlot() {
            this.playerInsert = true;
            this.pipesInsert = true;
        }
    }
}
