package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIFluids;
import aztech.modern_industrialization.MIRegistries;
import aztech.modern_industrialization.api.datamaps.FluidFuel;
import aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe;
import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.MachineComponent;
import aztech.modern_industrialization.machines.components.IsActiveComponent;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.models.MachineModelClientData;
import aztech.modern_industrialization.nuclear.NuclearFuel;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import aztech.modern_industrialization.util.ItemStackHelper;
import aztech.modern_industrialization.util.Tickable;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.config.MekmiConfig;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.integration.energy.FeEuConversion;
import icu.kudikan.mekmi.integration.energy.MekDualEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekDualStrictEnergyHandler;
import icu.kudikan.mekmi.integration.energy.MekEnergyCapacity;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyNbt;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.integration.energy.MekStrictEnergyHandler;
import icu.kudikan.mekmi.integration.extremereactors.ExtremeReactorModel;
import icu.kudikan.mekmi.integration.extremereactors.ExtremeReactorsIntegration;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactoryFluidCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactFluidSlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;
import icu.kudikan.mekmi.machines.compact.CompactMenuSync;
import icu.kudikan.mekmi.machines.compact.CompactNuclearFuelBatch;
import icu.kudikan.mekmi.machines.compact.CompactOrientedMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.compact.CompactSideConfiguration;
import icu.kudikan.mekmi.machines.compact.CompactSidedHandlers;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionUpgradeInventory;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactNuclearGeneratorGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;
import mekanism.api.energy.IStrictEnergyHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.registries.DeferredHolder;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * Holds the state for every machine kind at once. Fields that a kind never touches stay at zero,
 * null or empty. The implemented interfaces are the hooks that the GUI components registered in
 * the constructor call back into.
 */
public final class CompactSteamMachineBlockEntity extends MachineBlockEntity implements Tickable,
		CompactFluidMachine, CompactMekUpgradeMachine,
		CompactRedstoneMachine, CompactCompressionMachine, CompactMekanismMenuMachine,
		CompactAuxiliaryMachine {
	/**
	 * Upper bound for boilerTemperature, enforced by heatBoiler and by the clamp in readNbt.
	 * produceSteam works from temperature above 100 over a 2400-degree span, so steam output
	 * reaches its full rate exactly at this value.
	 */
	private static final double BOILER_MAX_TEMPERATURE = 2500.0D;
	/**
	 * One mB of water or coolant becomes 16 mB of steam. Steam amounts are rounded down to
	 * multiples of 16 so that whole mB of water are always consumed.
	 */
	private static final long STEAM_PER_WATER = 16L;
	/**
	 * The main energy buffer holds this many ticks of maximum output. Despite the name, it is used
	 * for every kind that produces or consumes energy, not only turbines.
	 */
	private static final long TURBINE_BUFFER_TICKS = 200L;
	/**
	 * The startup buffer capacity is this many times the energy needed for one startup.
	 */
	private static final long NUCLEAR_STARTUP_BUFFER_TICKS = 20L;
	/**
	 * These slot counts are returned by itemInputCount, itemOutputCount, fluidInputCount and
	 * fluidOutputCount. They must match the lists built in createInventory, because the
	 * constructor slices the inventory by them.
	 */
	private static final int BOILER_FLUID_INPUTS = 2;
	private static final int BOILER_FLUID_OUTPUTS = 1;
	private static final int TURBINE_FLUID_INPUTS = 1;
	private static final int NUCLEAR_ITEM_INPUTS = 1;
	private static final int NUCLEAR_ITEM_OUTPUTS = 2;
	private static final int NUCLEAR_FLUID_INPUTS = 1;
	private static final int NUCLEAR_FLUID_OUTPUTS = 2;
	private static final int REPLICATOR_ITEM_INPUTS = 1;
	/**
	 * The forge hammer also uses this count for its single output slot.
	 */
	private static final int REPLICATOR_ITEM_OUTPUTS = 1;
	private static final int REPLICATOR_FLUID_INPUTS = 1;
	private static final int PUMP_FLUID_OUTPUTS = 1;
	/**
	 * Length of one replicator or forge hammer cycle in progress units. Each tick adds one unit
	 * plus one per installed speed upgrade.
	 */
	private static final int SPECIAL_OPERATION_TICKS = 20;
	/**
	 * Length of one water pump cycle in the same progress units.
	 */
	private static final int PUMP_OPERATION_TICKS = 100;
	private static final long REPLICATOR_UU_PER_ITEM = 100L;
	/**
	 * waterPumpOutput divides by 8, so each source yields 125 mB per batch operation.
	 */
	private static final long PUMP_WATER_PER_SOURCE = 1000L;
	/**
	 * Maximum EU any registered nuclear fuel rod can hold over its life. It is computed lazily by
	 * scanning the item registry. The field is volatile, so concurrent first calls at worst
	 * compute the same value twice.
	 */
	private static volatile BigInteger cachedMaximumNuclearRodEnergyEu;
	/**
	 * Items in this tag are refused by canReplicate.
	 */
	private static final TagKey<Item> REPLICATOR_BLACKLISTED = ItemTags
			.create(MI.id("replicator_blacklist"));
	/**
	 * An item whose fluid tanks hold a fluid from this tag is refused by canReplicate.
	 */
	private static final TagKey<Fluid> REPLICATOR_BLACKLISTED_FLUIDS = FluidTags
			.create(MI.id("replicator_blacklist"));

	private final CompactSteamMachineType type;
	private final CompactSteamVariant variant;
	private final MachineInventoryComponent inventory;
	/**
	 * Mekanism-style upgrades. Speed raises the per-tick multiplier, energy doubles the buffer per
	 * card, and "creative" makes special operations and fluid generators run without paying.
	 */
	private final CompactMekUpgradeInventory mekUpgrades = new CompactMekUpgradeInventory();
	private final CompactCompressionUpgradeInventory<CompactSteamVariant> compressionUpgrades;
	/**
	 * Only dropExtra and the tier upgrade touch this directly; hasTemplateWarehouse reports false
	 * for every kind.
	 */
	private final CompactAuxiliaryInventory templateInventory = new CompactAuxiliaryInventory(
			CompactAuxiliaryInventory.Kind.TEMPLATE);
	private final CompactAuxiliaryInventory toolInventory = new CompactAuxiliaryInventory(
			CompactAuxiliaryInventory.Kind.TOOL);
	private final IsActiveComponent activeComponent = new IsActiveComponent();
	/**
	 * Main FE buffer. Producers fill it from generation and drain it outward. Consumers fill it
	 * from outside and pay special operations from it.
	 */
	private final MekFeEnergyState feEnergyState;
	private final MekFeEnergyAdapter feEnergyAdapter;
	/**
	 * Buffer that a nuclear reactor must fill before its first burn. Its capacity is zero for
	 * every other kind.
	 */
	private final MekFeEnergyState nuclearStartupEnergyState;
	private final MekFeEnergyAdapter nuclearStartupEnergyAdapter;
	private final MekStrictEnergyHandler strictEnergyHandler;
	private final MekStrictEnergyHandler nuclearStartupStrictEnergyHandler;
	/**
	 * For INPUT_OUTPUT sides of nuclear reactors: inserts go into the startup buffer, extracts
	 * come from the main buffer.
	 */
	private final MekDualStrictEnergyHandler nuclearBidirectionalStrictEnergyHandler;
	/**
	 * The Flux Networks handlers are typed Object and built only for kinds that produce or consume
	 * energy. For every other kind they are null.
	 */
	private final Object fluxEnergyHandler;
	private final Object fluxBigNumberEnergyHandler;
	private final Object fluxBigIntegerEnergyHandler;
	private final Object nuclearStartupFluxEnergyHandler;
	private final Object nuclearStartupBigNumberEnergyHandler;
	private final Object nuclearStartupBigIntegerEnergyHandler;
	private final Object nuclearBidirectionalFluxEnergyHandler;
	private final Object nuclearBidirectionalBigNumberEnergyHandler;
	private final Object nuclearBidirectionalBigIntegerEnergyHandler;
	private final CompactSideConfiguration sideConfiguration = new CompactSideConfiguration();
	private final IItemHandler itemInputHandler;
	private final IItemHandler itemOutputHandler;
	private final IItemHandler itemInputOutputHandler;
	/**
	 * Empty storage, returned for item sides set to NONE when some other side does accept items.
	 */
	private final IItemHandler disabledItemHandler;
	private final IFluidHandler fluidInputHandler;
	private final IFluidHandler fluidOutputHandler;
	private final IFluidHandler fluidInputOutputHandler;
	private final IEnergyStorage energyInputHandler;
	private final IEnergyStorage energyOutputHandler;
	private final IEnergyStorage nuclearEnergyInputHandler;
	private final IEnergyStorage nuclearEnergyInputOutputHandler;

	private boolean privateAccess;
	/**
	 * Despite the name, this also gates item ejection in tick.
	 */
	private boolean fluidAutoEject = true;
	private CompactRedstoneMode redstoneMode = CompactRedstoneMode.DISABLED;
	/**
	 * Set by onEnergyChanged and consumed once per tick, so many energy changes within one tick
	 * cost a single sync and menu broadcast.
	 */
	private boolean energySyncPending;
	/**
	 * Set by onExternalStorageChanged and cleared by flushExternalStorageSync.
	 */
	private boolean externalStorageSyncPending;
	/**
	 * Counts down after onLoad; refreshFluxConnectionAfterLoad re-announces the block to
	 * neighbours every 20 ticks while it is positive.
	 */
	private int fluxConnectionRefreshTicks;
	/**
	 * Fraction from 0 to 1 shown in the menu. Each tick method sets it in its own way.
	 */
	private float progress;
	/**
	 * Persisted. Once true, startup energy is never charged again until the flag is reset by a
	 * load without it.
	 */
	private boolean nuclearStarted;
	private double boilerTemperature;
	/**
	 * EU from burned item or fluid fuel that has not yet been turned into heat.
	 */
	private BigInteger fuelEuBuffer = BigInteger.ZERO;
	/**
	 * EU value of one item from the last item burn, used as the denominator of the boiler progress
	 * bar. It is zero after a fluid burn, which switches the bar to the fluid target.
	 */
	private BigInteger burningItemTotalEu = BigInteger.ZERO;
	/**
	 * EU from turbine or diesel fluid that was consumed in whole mB but exceeded the tick's limit.
	 * It is spent first on the next tick.
	 */
	private BigInteger generatorEuBuffer = BigInteger.ZERO;
	/**
	 * mB of fluid consumed this tick. It is reset at the start of every tick and reported by
	 * menuFuelUsage.
	 */
	private BigInteger generatorFluidUsage = BigInteger.ZERO;
	/**
	 * Special-operation state for the pump, replicator and forge hammer. The batch, output and
	 * source count are frozen when a cycle starts and persisted, so a cycle keeps its size across
	 * ticks and reloads.
	 */
	private int specialOperationTicks;
	private AbsoluteInteger specialOperationBatch;
	private AbsoluteInteger specialOperationOutput;
	private int specialOperationWaterSources;
	/**
	 * The forge hammer recipe cache is valid while the inventory hash and tool revision match and
	 * the game time is below nextForgeHammerRecipeRefreshTick.
	 */
	private ForgeHammerRecipe cachedForgeHammerRecipe;
	private int cachedForgeHammerInventoryHash = Integer.MIN_VALUE;
	private long cachedForgeHammerToolRevision = Long.MIN_VALUE;
	private long nextForgeHammerRecipeRefreshTick;
	/**
	 * A one-item copy of the fuel whose profile is cached; extremeFuelProfile compares the current
	 * input against it.
	 */
	private ItemStack cachedExtremeFuelStack = ItemStack.EMPTY;
	private ExtremeReactorsIntegration.FuelProfile cachedExtremeFuelProfile = null;
	/**
	 * Fuel units, 1000 per item, already burned from the current input item without yet making up
	 * a whole item.
	 */
	private double extremeFuelProgress;
	/**
	 * Waste units, 1000 per item, produced but not yet forming a whole output item.
	 */
	private double extremeWasteProgress;
	private double extremeFuelTemperature;
	private double extremeReactorTemperature;

	public CompactSteamMachineBlockEntity(BEP bep, CompactSteamMachineType type,
			CompactSteamVariant variant) {
		super(bep, guiParameters(type, variant),
				new OrientationComponent.Params(true, false, false));
		this.type = type;
		this.variant = variant;
		// The inventory is built with X1 capacities. applyCompressionEffects at the end of the
		// constructor replaces them with the scaled ones.
		inventory = createInventory(type, variant);
		compressionUpgrades = new CompactCompressionUpgradeInventory<>(variant);
		// The capacity passed here is only a starting value. The second argument equals it for
		// consumers and is 0 for every other kind.
		feEnergyState = new MekFeEnergyState(initialEnergyCapacity(type, variant),
				type.consumesEnergy() ? initialEnergyCapacity(type, variant) : 0L,
				this::onEnergyChanged);
		feEnergyAdapter = new MekFeEnergyAdapter(feEnergyState);
		long initialStartupCapacity = type.isNuclearReactor()
				? initialNuclearStartupCapacity(type, variant)
				: 0L;
		nuclearStartupEnergyState = new MekFeEnergyState(initialStartupCapacity,
				initialStartupCapacity,
				this::onEnergyChanged);
		nuclearStartupEnergyAdapter = new MekFeEnergyAdapter(nuclearStartupEnergyState);
		strictEnergyHandler = new MekStrictEnergyHandler(feEnergyState);
		nuclearStartupStrictEnergyHandler = new MekStrictEnergyHandler(nuclearStartupEnergyState);
		nuclearBidirectionalStrictEnergyHandler = new MekDualStrictEnergyHandler(
				nuclearStartupEnergyState, feEnergyState);
		// Nuclear reactors expose three flux views: extractable ones on the main buffer for
		// output, plain ones on the startup buffer for input, and bidirectional ones that span
		// both.
		if (type.isNuclearReactor()) {
			fluxEnergyHandler = FluxNetworksEnergyIntegration.createExtractableEnergyStorage(
					feEnergyState,
					() -> worldPosition.toShortString());
			fluxBigNumberEnergyHandler = FluxNetworksEnergyIntegration
					.createExtractableBigNumberEnergyStorage(feEnergyState,
							() -> worldPosition.toShortString());
			fluxBigIntegerEnergyHandler = FluxNetworksEnergyIntegration
					.createExtractableBigIntegerEnergyStorage(feEnergyState,
							() -> worldPosition.toShortString());
			nuclearStartupFluxEnergyHandler = FluxNetworksEnergyIntegration.createEnergyStorage(
					nuclearStartupEnergyState,
					() -> worldPosition.toShortString() + " startup");
			nuclearStartupBigNumberEnergyHandler = FluxNetworksEnergyIntegration
					.createBigNumberEnergyStorage(nuclearStartupEnergyState,
							() -> worldPosition.toShortString() + " startup");
			nuclearStartupBigIntegerEnergyHandler = FluxNetworksEnergyIntegration
					.createBigIntegerEnergyStorage(nuclearStartupEnergyState,
							() -> worldPosition.toShortString() + " startup");
			nuclearBidirectionalFluxEnergyHandler = FluxNetworksEnergyIntegration
					.createBidirectionalEnergyStorage(nuclearStartupEnergyState, feEnergyState,
							() -> worldPosition.toShortString());
			nuclearBidirectionalBigNumberEnergyHandler = FluxNetworksEnergyIntegration
					.createBidirectionalBigNumberEnergyStorage(nuclearStartupEnergyState,
							feEnergyState, () -> worldPosition.toShortString());
			nuclearBidirectionalBigIntegerEnergyHandler = FluxNetworksEnergyIntegration
					.createBidirectionalBigIntegerEnergyStorage(nuclearStartupEnergyState,
							feEnergyState, () -> worldPosition.toShortString());
		} else {
			fluxEnergyHandler = type.producesEnergy()
					? FluxNetworksEnergyIntegration.createExtractableEnergyStorage(feEnergyState,
							() -> worldPosition.toShortString())
					: type.consumesEnergy() ? FluxNetworksEnergyIntegration
							.createEnergyStorage(feEnergyState,
									() -> worldPosition.toShortString())
							: null;
			fluxBigNumberEnergyHandler = type.producesEnergy()
					? FluxNetworksEnergyIntegration.createExtractableBigNumberEnergyStorage(
							feEnergyState,
							() -> worldPosition.toShortString())
					: type.consumesEnergy() ? FluxNetworksEnergyIntegration
							.createBigNumberEnergyStorage(feEnergyState,
									() -> worldPosition.toShortString())
							: null;
			fluxBigIntegerEnergyHandler = type.producesEnergy()
					? FluxNetworksEnergyIntegration.createExtractableBigIntegerEnergyStorage(
							feEnergyState,
							() -> worldPosition.toShortString())
					: type.consumesEnergy() ? FluxNetworksEnergyIntegration
							.createBigIntegerEnergyStorage(feEnergyState,
									() -> worldPosition.toShortString())
							: null;
			nuclearStartupFluxEnergyHandler = null;
			nuclearStartupBigNumberEnergyHandler = null;
			nuclearStartupBigIntegerEnergyHandler = null;
			nuclearBidirectionalFluxEnergyHandler = null;
			nuclearBidirectionalBigNumberEnergyHandler = null;
			nuclearBidirectionalBigIntegerEnergyHandler = null;
		}
		energyInputHandler = CompactSidedHandlers.energyInput(feEnergyAdapter);
		energyOutputHandler = CompactSidedHandlers.energyOutput(feEnergyAdapter);
		nuclearEnergyInputHandler = CompactSidedHandlers.energyInput(nuclearStartupEnergyAdapter);
		nuclearEnergyInputOutputHandler = new MekDualEnergyAdapter(nuclearStartupEnergyState,
				feEnergyState);

		// Inputs are taken as the first itemInputCount stacks and outputs as the next
		// itemOutputCount, matching the order of the input and output lists given to
		// MachineInventoryComponent in createInventory.
		List<ConfigurableItemStack> items = inventory.inventory.getItemStacks();
		int itemInputCount = itemInputCount();
		int itemOutputCount = itemOutputCount();
		// External insertion into inputs is filtered by isValidMachineItem. Both storages report
		// changes through onExternalStorageChanged, which defers a client sync to the tick.
		IItemHandler rawInputs = CompactSidedHandlers.longItemStorage(
				items.subList(0, itemInputCount), true, false,
				this::onExternalStorageChanged, this::isValidMachineItem);
		IItemHandler rawOutputs = CompactSidedHandlers.longItemStorage(
				items.subList(itemInputCount, itemInputCount + itemOutputCount), false, true,
				this::onExternalStorageChanged);
		itemInputHandler = CompactSidedHandlers.itemInput(rawInputs);
		itemOutputHandler = CompactSidedHandlers.itemOutput(rawOutputs);
		itemInputOutputHandler = CompactSidedHandlers.itemInputOutput(itemInputHandler,
				itemOutputHandler);
		disabledItemHandler = CompactSidedHandlers
				.itemInput(CompactSidedHandlers.longItemStorage(List.of(), false, false));
		List<ConfigurableFluidStack> fluids = inventory.inventory.getFluidStacks();
		int inputCount = fluidInputCount();
		// Kinds without fluid inputs or outputs get a disabled handler rather than a handler over
		// an empty sublist.
		fluidInputHandler = inputCount == 0 ? CompactSidedHandlers.disabledFluid()
				: CompactSidedHandlers.fluidInput(fluids.subList(0, inputCount),
						this::onExternalStorageChanged);
		fluidOutputHandler = fluidOutputCount() == 0 ? CompactSidedHandlers.disabledFluid()
				: CompactSidedHandlers.fluidOutput(
						fluids.subList(inputCount, inputCount + fluidOutputCount()),
						this::onExternalStorageChanged);
		fluidInputOutputHandler = CompactSidedHandlers.fluidInputOutput(fluidInputHandler,
				fluidOutputHandler);
		// These defaults apply to a freshly placed machine; readNbt may replace them with saved
		// ports.
		configureDefaultPorts();
		registerComponents(inventory, activeComponent, mekUpgrades, compressionUpgrades,
				templateInventory, toolInventory);
		// Persists all machine state that the registered components do not already save. The
		// energy buffers are stored as an FE value plus a remainder key.
		registerComponents(new MachineComponent.ServerOnly() {
			@Override
			public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
				MekFeEnergyNbt.write(tag, "mekmiSteamFe", "mekmiSteamFeRemainder",
						feEnergyState);
				MekFeEnergyNbt.write(tag, "mekmiSteamNuclearStartupFe",
						"mekmiSteamNuclearStartupFeRemainder", nuclearStartupEnergyState);
				tag.putBoolean("mekmiSteamNuclearStarted", nuclearStarted);
				tag.putBoolean("mekmiSteamPrivate", privateAccess);
				tag.putBoolean("mekmiSteamAutoEject", fluidAutoEject);
				tag.putInt("mekmiSteamRedstone", redstoneMode.ordinal());
				tag.putDouble("mekmiSteamBoilerTemperature", boilerTemperature);
				tag.putString("mekmiSteamFuelBufferExact", fuelEuBuffer.toString());
				tag.putString("mekmiSteamBurningItemTotalExact",
						burningItemTotalEu.toString());
				tag.putString("mekmiSteamGeneratorBufferExact",
						generatorEuBuffer.toString());
				tag.putInt("mekmiSteamSpecialProgress", specialOperationTicks);
				// A zero or missing batch removes the key, so a stale batch from an earlier save
				// is not read back.
				if (specialOperationBatch != null && !specialOperationBatch.isZero()) {
					tag.put("mekmiSteamSpecialBatch", specialOperationBatch.toTag());
				} else {
					tag.remove("mekmiSteamSpecialBatch");
				}
				if (specialOperationOutput != null && !specialOperationOutput.isZero()) {
					tag.put("mekmiSteamSpecialOutput", specialOperationOutput.toTag());
				} else {
					tag.remove("mekmiSteamSpecialOutput");
				}
				tag.putInt("mekmiSteamSpecialWaterSources",
						specialOperationWaterSources);
				tag.putDouble("mekmiSteamExtremeFuelProgress", extremeFuelProgress);
				tag.putDouble("mekmiSteamExtremeWasteProgress", extremeWasteProgress);
				tag.putDouble("mekmiSteamExtremeFuelTemperature", extremeFuelTemperature);
				tag.putDouble("mekmiSteamExtremeReactorTemperature", extremeReactorTemperature);
				sideConfiguration.writeNbt(tag);
			}

			@Override
			public void readNbt(CompoundTag tag, HolderLookup.Provider registries,
					boolean isUpgradingMachine) {
				// Recomputes capacities from the upgrades and ratio currently held, so the energy
				// states have their scaled capacities before stored amounts are read into them.
				applyCompressionEffects();
				MekFeEnergyNbt.read(tag, "mekmiSteamFe", "mekmiSteamFeRemainder",
						feEnergyState);
				MekFeEnergyNbt.read(tag, "mekmiSteamNuclearStartupFe",
						"mekmiSteamNuclearStartupFeRemainder", nuclearStartupEnergyState);
				// The started flag is ignored for kinds that are not nuclear reactors.
				nuclearStarted = type.isNuclearReactor()
						&& tag.getBoolean("mekmiSteamNuclearStarted");
				privateAccess = tag.getBoolean("mekmiSteamPrivate");
				// A missing key counts as enabled, matching the field default.
				fluidAutoEject = !tag.contains("mekmiSteamAutoEject")
						|| tag.getBoolean("mekmiSteamAutoEject");
				redstoneMode = CompactRedstoneMode.byId(tag.getInt("mekmiSteamRedstone"));
				boilerTemperature = Math.clamp(
						tag.getDouble("mekmiSteamBoilerTemperature"), 0.0D,
						BOILER_MAX_TEMPERATURE);
				// The exact decimal string is read first. If it is missing or fails to parse, the
				// long key is used instead, and negative values become zero.
				fuelEuBuffer = readNonNegativeBigInteger(tag, "mekmiSteamFuelBufferExact",
						"mekmiSteamFuelBuffer");
				burningItemTotalEu = readNonNegativeBigInteger(tag,
						"mekmiSteamBurningItemTotalExact", "mekmiSteamBurningItemTotal");
				generatorEuBuffer = readNonNegativeBigInteger(tag,
						"mekmiSteamGeneratorBufferExact", "mekmiSteamGeneratorBuffer");
				specialOperationTicks = Math.max(0, tag.getInt("mekmiSteamSpecialProgress"));
				specialOperationBatch = readAbsoluteInteger(tag, "mekmiSteamSpecialBatch");
				specialOperationOutput = readAbsoluteInteger(tag, "mekmiSteamSpecialOutput");
				specialOperationWaterSources = Math.max(0,
						tag.getInt("mekmiSteamSpecialWaterSources"));
				// A cycle with zero progress has nothing to resume, so any saved batch data is
				// dropped and the next tick plans a fresh batch.
				if (specialOperationTicks == 0) {
					resetSpecialOperation();
				}
				// Each Extreme Reactors value is clamped on load. A missing key gives zero.
				extremeFuelProgress = tag.contains("mekmiSteamExtremeFuelProgress")
						? Math.clamp(tag.getDouble("mekmiSteamExtremeFuelProgress"), 0.0D,
								Long.MAX_VALUE)
						: 0.0D;
				extremeWasteProgress = tag.contains("mekmiSteamExtremeWasteProgress")
						? Math.clamp(tag.getDouble("mekmiSteamExtremeWasteProgress"), 0.0D,
								1000.0D)
						: 0.0D;
				extremeFuelTemperature = tag.contains("mekmiSteamExtremeFuelTemperature")
						? Math.clamp(tag.getDouble("mekmiSteamExtremeFuelTemperature"), 0.0D,
								1_000_000.0D)
						: 0.0D;
				extremeReactorTemperature = tag.contains("mekmiSteamExtremeReactorTemperature")
						? Math.clamp(tag.getDouble("mekmiSteamExtremeReactorTemperature"), 0.0D,
								1_000_000.0D)
						: 0.0D;
				sideConfiguration.readNbt(tag);
				// When the saved tag lacks a port type's entry, that type falls back to the same
				// defaults as configureDefaultPorts instead of keeping whatever readNbt left.
				if (!tag.contains("mekmiPortITEM")) {
					sideConfiguration.clear(CompactPortType.ITEM);
					if (itemInputCount() > 0) {
						sideConfiguration.set(CompactPortType.ITEM, RelativeSide.FRONT,
								CompactPortMode.INPUT);
					}
					if (itemOutputCount() > 0) {
						sideConfiguration.set(CompactPortType.ITEM, RelativeSide.BACK,
								CompactPortMode.OUTPUT);
					}
				}
				if (!tag.contains("mekmiPortFLUID")) {
					sideConfiguration.clear(CompactPortType.FLUID);
					if (fluidInputCount() > 0) {
						sideConfiguration.set(CompactPortType.FLUID, RelativeSide.LEFT,
								CompactPortMode.INPUT);
					}
					if (fluidOutputCount() > 0) {
						sideConfiguration.set(CompactPortType.FLUID, RelativeSide.RIGHT,
								CompactPortMode.OUTPUT);
					}
				}
				if (!tag.contains("mekmiPortENERGY")) {
					sideConfiguration.clear(CompactPortType.ENERGY);
					if (type.isNuclearReactor()) {
						sideConfiguration.enableAllEnergyInputOutputs();
					} else if (type.producesEnergy()) {
						sideConfiguration.enableAllEnergyOutputs();
					} else if (type.consumesEnergy()) {
						sideConfiguration.enableAllEnergyInputs();
					}
				}
				// Runs after all ports are read, so saved energy sides are made to fit the
				// machine's role.
				normalizeGeneratorEnergyPorts();
			}
		});
		registerGuiComponent(new CompactSecurityGui(this), new CompactRedstoneGui(this),
				new CompactEnergyGui(this), new CompactPortConfigGui(this),
				new CompactMekUpgradeGui(this), new CompactCompressionGui(this));
		// Without this call the capacities would stay at the X1 values set by createInventory and
		// the constructor.
		applyCompressionEffects();
	}

	/**
	 * Items enter at the front and leave at the back. Fluids enter on the left and leave on the
	 * right. Energy is open on every side in the direction of the machine's role, and a port type
	 * is left cleared when the machine has no slots of that kind.
	 */
	private void configureDefaultPorts() {
		sideConfiguration.clear(CompactPortType.ITEM);
		sideConfiguration.clear(CompactPortType.FLUID);
		sideConfiguration.clear(CompactPortType.ENERGY);
		if (itemInputCount() > 0) {
			sideConfiguration.set(CompactPortType.ITEM, RelativeSide.FRONT, CompactPortMode.INPUT);
		}
		if (itemOutputCount() > 0) {
			sideConfiguration.set(CompactPortType.ITEM, RelativeSide.BACK, CompactPortMode.OUTPUT);
		}
		if (fluidInputCount() > 0) {
			sideConfiguration.set(CompactPortType.FLUID, RelativeSide.LEFT, CompactPortMode.INPUT);
		}
		if (fluidOutputCount() > 0) {
			sideConfiguration.set(CompactPortType.FLUID, RelativeSide.RIGHT, CompactPortMode.OUTPUT);
		}
		if (type.isNuclearReactor()) {
			sideConfiguration.enableAllEnergyInputOutputs();
		} else if (type.producesEnergy()) {
			sideConfiguration.enableAllEnergyOutputs();
		} else if (type.consumesEnergy()) {
			sideConfiguration.enableAllEnergyInputs();
		}
	}

	/**
	 * Generators that are not nuclear reactors cannot take energy, so any INPUT or INPUT_OUTPUT
	 * energy side becomes OUTPUT. Nuclear reactors need output as well, so a pure INPUT side
	 * becomes INPUT_OUTPUT. Kinds that do not produce energy are left untouched.
	 */
	private void normalizeGeneratorEnergyPorts() {
		if (!type.producesEnergy()) {
			return;
		}
		if (type.isNuclearReactor()) {
			for (RelativeSide side : RelativeSide.values()) {
				CompactPortMode mode = sideConfiguration.get(CompactPortType.ENERGY, side);
				if (mode == CompactPortMode.INPUT) {
					sideConfiguration.set(CompactPortType.ENERGY, side, CompactPortMode.INPUT_OUTPUT);
				}
			}
			return;
		}
		for (RelativeSide side : RelativeSide.values()) {
			CompactPortMode mode = sideConfiguration.get(CompactPortType.ENERGY, side);
			if (mode == CompactPortMode.INPUT || mode == CompactPortMode.INPUT_OUTPUT) {
				sideConfiguration.set(CompactPortType.ENERGY, side, CompactPortMode.OUTPUT);
			}
		}
	}

	private static MachineGuiParameters guiParameters(CompactSteamMachineType type,
			CompactSteamVariant variant) {
		return new MachineGuiParameters.Builder(
				ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId(type)), false)
				.backgroundHeight(166)
				.build();
	}

	/**
	 * Builds the slot layout for each machine kind, with X1 capacities that
	 * applyCompressionEffects later rescales. The order of the list arguments decides which stacks
	 * count as inputs and which as outputs.
	 */
	private static MachineInventoryComponent createInventory(CompactSteamMachineType type,
			CompactSteamVariant variant) {
		SlotPositions.Builder itemPositions = new SlotPositions.Builder();
		// Boiler: one burnable item slot, two fluid inputs (so water and fluid fuel can sit side
		// by side) and one steam output.
		if (type.isBoiler()) {
			ConfigurableItemStack fuel = ConfigurableItemStack
					.standardInputSlot();
			CompactFactorySlotCapacity.set(fuel,
					variant.itemCapacity(MekCompressionRatio.X1));
			itemPositions.addSlot(85, 35);
			SlotPositions fluidPositions = new SlotPositions.Builder()
					.addSlot(85, 53).addSlot(105, 53).addSlot(158, 53).build();
			long capacity = variant.fluidCapacity(MekCompressionRatio.X1);
			return new MachineInventoryComponent(List.of(fuel), List.of(),
					List.of(ConfigurableFluidStack.standardInputSlot(capacity),
							ConfigurableFluidStack.standardInputSlot(capacity)),
					List.of(ConfigurableFluidStack.standardOutputSlot(capacity)),
					itemPositions.build(), fluidPositions);
		}
		// Water pump: a single output slot locked to water and no inputs.
		if (type.isWaterPump()) {
			long capacity = variant.fluidCapacity(MekCompressionRatio.X1);
			SlotPositions fluidPositions = new SlotPositions.Builder().addSlot(158, 53).build();
			return new MachineInventoryComponent(List.of(), List.of(), List.of(),
					List.of(ConfigurableFluidStack.lockedOutputSlot(capacity, Fluids.WATER)),
					itemPositions.build(), fluidPositions);
		}
		// Replicator: an item template input, one item output, and a UU matter input locked to UU
		// with a fixed 256000 mB capacity.
		if (type.isReplicator()) {
			ConfigurableItemStack input = ConfigurableItemStack
					.standardInputSlot();
			CompactFactorySlotCapacity.set(input, variant.itemCapacity(MekCompressionRatio.X1));
			itemPositions.addSlot(102, 35).addSlot(157, 35);
			SlotPositions fluidPositions = new SlotPositions.Builder().addSlot(77, 35).build();
			return new MachineInventoryComponent(List.of(input),
					List.of(ConfigurableItemStack.standardOutputSlot()),
					List.of(ConfigurableFluidStack.lockedInputSlot(
							256_000L, MIFluids.UU_MATTER.asFluid())),
					List.of(), itemPositions.build(), fluidPositions);
		}
		if (type.isForgeHammer()) {
			ConfigurableItemStack input = ConfigurableItemStack
					.standardInputSlot();
			CompactFactorySlotCapacity.set(input, variant.itemCapacity(MekCompressionRatio.X1));
			itemPositions.addSlot(102, 35).addSlot(157, 35);
			return new MachineInventoryComponent(List.of(input),
					List.of(ConfigurableItemStack.standardOutputSlot()),
					List.of(), List.of(), itemPositions.build(),
					new SlotPositions.Builder().build());
		}
		// Extreme Reactors fuel reactor: the fuel slot holds 3600 items per batch process, with
		// two waste outputs and no fluid slots.
		if (type.isExtremeReactor()) {
			ConfigurableItemStack fuel = ConfigurableItemStack
					.standardInputSlot();
			CompactFactorySlotCapacity.set(fuel,
					saturatedMultiply(3600L, variant.batchProcesses()));
			itemPositions.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_INPUT_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_OUTPUT_1_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_OUTPUT_2_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y);
			return new MachineInventoryComponent(List.of(fuel),
					List.of(ConfigurableItemStack.standardOutputSlot(),
							ConfigurableItemStack.standardOutputSlot()),
					List.of(), List.of(), itemPositions.build(),
					new SlotPositions.Builder().build());
		}
		// Modern Industrialization nuclear reactor: a fuel rod input, two product outputs, one
		// coolant input and two steam outputs.
		if (type.isMiNuclearReactor()) {
			ConfigurableItemStack fuel = ConfigurableItemStack
					.standardInputSlot();
			CompactFactorySlotCapacity.set(fuel,
					variant.itemCapacity(MekCompressionRatio.X1));
			itemPositions.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_INPUT_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_OUTPUT_1_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.ITEM_OUTPUT_2_X, CompactNuclearGeneratorGuiLayout.ITEM_INPUT_Y);
			SlotPositions fluidPositions = new SlotPositions.Builder()
					.addSlot(CompactNuclearGeneratorGuiLayout.FLUID_INPUT_X, CompactNuclearGeneratorGuiLayout.FLUID_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.FLUID_OUTPUT_1_X, CompactNuclearGeneratorGuiLayout.FLUID_INPUT_Y)
					.addSlot(CompactNuclearGeneratorGuiLayout.FLUID_OUTPUT_2_X, CompactNuclearGeneratorGuiLayout.FLUID_INPUT_Y).build();
			long capacity = variant.fluidCapacity(MekCompressionRatio.X1);
			return new MachineInventoryComponent(List.of(fuel),
					List.of(ConfigurableItemStack.standardOutputSlot(),
							ConfigurableItemStack.standardOutputSlot()),
					List.of(ConfigurableFluidStack
							.standardInputSlot(capacity)),
					List.of(ConfigurableFluidStack
							.standardOutputSlot(capacity),
							ConfigurableFluidStack
									.standardOutputSlot(capacity)),
					itemPositions.build(), fluidPositions);
		}
		// Every remaining kind, the turbines and the diesel generator, has one fluid input. Its
		// GUI position depends on isGenerator.
		SlotPositions fluidPositions = new SlotPositions.Builder()
				.addSlot(type.isGenerator() ? 17 : 85, type.isGenerator() ? 35 : 53).build();
		return new MachineInventoryComponent(List.of(), List.of(), List.of(
				ConfigurableFluidStack.standardInputSlot(variant.fluidCapacity(MekCompressionRatio.X1))),
				List.of(), itemPositions.build(), fluidPositions);
	}

	/**
	 * Starting capacity of the main buffer: 200 ticks of X1 output, for example 6400 when the
	 * variant outputs 32 per tick. The Extreme Reactors kind uses its FE output instead. Kinds
	 * that neither produce nor consume get zero.
	 */
	private static long initialEnergyCapacity(CompactSteamMachineType type,
			CompactSteamVariant variant) {
		if (type.isExtremeReactor()) {
			return saturatedLong(initialExtremeOutputFe(variant).multiply(BigInteger
					.valueOf(TURBINE_BUFFER_TICKS)));
		}
		return !type.producesEnergy() && !type.consumesEnergy() ? 0L
				: saturatedMultiply(variant.outputEu(type, MekCompressionRatio.X1),
						TURBINE_BUFFER_TICKS);
	}

	/**
	 * Starting startup-buffer size, 20 ticks of X1 output, and zero for kinds that are not nuclear
	 * reactors.
	 */
	private static long initialNuclearStartupCapacity(CompactSteamMachineType type,
			CompactSteamVariant variant) {
		if (type.isExtremeReactor()) {
			return saturatedLong(initialExtremeOutputFe(variant)
					.multiply(BigInteger.valueOf(NUCLEAR_STARTUP_BUFFER_TICKS)));
		}
		return type.isNuclearReactor()
				? saturatedMultiply(variant.outputEu(type, MekCompressionRatio.X1),
						NUCLEAR_STARTUP_BUFFER_TICKS)
				: 0L;
	}

	/**
	 * Maximum basic FE output of the Extreme Reactors integration, scaled by the variant's batch
	 * process count.
	 */
	private static BigInteger initialExtremeOutputFe(CompactSteamVariant variant) {
		return ExtremeReactorsIntegration.maxBasicOutputFe()
				.multiply(BigInteger.valueOf(variant.batchProcesses()));
	}

	public CompactSteamMachineType type() {
		return type;
	}

	@Override
	public CompactAuxiliaryInventory templateInventory() {
		return templateInventory;
	}

	@Override
	public CompactAuxiliaryInventory toolInventory() {
		return toolInventory;
	}

	@Override
	public boolean hasTemplateWarehouse() {
		return false;
	}

	/**
	 * Only the forge hammer uses tools, through toolInventory.damageTools during its cycles.
	 */
	@Override
	public boolean hasToolWarehouse() {
		return type.isForgeHammer();
	}

	/**
	 * Saves on both sides, but syncs only from the server.
	 */
	@Override
	public void auxiliaryInventoryChanged() {
		this.setChanged();
		if (this.getLevel() != null && !this.getLevel().isClientSide()) {
			this.sync(false);
		}
	}

	/**
	 * Template and tool stacks live outside the machine inventory, so they are added to the base
	 * drops here.
	 */
	@Override
	public List<ItemStack> dropExtra() {
		List<ItemStack> drops = new ArrayList<>(super.dropExtra());
		for (int slot = 0; slot < CompactAuxiliaryInventory.SLOT_COUNT; slot++) {
			ItemStack template = templateInventory.stack(slot);
			if (!template.isEmpty()) {
				drops.add(template);
			}
			ItemStack tool = toolInventory.stack(slot);
			if (!tool.isEmpty()) {
				drops.add(tool);
			}
		}
		return drops;
	}

	public CompactSteamVariant variant() {
		return variant;
	}

	@Override
	public MIInventory getInventory() {
		return inventory.inventory;
	}

	@Override
	public MachineModelClientData getMachineModelData() {
		return new MachineModelClientData(null, orientation.facingDirection)
				.active(activeComponent.isActive);
	}

	/**
	 * Server-only main loop. It resets per-tick counters, runs the kind's step if redstone allows,
	 * then updates the active state, ejects outputs, flushes deferred syncs, pushes energy,
	 * advances upgrades and syncs. Per-tick usage must be reset before any production so the menu
	 * shows only this tick's values.
	 */
	@Override
	public void tick() {
		if (getLevel() == null || getLevel().isClientSide()) {
			return;
		}
		feEnergyState.resetLastUsage();
		nuclearStartupEnergyState.resetLastUsage();
		generatorFluidUsage = BigInteger.ZERO;
		refreshFluxConnectionAfterLoad();
		boolean active = false;
		// When redstone blocks operation, a boiler cools quickly and an Extreme Reactors reactor
		// keeps cooling, and it stays active while its temperatures still change. Every other kind
		// simply idles.
		if (redstoneMode.allowsOperation(hasRedstoneHighSignal())) {
			// Each kind is tested in turn, and the final branch runs tickTurbine for every kind
			// not matched earlier.
			active = type.isBoiler() ? tickBoiler()
					: type.isWaterPump() ? tickWaterPump()
							: type.isReplicator() ? tickReplicator()
									: type.isForgeHammer() ? tickForgeHammer()
											: type.isDieselGenerator() ? tickDieselGenerator()
													: type.isExtremeReactor()
															? tickExtremeReactor()
															: type.isMiNuclearReactor()
																	? tickNuclearReactor()
																	: tickTurbine();
		} else if (type.isBoiler()) {
			coolBoiler(true);
		} else if (type.isExtremeReactor()) {
			active = coolExtremeReactor();
		}
		activeComponent.updateActive(active, this);
		updateWorkingState(active);
		// One flag controls ejection of both fluids and items.
		if (fluidAutoEject && fluidOutputCount() > 0) {
			autoEjectFluids();
		}
		if (fluidAutoEject && itemOutputCount() > 0) {
			autoEjectItems();
		}
		// Runs after ejection, so storage changes from this tick and from external handlers share
		// one sync.
		flushExternalStorageSync();
		if (type.producesEnergy()) {
			autoOutputEnergy();
		}
		// A true result means installed upgrades changed, so capacities and multipliers are
		// recomputed through upgradesChanged.
		if (mekUpgrades.tick()) {
			upgradesChanged();
		}
		// A true result means compression progress moved. The block is replaced by the next tier
		// only when a target is complete, and a sync is sent only then.
		if (compressionUpgrades.tick()) {
			boolean completed = upgradeCompactTierIfComplete();
			this.setChanged();
			if (completed) {
				this.sync(false);
			}
		}
		if (energySyncPending) {
			energySyncPending = false;
			this.sync(false);
			if (getLevel() instanceof ServerLevel serverLevel) {
				CompactMenuSync.broadcastFullState(serverLevel, this);
			}
		}
		// Besides the event-driven syncs, a full sync is sent every 5 game ticks.
		if (getLevel().getGameTime() % 5L == 0L) {
			this.sync(false);
		}
		this.setChanged();
	}

	/**
	 * Makes steam from the current temperature first, then turns buffered fuel into heat and tops
	 * the buffer up. The machine counts as active while it makes steam or still holds fuel EU.
	 */
	private boolean tickBoiler() {
		BigInteger maxEu = maxOutputEuBig();
		BigInteger produced = produceSteam(maxEu);
		heatBoiler(maxEu, true);
		progress = boilerBurnProgress(maxEu);
		return produced.signum() > 0 || fuelEuBuffer.signum() > 0;
	}

	private boolean tickDieselGenerator() {
		return tickFluidGenerator();
	}

	/**
	 * Water pump cycle. It needs at least one counted water source beside it, plans a batch capped
	 * by energy, charges energy every tick, and inserts the water only when progress reaches 100.
	 * A failed check resets the cycle and discards its progress.
	 */
	private boolean tickWaterPump() {
		ConfigurableFluidStack output = inventory.inventory
				.getFluidStacks().getLast();
		int sourceCount = getWaterSourceCount();
		if (sourceCount <= 0) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		AbsoluteInteger batch;
		AbsoluteInteger requiredOutput;
		// A running cycle reuses its frozen batch, output and source count, so losing some sources
		// mid-cycle does not change the payout. A cycle still stops as soon as no source is
		// counted at all.
		if (specialOperationTicks > 0 && specialOperationBatch != null
				&& specialOperationOutput != null && specialOperationWaterSources > 0) {
			batch = specialOperationBatch.copy();
			requiredOutput = specialOperationOutput.copy();
			sourceCount = specialOperationWaterSources;
		} else {
			batch = capSpecialBatchByEnergy(exactWaterPumpOperations(sourceCount));
			if (batch.isZero()) {
				resetSpecialOperation();
				progress = 0.0F;
				return false;
			}
			requiredOutput = waterPumpOutput(batch, sourceCount);
			specialOperationBatch = batch.copy();
			specialOperationOutput = requiredOutput.copy();
			specialOperationWaterSources = sourceCount;
		}
		// Room is checked again every tick because other handlers may fill the tank while the
		// cycle runs.
		if (!canInsertWaterPumpOutput(output, requiredOutput)) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		// Energy is charged for the whole batch on every tick of the cycle, not once per cycle.
		BigInteger consumed = consumeSpecialEu(batch);
		// Without energy, the progress made so far is kept for a running cycle. Only an unstarted
		// plan is discarded.
		if (consumed.signum() <= 0) {
			if (specialOperationTicks == 0) {
				resetSpecialOperation();
			}
			progress = 0.0F;
			return false;
		}
		// Each tick adds one unit plus one per speed upgrade. With two speed upgrades that is 3
		// per tick, so the 100-unit cycle completes on the 34th tick.
		specialOperationTicks = Math.min(PUMP_OPERATION_TICKS,
				specialOperationTicks + Math.max(1, mekUpgrades.installed(Upgrade.SPEED) + 1));
		progress = specialOperationTicks / (float) PUMP_OPERATION_TICKS;
		if (specialOperationTicks >= PUMP_OPERATION_TICKS) {
			output.setKey(FluidVariant.of(Fluids.WATER));
			if (!insertExactFluid(FluidVariant.of(Fluids.WATER), requiredOutput)) {
				resetSpecialOperation();
				progress = 0.0F;
				return false;
			}
			resetSpecialOperation();
			progress = 0.0F;
		}
		return true;
	}

	/**
	 * Replicator cycle. It reuses the frozen batch or plans one capped by energy, simulates the
	 * replication every tick so a lost output slot or lost UU ends the cycle, and performs it for
	 * real only once progress reaches 20.
	 */
	private boolean tickReplicator() {
		AbsoluteInteger batch = specialOperationTicks > 0 && specialOperationBatch != null
				? specialOperationBatch.copy()
				: capSpecialBatchByEnergy(exactReplicatorOperations());
		if (batch.isZero() || !replicationStep(batch, true)) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		specialOperationBatch = batch.copy();
		BigInteger consumed = consumeSpecialEu(batch);
		if (consumed.signum() <= 0) {
			if (specialOperationTicks == 0) {
				resetSpecialOperation();
			}
			progress = 0.0F;
			return false;
		}
		specialOperationTicks = Math.min(SPECIAL_OPERATION_TICKS,
				specialOperationTicks
						+ Math.max(1, mekUpgrades.installed(Upgrade.SPEED) + 1));
		progress = specialOperationTicks / (float) SPECIAL_OPERATION_TICKS;
		if (specialOperationTicks >= SPECIAL_OPERATION_TICKS) {
			// The simulation passed earlier this tick, but the commit repeats every check before
			// it moves anything.
			if (!replicationStep(batch, false)) {
				resetSpecialOperation();
				progress = 0.0F;
				return false;
			}
			resetSpecialOperation();
			progress = 0.0F;
		}
		return true;
	}

	/**
	 * Forge hammer cycle. It picks a recipe, sizes a batch limited by input, output room and
	 * energy, charges energy each tick, and at completion damages the tools, consumes input and
	 * adds output.
	 */
	private boolean tickForgeHammer() {
		ForgeHammerRecipe recipe = findForgeHammerRecipe();
		// A running cycle keeps its frozen batch size. The recipe, however, is looked up again
		// every tick, so the batch is rechecked against whatever recipe is current.
		AbsoluteInteger operations = specialOperationTicks > 0 && specialOperationBatch != null
				? specialOperationBatch.copy()
				: capSpecialBatchByEnergy(recipe == null ? ParallelNumbers.valueOf(0L)
						: exactForgeOperations(recipe));
		if (recipe == null || operations.isZero() || !canInsertForgeResult(recipe, operations)) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		specialOperationBatch = operations.copy();
		BigInteger consumed = consumeSpecialEu(operations);
		if (consumed.signum() <= 0) {
			if (specialOperationTicks == 0) {
				resetSpecialOperation();
			}
			progress = 0.0F;
			return false;
		}
		specialOperationTicks = Math.min(SPECIAL_OPERATION_TICKS,
				specialOperationTicks
						+ Math.max(1, mekUpgrades.installed(Upgrade.SPEED) + 1));
		progress = specialOperationTicks / (float) SPECIAL_OPERATION_TICKS;
		if (specialOperationTicks < SPECIAL_OPERATION_TICKS) {
			return true;
		}
		ConfigurableItemStack input = inventory.inventory.getItemStacks()
				.getFirst();
		ConfigurableItemStack output = inventory.inventory.getItemStacks()
				.get(1);
		// Inventory and tools may have changed since the cycle started, so room, input and tool
		// durability are all checked again before anything is consumed.
		if (!canInsertForgeResult(recipe, operations)) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		ItemVariant result = ItemVariant.of(recipe.result());
		// Tool damage totals operations × hammerDamage, saturated to a long. If the tools cannot
		// take it, the cycle ends before input or output change.
		if (recipe.hammerDamage() > 0 && !toolInventory.damageTools(
				ParallelNumbers.toLongSaturated(
						ParallelNumbers.multiply(operations, recipe.hammerDamage())))) {
			resetSpecialOperation();
			progress = 0.0F;
			return false;
		}
		// Input drops by operations × ingredient count and output grows by operations × result
		// count. For example, 10 operations of a 2-to-3 recipe take 20 items and add 30.
		AbsoluteInteger consumedInput = ParallelNumbers.multiply(operations, recipe.count());
		AbsoluteInteger nextInput = CompactExactStackAmount.get(input);
		nextInput.subtract(consumedInput);
		setExactItemAmount(input, nextInput);
		if (output.isResourceBlank()) {
			output.setKey(result);
		}
		AbsoluteInteger producedOutput = ParallelNumbers.multiply(operations,
				recipe.result().getCount());
		AbsoluteInteger nextOutput = CompactExactStackAmount.get(output);
		nextOutput.add(producedOutput);
		setExactItemAmount(output, nextOutput);
		resetSpecialOperation();
		progress = 0.0F;
		return true;
	}

	/**
	 * Returns the cached recipe while the inventory hash and tool revision are unchanged and the
	 * refresh tick has not passed. Otherwise it scans every forge hammer recipe.
	 */
	private ForgeHammerRecipe findForgeHammerRecipe() {
		if (getLevel() == null || inventory.inventory.getItemStacks().isEmpty()) {
			return null;
		}
		ConfigurableItemStack input = inventory.inventory.getItemStacks()
				.getFirst();
		// With an empty input, the cache is set to null under the current keys, so it stays null
		// until the inventory or tools change.
		if (input.isEmpty()) {
			cachedForgeHammerRecipe = null;
			cachedForgeHammerInventoryHash = inventory.hash();
			cachedForgeHammerToolRevision = toolInventory.revision();
			return null;
		}
		int inventoryHash = inventory.hash();
		long toolRevision = toolInventory.revision();
		long gameTime = getLevel().getGameTime();
		if (inventoryHash == cachedForgeHammerInventoryHash
				&& toolRevision == cachedForgeHammerToolRevision
				&& gameTime < nextForgeHammerRecipeRefreshTick) {
			return cachedForgeHammerRecipe;
		}
		RecipeType<ForgeHammerRecipe> recipeType = MIRegistries.FORGE_HAMMER_RECIPE_TYPE.get();
		ItemStack inputStack = input.getResource().toStack();
		boolean hasTools = !toolInventory.isEmpty();
		ForgeHammerRecipe best = null;
		for (RecipeHolder<ForgeHammerRecipe> holder : getLevel().getRecipeManager()
				.getAllRecipesFor(recipeType)) {
			ForgeHammerRecipe candidate = holder.value();
			// A candidate must match the input, have at least its ingredient count available, and
			// have tools present if it damages them. Among these, the highest hammerDamage wins,
			// and on a tie the first one found is kept.
			if (candidate.ingredient().test(inputStack)
					&& CompactExactStackAmount.get(input)
							.compareTo(ParallelNumbers.valueOf(candidate.count())) >= 0
					&& (candidate.hammerDamage() <= 0 || hasTools)
					&& (best == null || candidate.hammerDamage() > best.hammerDamage())) {
				best = candidate;
			}
		}
		cachedForgeHammerRecipe = best;
		cachedForgeHammerInventoryHash = inventoryHash;
		cachedForgeHammerToolRevision = toolRevision;
		// The cache is refreshed after 100 ticks plus the position modulo 20, so different
		// machines rescan on different ticks. A position giving 7, for example, rescans at game
		// time + 107.
		nextForgeHammerRecipeRefreshTick = gameTime + 100L
				+ Math.floorMod(worldPosition.asLong(), 20L);
		return best;
	}

	/**
	 * Checks everything a forge batch needs: enough input, an output slot that is empty or already
	 * holds the result and whose lock allows it, room for every result item, and enough tool
	 * durability when the recipe damages tools.
	 */
	private boolean canInsertForgeResult(ForgeHammerRecipe recipe,
			AbsoluteInteger operations) {
		if (recipe == null || operations == null || operations.isZero()
				|| inventory.inventory.getItemStacks().size() < 2) {
			return false;
		}
		ConfigurableItemStack input = inventory.inventory.getItemStacks()
				.getFirst();
		ConfigurableItemStack output = inventory.inventory.getItemStacks()
				.get(1);
		AbsoluteInteger requiredInput = ParallelNumbers.multiply(operations, recipe.count());
		if (CompactExactStackAmount.get(input).compareTo(requiredInput) < 0) {
			return false;
		}
		ItemVariant result = ItemVariant.of(recipe.result());
		if ((!output.isResourceBlank() && !output.getVariant().equals(result))
				|| !output.isResourceAllowedByLock(result.getItem())) {
			return false;
		}
		AbsoluteInteger room = exactItemCapacityOf(output);
		room.subtract(CompactExactStackAmount.get(output));
		AbsoluteInteger requiredOutput = ParallelNumbers.multiply(operations,
				recipe.result().getCount());
		if (room.compareTo(requiredOutput) < 0) {
			return false;
		}
		AbsoluteInteger requiredToolDamage = ParallelNumbers.multiply(operations, recipe.hammerDamage());
		return recipe.hammerDamage() == 0
				|| toolInventory.availableToolDurability() >= ParallelNumbers.toLongSaturated(requiredToolDamage);
	}

	/**
	 * Largest replicator batch allowed by the multiplier, the output room and the UU stock at 100
	 * mB per item. For example, a multiplier of 64, room for 30 and 2500 mB of UU give min(64, 30,
	 * 25) = 25. It is zero for a blank or non-replicable template or for a mismatched output or UU
	 * slot.
	 */
	private AbsoluteInteger exactReplicatorOperations() {
		if (inventory.inventory.getItemStacks().size() < 2
				|| inventory.inventory.getFluidStacks().isEmpty()) {
			return ParallelNumbers.valueOf(0L);
		}
		ItemVariant itemVariant = inventory.inventory
				.getItemStacks().getFirst().getResource();
		if (itemVariant.isBlank() || !canReplicate(itemVariant.toStack())) {
			return ParallelNumbers.valueOf(0L);
		}
		ConfigurableItemStack output = inventory.inventory.getItemStacks()
				.get(1);
		ConfigurableFluidStack uuMatter = inventory.inventory
				.getFluidStacks().getFirst();
		FluidVariant uuMatterVariant = MIFluids.UU_MATTER.variant();
		if ((!output.isResourceBlank() && !output.getVariant().equals(itemVariant))
				|| !output.isResourceAllowedByLock(itemVariant)
				|| uuMatter.isResourceBlank()
				|| !uuMatter.getVariant().equals(uuMatterVariant)
				|| !uuMatter.isResourceAllowedByLock(uuMatterVariant)) {
			return ParallelNumbers.valueOf(0L);
		}
		AbsoluteInteger operations = exactProcessingMultiplier();
		AbsoluteInteger outputRoom = exactItemCapacityOf(output);
		outputRoom.subtract(CompactExactStackAmount.get(output));
		operations = operations.compareTo(outputRoom) < 0 ? operations : outputRoom;
		AbsoluteInteger uuLimit = ParallelNumbers.fromBigInteger(
				ParallelNumbers.toBigInteger(CompactExactStackAmount.get(uuMatter))
						.divide(BigInteger.valueOf(REPLICATOR_UU_PER_ITEM)));
		return operations.compareTo(uuLimit) < 0 ? operations : uuLimit;
	}

	/**
	 * With simulate true, only checks that the batch fits the output and that the UU stock covers
	 * it. With simulate false, it also adds batch items and removes batch × 100 mB of UU. The
	 * input item is a template and is never consumed.
	 */
	private boolean replicationStep(AbsoluteInteger batch, boolean simulate) {
		if (batch == null || batch.isZero() || inventory.inventory.getItemStacks().size() < 2
				|| inventory.inventory.getFluidStacks().isEmpty()) {
			return false;
		}
		ItemVariant itemVariant = inventory.inventory
				.getItemStacks().getFirst().getResource();
		if (itemVariant.isBlank()) {
			return false;
		}
		if (!canReplicate(itemVariant.toStack())) {
			return false;
		}
		ConfigurableItemStack output = inventory.inventory.getItemStacks()
				.get(1);
		ConfigurableFluidStack uuMatter = inventory.inventory
				.getFluidStacks().getFirst();
		FluidVariant uuMatterVariant = MIFluids.UU_MATTER.variant();
		if ((!output.isResourceBlank() && !output.getVariant().equals(itemVariant))
				|| !output.isResourceAllowedByLock(itemVariant)
				|| uuMatter.isResourceBlank()
				|| !uuMatter.getVariant().equals(uuMatterVariant)
				|| !uuMatter.isResourceAllowedByLock(uuMatterVariant)) {
			return false;
		}
		AbsoluteInteger itemRoom = exactItemCapacityOf(output);
		itemRoom.subtract(CompactExactStackAmount.get(output));
		AbsoluteInteger requiredUu = ParallelNumbers.multiply(batch, REPLICATOR_UU_PER_ITEM);
		AbsoluteInteger availableUu = CompactExactStackAmount.get(uuMatter);
		if (itemRoom.compareTo(batch) < 0 || availableUu.compareTo(requiredUu) < 0) {
			return false;
		}
		if (simulate) {
			return true;
		}
		if (output.isResourceBlank()) {
			output.setKey(itemVariant);
		}
		AbsoluteInteger nextOutput = CompactExactStackAmount.get(output);
		nextOutput.add(batch);
		setExactItemAmount(output, nextOutput);
		availableUu.subtract(requiredUu);
		setExactFluidAmount(uuMatter, availableUu);
		return true;
	}

	/**
	 * Operations are limited by the multiplier, by input / ingredient count and by output room /
	 * result count, each division rounding down. For example, 50 inputs at 2 each give 25, room 40
	 * at 4 per result gives 10, and a multiplier of 64 gives 10. It is zero when the output slot
	 * holds another item or its lock refuses the result.
	 */
	private AbsoluteInteger exactForgeOperations(ForgeHammerRecipe recipe) {
		ConfigurableItemStack input = inventory.inventory.getItemStacks()
				.getFirst();
		ConfigurableItemStack output = inventory.inventory.getItemStacks()
				.get(1);
		BigInteger inputOperations = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input))
				.divide(BigInteger.valueOf(Math.max(1, recipe.count())));
		AbsoluteInteger operations = exactProcessingMultiplier();
		AbsoluteInteger inputLimit = ParallelNumbers.fromBigInteger(inputOperations);
		if (operations.compareTo(inputLimit) > 0) {
			operations = inputLimit;
		}
		ItemVariant result = ItemVariant.of(recipe.result());
		AbsoluteInteger outputRoom = exactItemCapacityOf(output);
		outputRoom.subtract(CompactExactStackAmount.get(output));
		AbsoluteInteger outputLimit = ParallelNumbers.fromBigInteger(
				ParallelNumbers.toBigInteger(outputRoom)
						.divide(BigInteger.valueOf(Math.max(1, recipe.result().getCount()))));
		if (operations.compareTo(outputLimit) > 0) {
			operations = outputLimit;
		}
		return (output.isResourceBlank() || output.getVariant().equals(result))
				&& output.isResourceAllowedByLock(result.getItem()) ? operations
						: ParallelNumbers.valueOf(0L);
	}

	/**
	 * Refuses empty or blacklisted items, items whose item handler holds anything in any slot, and
	 * items whose fluid tanks hold a blacklisted fluid.
	 */
	private static boolean canReplicate(ItemStack stack) {
		if (stack.isEmpty() || stack.is(REPLICATOR_BLACKLISTED)) {
			return false;
		}
		IItemHandler itemHandler = stack.getCapability(Capabilities.ItemHandler.ITEM);
		if (itemHandler != null) {
			for (int slot = 0; slot < itemHandler.getSlots(); slot++) {
				if (!itemHandler.getStackInSlot(slot).isEmpty()) {
					return false;
				}
			}
		}
		IFluidHandlerItem fluidHandler = stack.getCapability(Capabilities.FluidHandler.ITEM);
		if (fluidHandler != null) {
			for (int tank = 0; tank < fluidHandler.getTanks(); tank++) {
				if (fluidHandler.getFluidInTank(tank).is(REPLICATOR_BLACKLISTED_FLUIDS)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * EU charged per tick for a batch: batch × max(1, base EU per tick) × (1 + speed upgrades) ×
	 * the overclock multiplier. For example, batch 10, base 2, one speed upgrade and a multiplier
	 * of 1 give 40 EU.
	 */
	private BigInteger specialOperationEnergyEuBig(AbsoluteInteger batch) {
		if (batch == null || batch.isZero()) {
			return BigInteger.ZERO;
		}
		BigInteger base = ParallelNumbers.toBigInteger(batch)
				.multiply(BigInteger.valueOf(Math.max(1L, type.baseEuPerTick())))
				.multiply(BigInteger.valueOf(1L + Math.max(0, mekUpgrades.installed(Upgrade.SPEED))));
		return base.multiply(ParallelNumbers.toBigInteger(mekUpgrades.overclockEnergyMultiplier()));
	}

	/**
	 * The creative upgrade reports the full amount as paid without drawing any energy. Otherwise
	 * the EU are drawn from the main buffer through the FE/EU conversion.
	 */
	private BigInteger consumeSpecialEu(AbsoluteInteger batch) {
		BigInteger requested = specialOperationEnergyEuBig(batch);
		return mekUpgrades.installed("creative") > 0
				? requested
				: feEnergyState.extractExactEu(requested, miBoundaryConversion(), false);
	}

	/**
	 * Caps a planned batch by what the main buffer can pay for one tick. For example, 1000 FE at
	 * 10 FE per EU is 100 EU, and at 8 EU per batch unit the bound is 12. Creative upgrades skip
	 * the cap.
	 */
	private AbsoluteInteger capSpecialBatchByEnergy(AbsoluteInteger theoretical) {
		if (theoretical == null || theoretical.isZero()) {
			return ParallelNumbers.valueOf(0L);
		}
		if (mekUpgrades.installed("creative") > 0) {
			return theoretical.copy();
		}
		BigInteger availableEu = BigNumberValues.toBigIntegerSaturated(feEnergyState.availableNumber())
				.divide(BigInteger.valueOf(Math.max(1L, miBoundaryConversion().forgeEnergyPerEu())));
		BigInteger perBatchEu = BigInteger.valueOf(Math.max(1L, type.baseEuPerTick()))
				.multiply(BigInteger.valueOf(1L + Math.max(0, mekUpgrades.installed(Upgrade.SPEED))))
				.multiply(ParallelNumbers.toBigInteger(mekUpgrades.overclockEnergyMultiplier()));
		if (availableEu.signum() <= 0 || perBatchEu.signum() <= 0) {
			return ParallelNumbers.valueOf(0L);
		}
		AbsoluteInteger bound = ParallelNumbers.fromBigInteger(availableEu.divide(perBatchEu));
		return theoretical.compareTo(bound) <= 0 ? theoretical.copy() : bound;
	}

	private void resetSpecialOperation() {
		specialOperationTicks = 0;
		specialOperationBatch = null;
		specialOperationOutput = null;
		specialOperationWaterSources = 0;
	}

	/**
	 * Water for one cycle: batch × sources × 1000 / 8, rounded down. For example, batch 3 with 4
	 * sources gives 12000 / 8 = 1500 mB.
	 */
	private static AbsoluteInteger waterPumpOutput(AbsoluteInteger batch, int sourceCount) {
		if (batch == null || batch.isZero() || sourceCount <= 0) {
			return ParallelNumbers.valueOf(0L);
		}
		BigInteger amount = ParallelNumbers.toBigInteger(batch)
				.multiply(BigInteger.valueOf(sourceCount))
				.multiply(BigInteger.valueOf(PUMP_WATER_PER_SOURCE));
		return ParallelNumbers.fromBigInteger(amount
				.divide(BigInteger.valueOf(8L))
				.max(BigInteger.valueOf(PUMP_WATER_PER_SOURCE / 8L)));
	}

	/**
	 * Largest batch, up to the multiplier, whose output fits the output tank's free room. It is
	 * zero if the tank holds another fluid, refuses water, or has less than the smallest possible
	 * output of 125 mB free.
	 */
	private AbsoluteInteger exactWaterPumpOperations(int sourceCount) {
		if (sourceCount <= 0 || inventory.inventory.getFluidStacks().isEmpty()) {
			return ParallelNumbers.valueOf(0L);
		}
		ConfigurableFluidStack output = inventory.inventory
				.getFluidStacks().getLast();
		FluidVariant water = FluidVariant.of(Fluids.WATER);
		if ((!output.isResourceBlank() && !output.getVariant().equals(water))
				|| !output.isResourceAllowedByLock(water)) {
			return ParallelNumbers.valueOf(0L);
		}
		AbsoluteInteger room = exactFluidCapacityOf(output);
		room.subtract(CompactExactStackAmount.get(output));
		if (room.compareTo(ParallelNumbers.valueOf(125L)) < 0) {
			return ParallelNumbers.valueOf(0L);
		}
		AbsoluteInteger theoretical = exactProcessingMultiplier();
		BigInteger low = BigInteger.ZERO;
		BigInteger high = ParallelNumbers.toBigInteger(theoretical);
		BigInteger roomBig = ParallelNumbers.toBigInteger(room);
		// Binary search over batch sizes, because the output grows with the batch. The midpoint
		// rounds up so that setting low to middle always moves the bounds and the loop ends.
		while (low.compareTo(high) < 0) {
			BigInteger middle = low.add(high).add(BigInteger.ONE).shiftRight(1);
			AbsoluteInteger candidate = ParallelNumbers.fromBigInteger(middle);
			if (ParallelNumbers.toBigInteger(waterPumpOutput(candidate, sourceCount))
					.compareTo(roomBig) <= 0) {
				low = middle;
			} else {
				high = middle.subtract(BigInteger.ONE);
			}
		}
		return ParallelNumbers.fromBigInteger(low);
	}

	private boolean canInsertWaterPumpOutput(ConfigurableFluidStack output, AbsoluteInteger amount) {
		FluidVariant water = FluidVariant.of(Fluids.WATER);
		if ((!output.isResourceBlank() && !output.getVariant().equals(water))
				|| !output.isResourceAllowedByLock(water)) {
			return false;
		}
		AbsoluteInteger room = exactFluidCapacityOf(output);
		room.subtract(CompactExactStackAmount.get(output));
		return room.compareTo(amount) >= 0;
	}

	/**
	 * Counts water source blocks in the eight horizontal neighbours at the machine's own height.
	 * Odd indices are the four side neighbours and always count. Even indices are corners, which
	 * count only if a neighbouring side position is also a source. For example, sources at indices
	 * 0 and 1 count 2, but a lone corner at index 0 counts 0.
	 */
	private int getWaterSourceCount() {
		boolean[] adjacent = new boolean[8];
		int[] dx = new int[] { -1, 0, 1, 1, 1, 0, -1, -1 };
		int[] dz = new int[] { -1, -1, -1, 0, 1, 1, 1, 0 };
		for (int index = 0; index < adjacent.length; index++) {
			BlockPos position = worldPosition.offset(dx[index], 0, dz[index]);
			FluidState state = getLevel().getFluidState(position);
			adjacent[index] = state.isSource() && state.getType() == Fluids.WATER;
		}
		int count = 0;
		for (int index = 0; index < adjacent.length; index++) {
			if (adjacent[index]
					&& (index % 2 == 1 || adjacent[(index + 7) % 8] || adjacent[(index + 1) % 8])) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Shared step for turbines and diesel generators. It produces up to one tick of maximum EU,
	 * limited by free buffer room, and stores it as FE. With the creative upgrade the energy
	 * appears without burning any fluid. Progress is produced over maximum.
	 */
	private boolean tickFluidGenerator() {
		BigInteger maxEu = maxOutputEuBig();
		BigInteger produced = mekUpgrades.installed("creative") > 0
				? availableOutputEuBig().min(maxEu)
				: consumeGeneratorFluidForEnergy(maxEu);
		if (produced.signum() <= 0) {
			progress = 0.0F;
			return false;
		}
		BigNumber accepted = feEnergyState.produceEnergy(
				BigNumberValues.of(euToFeBig(produced)), false);
		if (accepted.signum() <= 0) {
			progress = 0.0F;
			return false;
		}
		progress = ratioAsProgress(produced, maxEu);
		return true;
	}

	/**
	 * Extreme Reactors fuel step. It needs the integration, a fuel item and started startup
	 * energy. It splits the fuel over parallel lanes, runs ExtremeReactorModel with the stored
	 * temperatures, adds the generated FE, then burns fuel in fractional units and turns whole
	 * consumed items into waste.
	 */
	private boolean tickExtremeReactor() {
		if (!ExtremeReactorsIntegration.isAvailable()
				|| inventory.inventory.getItemStacks().isEmpty()) {
			progress = 0.0F;
			return false;
		}
		ConfigurableItemStack input = inventory.inventory.getItemStacks()
				.getFirst();
		// An empty fuel slot only lets the reactor cool.
		if (input.isEmpty()) {
			return coolExtremeReactor();
		}
		if (!ensureNuclearStarted()) {
			progress = 0.0F;
			return false;
		}
		ExtremeReactorsIntegration.FuelProfile profile = extremeFuelProfile(
				input.getResource().toStack(1));
		if (!profile.valid()) {
			progress = 0.0F;
			return false;
		}
		// If this fuel makes waste and no output slot can take it, the reactor cools instead of
		// burning.
		BigInteger wasteRoom = itemOutputRoom(ItemVariant.of(profile.waste()));
		if (profile.wasteUnitsPerFuelUnit() > 0.0D && wasteRoom.signum() <= 0) {
			return coolExtremeReactor();
		}
		// Parallel lanes are the processing multiplier × (1 + speed upgrades).
		BigInteger parallel = extremeParallelBig();
		if (parallel.signum() <= 0) {
			progress = 0.0F;
			return false;
		}
		BigInteger inputItems = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input));
		BigDecimal fuelUnitsPerItem = BigDecimal.valueOf(1000L);
		// Fuel left counts 1000 units per item minus the units already burned from the current
		// item. For example, 3 items with 250 units burned give 2750.
		BigDecimal totalFuelUnitsExact = new BigDecimal(inputItems)
				.multiply(fuelUnitsPerItem)
				.subtract(BigDecimal.valueOf(Math.max(0.0D, extremeFuelProgress)));
		if (totalFuelUnitsExact.signum() <= 0) {
			progress = 0.0F;
			return coolExtremeReactor();
		}
		finiteDouble(totalFuelUnitsExact);
		// Each lane sees an equal share of the fuel, capped at 3.6E06 units before it is passed to
		// the model.
		BigDecimal fuelPerLaneExact = totalFuelUnitsExact.divide(new BigDecimal(parallel),
				MathContext.DECIMAL128);
		double fuelPerLane = Math.min(3.6E06D,
				finiteDouble(fuelPerLaneExact));
		double wastePerLane = extremeWasteUnits(profile.waste(), parallel);
		ExtremeReactorModel.Simulation simulation = ExtremeReactorModel.simulate(profile,
				fuelPerLane, wastePerLane, extremeFuelTemperature, extremeReactorTemperature,
				ExtremeReactorsIntegration.basicEnergyGenerationEfficiency(),
				ExtremeReactorsIntegration.adjustedPowerProductionMultiplier());
		extremeFuelTemperature = simulation.fuelTemperature();
		extremeReactorTemperature = simulation.reactorTemperature();
		// FE is the per-lane result times the lane count, capped by the maximum output, and is
		// added only up to the buffer's free room.
		BigInteger targetFe = scaleExtremePerLane(simulation.generatedFePerLane(), parallel)
				.min(maxExtremeOutputFeBig());
		BigInteger roomFe = availableOutputFeBig();
		if (roomFe.signum() > 0 && targetFe.signum() > 0) {
			feEnergyState.produceEnergy(BigNumberValues.of(targetFe.min(roomFe)), false);
		}
		// Fuel use scales with the lane count and never exceeds the fuel actually left.
		BigDecimal fuelUsageExact = scaledExtremeDecimal(simulation.fuelUsageUnits(), parallel);
		if (fuelUsageExact.signum() > 0) {
			if (fuelUsageExact.compareTo(totalFuelUnitsExact) > 0) {
				fuelUsageExact = totalFuelUnitsExact;
			}
			// Fuel use is also limited so the waste it makes fits the output slots.
			double wasteRate = Math.max(0.0D, profile.wasteUnitsPerFuelUnit());
			if (wasteRate > 0.0D) {
				// The waste limit in fuel units is the waste room × 1000, minus the waste already
				// pending, divided by the waste produced per fuel unit. For example, room for 2
				// items, 500 pending and a rate of 0.5 allow (2000 − 500) / 0.5 = 3000 fuel units.
				BigDecimal wasteLimit = new BigDecimal(wasteRoom)
						.multiply(fuelUnitsPerItem)
						.subtract(BigDecimal.valueOf(Math.max(0.0D, extremeWasteProgress)))
						.max(BigDecimal.ZERO)
						.divide(BigDecimal.valueOf(wasteRate), MathContext.DECIMAL128);
				fuelUsageExact = fuelUsageExact.min(wasteLimit);
			}
			// Burned units include the carried progress. Whole thousands are removed as input
			// items and the remainder is carried forward. For example, progress 400 plus use 1800
			// gives 2200, which removes 2 items and leaves 200.
			BigDecimal consumedFuelUnits = BigDecimal.valueOf(Math.max(0.0D, extremeFuelProgress))
					.add(fuelUsageExact);
			BigInteger completeFuel = consumedFuelUnits.divide(fuelUnitsPerItem,
					0, RoundingMode.FLOOR).toBigInteger();
			if (completeFuel.compareTo(inputItems) > 0) {
				completeFuel = inputItems;
			}
			BigDecimal remainingFuelUnits = consumedFuelUnits.subtract(
					new BigDecimal(completeFuel).multiply(fuelUnitsPerItem));
			extremeFuelProgress = Math.max(0.0D, remainingFuelUnits.doubleValue());
			if (completeFuel.signum() > 0) {
				AbsoluteInteger remainingInput = CompactExactStackAmount.get(input);
				remainingInput.subtract(ParallelNumbers.fromBigInteger(completeFuel));
				setExactItemAmount(input, remainingInput);
			}
			// Waste is accounted the same way: fuel use × waste rate, plus the pending waste, with
			// whole thousands inserted as items and the rest carried.
			BigDecimal wasteUnits = fuelUsageExact.multiply(
					BigDecimal.valueOf(Math.max(0.0D, profile.wasteUnitsPerFuelUnit())));
			BigDecimal totalWasteUnits = BigDecimal.valueOf(Math.max(0.0D, extremeWasteProgress))
					.add(wasteUnits);
			BigInteger completeWaste = totalWasteUnits.divide(fuelUnitsPerItem,
					0, RoundingMode.FLOOR).toBigInteger();
			BigDecimal remainingWasteUnits = totalWasteUnits.subtract(
					new BigDecimal(completeWaste).multiply(fuelUnitsPerItem));
			extremeWasteProgress = Math.max(0.0D, remainingWasteUnits.doubleValue());
			if (completeWaste.signum() > 0) {
				insertExtremeProducts(profile.waste(), completeWaste);
			}
		}
		// Progress is the FE target over the maximum output, clamped to 0..1, and is 1 when the
		// target reaches or exceeds the maximum.
		BigInteger maxOutput = maxExtremeOutputFeBig();
		if (targetFe.signum() <= 0 || maxOutput.signum() <= 0) {
			progress = 0.0F;
		} else if (targetFe.compareTo(maxOutput) >= 0) {
			progress = 1.0F;
		} else {
			double max = maxOutput.doubleValue();
			double generated = targetFe.doubleValue();
			progress = Double.isFinite(max) && max > 0.0D
					? (float) Math.clamp(generated / max, 0.0D, 1.0D)
					: 1.0F;
		}
		return fuelUsageExact.signum() > 0 || targetFe.signum() > 0;
	}

	/**
	 * Runs one cooling step of the model. The reactor counts as active while either temperature
	 * still moves by more than 1e-9.
	 */
	private boolean coolExtremeReactor() {
		double oldFuelTemperature = extremeFuelTemperature;
		double oldReactorTemperature = extremeReactorTemperature;
		ExtremeReactorModel.Simulation simulation = ExtremeReactorModel.cool(
				extremeFuelTemperature, extremeReactorTemperature);
		extremeFuelTemperature = simulation.fuelTemperature();
		extremeReactorTemperature = simulation.reactorTemperature();
		progress = 0.0F;
		return Math.abs(oldFuelTemperature - extremeFuelTemperature) > 1.0E-9D
				|| Math.abs(oldReactorTemperature - extremeReactorTemperature) > 1.0E-9D;
	}

	/**
	 * Waste units per lane for the model: whole waste items already in the output slots × 1000,
	 * plus the pending waste units, divided over the lanes.
	 */
	private double extremeWasteUnits(ItemStack waste, BigInteger parallel) {
		BigInteger wasteItems = BigInteger.ZERO;
		ItemVariant wasteVariant = ItemVariant.of(waste);
		for (ConfigurableItemStack output : inventory.inventory.getItemStacks()
				.subList(itemInputCount(), itemInputCount() + itemOutputCount())) {
			if (!output.isResourceBlank() && output.getVariant().equals(wasteVariant)) {
				wasteItems = wasteItems.add(ParallelNumbers.toBigInteger(CompactExactStackAmount.get(output)));
			}
		}
		BigDecimal total = new BigDecimal(wasteItems)
				.multiply(BigDecimal.valueOf(1000L))
				.add(BigDecimal.valueOf(Math.max(0.0D, extremeWasteProgress)));
		return parallel.signum() <= 0 ? 0.0D
				: Math.max(0.0D, finiteDouble(total.divide(new BigDecimal(parallel),
						MathContext.DECIMAL128)));
	}

	private BigInteger extremeParallelBig() {
		return ParallelNumbers.toBigInteger(exactProcessingMultiplier())
				.multiply(BigInteger.valueOf(1L
						+ mekUpgrades.installed(Upgrade.SPEED)));
	}

	/**
	 * Scales a per-lane amount to all lanes, truncating toward zero. Non-finite or non-positive
	 * amounts give zero.
	 */
	private static BigInteger scaleExtremePerLane(double amount, BigInteger parallel) {
		if (!Double.isFinite(amount) || amount <= 0.0D || parallel.signum() <= 0) {
			return BigInteger.ZERO;
		}
		return BigDecimal.valueOf(amount).multiply(new BigDecimal(parallel)).toBigInteger();
	}

	private static BigDecimal scaledExtremeDecimal(double amount, BigInteger parallel) {
		if (!Double.isFinite(amount) || amount <= 0.0D || parallel.signum() <= 0) {
			return BigDecimal.ZERO;
		}
		return BigDecimal.valueOf(amount).multiply(new BigDecimal(parallel));
	}

	/**
	 * Converts to double, turning an overflow to infinity into Double.MAX_VALUE so the divisions
	 * and comparisons that follow stay finite.
	 */
	private static double finiteDouble(BigDecimal value) {
		double result = value.doubleValue();
		return Double.isFinite(result) ? result : Double.MAX_VALUE;
	}

	/**
	 * Keeps the profile for the current fuel. When the fuel kind changes, the burned-unit progress
	 * is dropped, because it belonged to the previous fuel. After a reload the cached stack is
	 * empty, so the saved progress survives the first lookup.
	 */
	private ExtremeReactorsIntegration.FuelProfile extremeFuelProfile(ItemStack input) {
		if (cachedExtremeFuelProfile == null
				|| !ItemStack.isSameItemSameComponents(cachedExtremeFuelStack, input)) {
			if (!cachedExtremeFuelStack.isEmpty()) {
				extremeFuelProgress = 0.0D;
			}
			cachedExtremeFuelStack = input.copyWithCount(1);
			cachedExtremeFuelProfile = ExtremeReactorsIntegration.profile(input);
		}
		return cachedExtremeFuelProfile;
	}

	/**
	 * The free room of an output slot for the item. It is zero when the slot holds another item or
	 * its lock refuses this one, and zero or less means no room.
	 */
	private AbsoluteInteger outputRoom(ConfigurableItemStack output, ItemVariant variant) {
		if ((!output.isResourceBlank() && !output.getVariant().equals(variant))
				|| !output.isResourceAllowedByLock(variant.getItem())) {
			return ParallelNumbers.valueOf(0L);
		}
		AbsoluteInteger room = exactItemCapacityOf(output);
		room.subtract(CompactExactStackAmount.get(output));
		return room;
	}

	/**
	 * Sums the free room of output slots that can take the item.
	 */
	private BigInteger itemOutputRoom(ItemVariant variant) {
		AbsoluteInteger capacity = ParallelNumbers.valueOf(0L);
		for (ConfigurableItemStack output : inventory.inventory.getItemStacks()
				.subList(itemInputCount(), itemInputCount() + itemOutputCount())) {
			AbsoluteInteger room = outputRoom(output, variant);
			if (room.compareTo(ParallelNumbers.valueOf(0L)) > 0) {
				capacity.add(room);
			}
		}
		return ParallelNumbers.toBigInteger(capacity);
	}

	/**
	 * Fills output slots in order, keying blank slots to the product. It returns false if some
	 * amount found no room; slots already filled keep their items.
	 */
	private boolean insertExtremeProducts(ItemStack product, BigInteger amount) {
		if (amount == null || amount.signum() <= 0) {
			return true;
		}
		ItemVariant variant = ItemVariant.of(product);
		AbsoluteInteger remaining = ParallelNumbers.fromBigInteger(amount);
		for (ConfigurableItemStack output : inventory.inventory.getItemStacks()
				.subList(itemInputCount(), itemInputCount() + itemOutputCount())) {
			AbsoluteInteger room = outputRoom(output, variant);
			if (room.compareTo(ParallelNumbers.valueOf(0L)) <= 0) {
				continue;
			}
			AbsoluteInteger accepted = room.compareTo(remaining) < 0 ? room : remaining.copy();
			if (accepted.isZero()) {
				continue;
			}
			if (output.isResourceBlank()) {
				output.setKey(variant);
			}
			AbsoluteInteger next = CompactExactStackAmount.get(output);
			next.add(accepted);
			setExactItemAmount(output, next);
			remaining.subtract(accepted);
			if (remaining.isZero()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * MI nuclear reactor step. It needs fuel and coolant, the one-time startup charge and free
	 * buffer room. It plans whole rods with CompactNuclearFuelBatch, caps them by the coolant that
	 * can become steam, inserts the neutron products, removes the rods and adds the rods' EU as
	 * FE.
	 */
	private boolean tickNuclearReactor() {
		if (!canPrimeNuclearReactor() || !ensureNuclearStarted()) {
			progress = 0.0F;
			return false;
		}
		BigInteger targetEu = maxOutputEuBig();
		BigInteger roomEu = availableOutputEuBig();
		ConfigurableItemStack input = inventory.inventory.getItemStacks().getFirst();
		if (roomEu.signum() <= 0 || input.isEmpty()
				|| !(input.getResource().getItem() instanceof NuclearFuel fuel)) {
			progress = 0.0F;
			return false;
		}
		// Works on a one-item copy. A copy with no desintegrations left is treated as a fresh rod
		// with the maximum.
		ItemStack working = input.getResource().toStack(1);
		int remaining = fuel.getRemainingDesintegrations(working);
		if (remaining <= 0) {
			remaining = fuel.desintegrationMax;
			fuel.setRemainingDesintegrations(working, remaining);
		}
		long euPerDisintegration = Math.max(1L, fuel.totalEUbyDesintegration);
		// Only completedRods of the plan is used here. Its inputs are the EU target, the free
		// room, the exact rod count, the remaining and maximum desintegrations, the EU per
		// desintegration, and the product room expressed in rods.
		CompactNuclearFuelBatch.ExactResult planned = CompactNuclearFuelBatch.planExact(targetEu, roomEu,
				ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input)), remaining,
				fuel.desintegrationMax, euPerDisintegration, nuclearProductCapacityRodsExact(fuel));
		if (planned.completedRods().signum() <= 0) {
			progress = 0.0F;
			return false;
		}
		// Each rod needs 1 mB of coolant turned into 16 mB of steam, so the count that actually
		// completes can be lower than planned. The EU is computed from the rods that really
		// completed.
		BigInteger completedRods = tryProduceNuclearSteam(planned.completedRods());
		BigInteger generatedEu = CompactNuclearFuelBatch.energyFor(completedRods, remaining, fuel.desintegrationMax,
				euPerDisintegration);
		if (completedRods.signum() <= 0 || !insertNuclearProducts(fuel, completedRods)) {
			progress = 0.0F;
			return false;
		}
		AbsoluteInteger nextAmount = CompactExactStackAmount.get(input);
		nextAmount.subtract(ParallelNumbers.fromBigInteger(completedRods));
		setExactItemAmount(input, nextAmount);
		// Rods left behind are re-keyed as full rods, so every item in the stack shares one
		// desintegration value.
		if (!input.isEmpty()) {
			fuel.setRemainingDesintegrations(working, fuel.desintegrationMax);
			input.setKey(ItemVariant.of(working));
		}
		BigNumber accepted = feEnergyState.produceEnergy(BigNumberValues.of(euToFeBig(generatedEu)), false);
		progress = ratioAsProgress(generatedEu, targetEu);
		return accepted.signum() > 0;
	}

	/**
	 * A reactor can start only with a nuclear fuel item and a non-zero amount of coolant present.
	 */
	private boolean canPrimeNuclearReactor() {
		if (inventory.inventory.getItemStacks().isEmpty() || inventory.inventory.getFluidStacks().isEmpty()) {
			return false;
		}
		ConfigurableItemStack input = inventory.inventory.getItemStacks().getFirst();
		ConfigurableFluidStack coolant = inventory.inventory.getFluidStacks().getFirst();
		return !input.isEmpty() && input.getResource().getItem() instanceof NuclearFuel
				&& !coolant.isEmpty() && !CompactExactStackAmount.get(coolant).isZero();
	}

	/**
	 * Charges one startup's worth of energy, one tick of maximum output in FE, from the startup
	 * buffer the first time and then sets nuclearStarted. A zero requirement or a buffer below it
	 * blocks startup.
	 */
	private boolean ensureNuclearStarted() {
		if (nuclearStarted) {
			return true;
		}
		BigInteger required = nuclearStartupRequiredBig();
		if (required.signum() == 0
				|| nuclearStartupEnergyState.storedNumber().compareTo(BigNumberValues.of(required)) < 0) {
			return false;
		}
		nuclearStartupEnergyState.consumeEnergy(BigNumberValues.of(required), false);
		nuclearStarted = true;
		return true;
	}

	/**
	 * Maps the coolant in the first fluid slot to its steam: water, heavy water, and their
	 * high-pressure forms. Any other fluid produces nothing.
	 */
	private BigInteger tryProduceNuclearSteam(BigInteger operationCount) {
		if (operationCount == null || operationCount.signum() <= 0) {
			return BigInteger.ZERO;
		}
		ConfigurableFluidStack input = inventory.inventory.getFluidStacks().getFirst();
		if (input.isEmpty() || CompactExactStackAmount.get(input).isZero()) {
			return BigInteger.ZERO;
		}
		Fluid coolant = input.getResource().getFluid();
		if (coolant == Fluids.WATER) {
			return tryProduceNuclearSteam(Fluids.WATER, MIFluids.STEAM.asFluid(), operationCount);
		}
		if (coolant == MIFluids.HEAVY_WATER.asFluid()) {
			return tryProduceNuclearSteam(MIFluids.HEAVY_WATER.asFluid(),
					MIFluids.HEAVY_WATER_STEAM.asFluid(), operationCount);
		}
		if (coolant == MIFluids.HIGH_PRESSURE_WATER.asFluid()) {
			return tryProduceNuclearSteam(MIFluids.HIGH_PRESSURE_WATER.asFluid(),
					MIFluids.HIGH_PRESSURE_STEAM.asFluid(), operationCount);
		}
		if (coolant == MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid()) {
			return tryProduceNuclearSteam(MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid(),
					MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid(), operationCount);
		}
		return BigInteger.ZERO;
	}

	/**
	 * Converts up to operationCount mB of coolant, limited by steam room rounded down to multiples
	 * of 16 and by the coolant in stock. For example, 10 operations with 100 mB of room give 96 mB
	 * of steam from 6 mB of coolant; with only 4 mB of coolant, 64 mB of steam and 4 completed.
	 * Steam is inserted before coolant is removed, and nothing is removed if the insert fails.
	 */
	private BigInteger tryProduceNuclearSteam(Fluid coolant, Fluid steam, BigInteger operationCount) {
		BigInteger requestedSteam = operationCount.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		ConfigurableFluidStack input = inventory.inventory.getFluidStacks().getFirst();
		FluidVariant.of(coolant);
		FluidVariant steamVariant = FluidVariant.of(steam);
		BigInteger outputCapacity = ParallelNumbers.toBigInteger(exactFluidOutputCapacity(steamVariant));
		BigInteger producibleSteam = requestedSteam.min(outputCapacity).divide(BigInteger.valueOf(STEAM_PER_WATER))
				.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		if (producibleSteam.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger coolantNeeded = producibleSteam.divide(BigInteger.valueOf(STEAM_PER_WATER));
		BigInteger availableCoolant = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input));
		BigInteger extractedCoolant = coolantNeeded.min(availableCoolant);
		BigInteger producedSteam = extractedCoolant.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		BigInteger completed = producedSteam.divide(BigInteger.valueOf(STEAM_PER_WATER));
		if (completed.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger actualSteam = completed.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		if (!insertExactFluid(steamVariant, ParallelNumbers.fromBigInteger(actualSteam))) {
			return BigInteger.ZERO;
		}
		AbsoluteInteger remainingCoolant = CompactExactStackAmount.get(input);
		remainingCoolant.subtract(ParallelNumbers.fromBigInteger(completed));
		setExactFluidAmount(input, remainingCoolant);
		return completed;
	}

	/**
	 * Output room for the fuel's neutron product, expressed in whole rods. It is null when the
	 * fuel has no product or needs a non-positive amount.
	 */
	private BigInteger nuclearProductCapacityRodsExact(NuclearFuel fuel) {
		ItemVariant product = fuel.getNeutronProduct();
		if (product == null || product.isBlank()) {
			return null;
		}
		long required = fuel.getNeutronProductAmount();
		if (required <= 0L) {
			return null;
		}
		return itemOutputRoom(product).divide(BigInteger.valueOf(required));
	}

	/**
	 * Adds completedRods × the product amount per rod to the output slots in order. A fuel without
	 * a product always succeeds.
	 */
	private boolean insertNuclearProducts(NuclearFuel fuel, BigInteger completedRods) {
		if (completedRods == null || completedRods.signum() <= 0) {
			return true;
		}
		ItemVariant product = fuel.getNeutronProduct();
		if (product == null || product.isBlank()) {
			return true;
		}
		AbsoluteInteger remaining = ParallelNumbers.fromBigInteger(
				completedRods.multiply(BigInteger.valueOf(fuel.getNeutronProductAmount())));
		for (ConfigurableItemStack output : inventory.inventory.getItemStacks()
				.subList(itemInputCount(), itemInputCount() + itemOutputCount())) {
			AbsoluteInteger room = outputRoom(output, product);
			if (room.compareTo(ParallelNumbers.valueOf(0L)) <= 0) {
				continue;
			}
			AbsoluteInteger accepted = room.compareTo(remaining) < 0 ? room : remaining.copy();
			if (accepted.isZero()) {
				continue;
			}
			if (output.isResourceBlank()) {
				output.setKey(product);
			}
			AbsoluteInteger next = CompactExactStackAmount.get(output);
			next.add(accepted);
			setExactItemAmount(output, next);
			remaining.subtract(accepted);
			if (remaining.isZero()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The expanded capacity from CompactFactorySlotCapacity, unless it still holds the UNEXPANDED
	 * marker, in which case the slot's long capacity is used.
	 */
	private AbsoluteInteger exactItemCapacityOf(ConfigurableItemStack stack) {
		if (stack instanceof CompactFactorySlotCapacity expanded) {
			AbsoluteInteger exact = expanded.mekmi$getFactoryCapacityExact();
			if (exact.compareTo(CompactFactorySlotCapacity.UNEXPANDED) != 0) {
				return exact;
			}
		}
		return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
	}

	private AbsoluteInteger exactFluidCapacityOf(ConfigurableFluidStack stack) {
		if (stack instanceof CompactFactoryFluidCapacity expanded) {
			AbsoluteInteger exact = expanded.mekmi$getFactoryFluidCapacityExact();
			if (exact.compareTo(CompactFactoryFluidCapacity.UNEXPANDED) != 0) {
				return exact;
			}
		}
		return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
	}

	/**
	 * Total free room, across fluid outputs, for slots that are empty or hold this fluid and whose
	 * lock allows it.
	 */
	private AbsoluteInteger exactFluidOutputCapacity(FluidVariant variant) {
		AbsoluteInteger capacity = ParallelNumbers.valueOf(0L);
		for (ConfigurableFluidStack output : inventory.inventory.getFluidStacks()
				.subList(fluidInputCount(), fluidInputCount() + fluidOutputCount())) {
			if ((!output.isResourceBlank() && !output.getVariant().equals(variant))
					|| !output.isResourceAllowedByLock(variant)) {
				continue;
			}
			AbsoluteInteger room = exactFluidCapacityOf(output);
			room.subtract(CompactExactStackAmount.get(output));
			if (room.compareTo(ParallelNumbers.valueOf(0L)) > 0) {
				capacity.add(room);
			}
		}
		return capacity;
	}

	/**
	 * Fills compatible output tanks in order, keying blank ones to the fluid. When it returns
	 * false, the tanks filled so far keep their fluid, so callers size the amount with
	 * exactFluidOutputCapacity first.
	 */
	private boolean insertExactFluid(FluidVariant variant, AbsoluteInteger amount) {
		AbsoluteInteger remaining = amount.copy();
		for (ConfigurableFluidStack output : inventory.inventory.getFluidStacks()
				.subList(fluidInputCount(), fluidInputCount() + fluidOutputCount())) {
			if ((!output.isResourceBlank() && !output.getVariant().equals(variant))
					|| !output.isResourceAllowedByLock(variant)) {
				continue;
			}
			AbsoluteInteger room = exactFluidCapacityOf(output);
			room.subtract(CompactExactStackAmount.get(output));
			if (room.compareTo(ParallelNumbers.valueOf(0L)) <= 0) {
				continue;
			}
			AbsoluteInteger accepted = room.compareTo(remaining) < 0 ? room : remaining.copy();
			if (accepted.isZero()) {
				continue;
			}
			if (output.isResourceBlank()) {
				output.setKey(variant);
			}
			AbsoluteInteger next = CompactExactStackAmount.get(output);
			next.add(accepted);
			setExactFluidAmount(output, next);
			remaining.subtract(accepted);
			if (remaining.isZero()) {
				return true;
			}
		}
		return remaining.isZero();
	}

	/**
	 * A zero amount empties the slot, which also clears its key. Otherwise the long amount
	 * saturates while the exact amount is stored next to it.
	 */
	private static void setExactItemAmount(ConfigurableItemStack stack, AbsoluteInteger amount) {
		if (amount.isZero()) {
			stack.empty();
			return;
		}
		stack.setAmount(ParallelNumbers.toLongSaturated(amount));
		CompactExactStackAmount.set(stack, amount);
	}

	private static void setExactFluidAmount(ConfigurableFluidStack stack, AbsoluteInteger amount) {
		if (amount.isZero()) {
			stack.empty();
			return;
		}
		stack.setAmount(ParallelNumbers.toLongSaturated(amount));
		CompactExactStackAmount.set(stack, amount);
	}

	/**
	 * Turns buffered fuel EU into heat, with a full tick of maxEu worth 32 degrees. For example,
	 * maxEu 320 makes 10 EU per degree, so at 2490 degrees at most 100 EU are used, reaching 2500.
	 * The boiler loses one degree only when the buffer is empty.
	 */
	private void heatBoiler(BigInteger maxEu, boolean consumeFuel) {
		if (maxEu == null || maxEu.signum() <= 0) {
			return;
		}
		BigInteger euPerDegree = maxEu.divide(BigInteger.valueOf(32L)).max(BigInteger.ONE);
		BigDecimal temperatureGap = BigDecimal.valueOf(
				Math.max(0.0D, BOILER_MAX_TEMPERATURE - boilerTemperature));
		BigInteger temperatureLimit = temperatureGap
				.multiply(new BigDecimal(euPerDegree))
				.setScale(0, RoundingMode.CEILING)
				.toBigInteger();
		BigInteger maxInsertion = fuelEuBuffer.min(maxEu).min(temperatureLimit);
		if (maxInsertion.signum() > 0) {
			fuelEuBuffer = fuelEuBuffer.subtract(maxInsertion);
			boilerTemperature = Math.min(BOILER_MAX_TEMPERATURE, boilerTemperature
					+ finiteDouble(new BigDecimal(maxInsertion))
							/ finiteDouble(new BigDecimal(euPerDegree)));
		} else if (fuelEuBuffer.signum() == 0) {
			boilerTemperature = Math.max(0.0D, boilerTemperature - 1.0D);
		}
		if (!consumeFuel) {
			return;
		}
		// Item fuel is burned only when the buffer falls below one tick, while fluid fuel keeps it
		// near 100 ticks. A fluid-fuelled boiler therefore holds a larger reserve.
		if (fuelEuBuffer.compareTo(maxEu) < 0) {
			consumeItemFuel(maxEu);
		}
		if (fuelEuBuffer.compareTo(maxEu.multiply(BigInteger.valueOf(100L))) < 0) {
			consumeFluidFuel(maxEu);
		}
	}

	private void coolBoiler(boolean fast) {
		BigInteger maxEu = maxOutputEuBig();
		BigInteger euPerDegree = maxEu.divide(BigInteger.valueOf(32L)).max(BigInteger.ONE);
		double cooling = fast
				? 0.8D * finiteDouble(new BigDecimal(maxEu)) / finiteDouble(new BigDecimal(euPerDegree))
				: 1.0D;
		boilerTemperature = Math.max(0.0D, boilerTemperature - cooling);
		progress = boilerBurnProgress(maxEu);
	}

	private void consumeItemFuel(BigInteger maxEu) {
		if (inventory.inventory.getItemStacks().isEmpty()) {
			return;
		}
		ConfigurableItemStack stack = inventory.inventory.getItemStacks().getFirst();
		if (stack.isEmpty()) {
			return;
		}
		if (!ItemStackHelper.consumeFuel(stack, true)) {
			return;
		}
		ItemStack fuel = stack.getResource().toStack(1);
		int burnTime = fuel.getBurnTime(null);
		if (burnTime <= 0) {
			return;
		}
		// One item is worth burn time × 40 EU, and just enough items are burned to cover the
		// shortfall below one tick. For example, maxEu 320 with 100 buffered burns a single
		// 1600-tick item worth 64000 EU.
		BigInteger fuelValue = BigInteger.valueOf(burnTime).multiply(BigInteger.valueOf(40L));
		BigInteger missing = maxEu.subtract(fuelEuBuffer).max(BigInteger.ZERO);
		BigInteger requiredItems = ceilDivide(missing, fuelValue);
		BigInteger availableItems = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(stack));
		BigInteger consumedItems = availableItems.min(requiredItems);
		if (consumedItems.signum() <= 0) {
			return;
		}
		AbsoluteInteger next = CompactExactStackAmount.get(stack);
		next.subtract(ParallelNumbers.fromBigInteger(consumedItems));
		setExactItemAmount(stack, next);
		fuelEuBuffer = fuelEuBuffer.add(consumedItems.multiply(fuelValue));
		burningItemTotalEu = fuelValue;
	}

	/**
	 * Burns fuel from the first input tank holding a fluid with a positive fuel value, at twice
	 * its listed EU per mB, up to 100 ticks of maxEu. The division rounds down, so the buffer can
	 * stay below the target by less than one mB's worth.
	 */
	private void consumeFluidFuel(BigInteger maxEu) {
		for (int index = 0; index < fluidInputCount(); index++) {
			ConfigurableFluidStack stack = inventory.inventory.getFluidStacks().get(index);
			if (stack.isEmpty()) {
				continue;
			}
			long euPerMb = FluidFuel.getEu(stack.getResource().getFluid()) * 2L;
			if (euPerMb <= 0L) {
				continue;
			}
			BigInteger target = maxEu.multiply(BigInteger.valueOf(100L));
			BigInteger wanted = target.subtract(fuelEuBuffer).max(BigInteger.ZERO)
					.divide(BigInteger.valueOf(euPerMb));
			BigInteger available = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(stack));
			BigInteger consumed = wanted.min(available);
			if (consumed.signum() <= 0) {
				continue;
			}
			AbsoluteInteger next = CompactExactStackAmount.get(stack);
			next.subtract(ParallelNumbers.fromBigInteger(consumed));
			setExactFluidAmount(stack, next);
			fuelEuBuffer = fuelEuBuffer.add(consumed.multiply(BigInteger.valueOf(euPerMb)));
			burningItemTotalEu = BigInteger.ZERO;
			return;
		}
	}

	/**
	 * Steam output rises linearly from nothing at 100 degrees to maxEu at 2500. Normal boilers
	 * make 1 mB of steam per EU and high-pressure boilers use 8 EU per mB; ordinary water is tried
	 * before heavy water. For example, maxEu 320 at 1300 degrees allows 160 EU, which gives 160 mB
	 * of steam from 10 mB of water and cools by 16 degrees plus 0.8 × 160 / 10 = 12.8 degrees for
	 * the unused EU.
	 */
	private BigInteger produceSteam(BigInteger maxEu) {
		BigInteger euPerDegree = maxEu.divide(BigInteger.valueOf(32L)).max(BigInteger.ONE);
		BigInteger produced = BigInteger.ZERO;
		if (boilerTemperature > 100.0D) {
			BigDecimal temperatureFraction = BigDecimal
					.valueOf(boilerTemperature - 100.0D)
					.divide(BigDecimal.valueOf(2400.0D), MathContext.DECIMAL128);
			BigInteger availableEu = new BigDecimal(maxEu)
					.multiply(temperatureFraction)
					.setScale(0, RoundingMode.DOWN)
					.toBigInteger();
			if (availableEu.signum() > 0) {
				if (type.usesHighPressureWater()) {
					produced = tryProduceSteam(MIFluids.HIGH_PRESSURE_WATER.asFluid(),
							MIFluids.HIGH_PRESSURE_STEAM.asFluid(), 8L, availableEu);
					if (produced.signum() <= 0) {
						produced = tryProduceSteam(MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid(),
								MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid(), 8L,
								availableEu);
					}
				} else {
					produced = tryProduceSteam(Fluids.WATER, MIFluids.STEAM.asFluid(), 1L,
							availableEu);
					if (produced.signum() <= 0) {
						produced = tryProduceSteam(MIFluids.HEAVY_WATER.asFluid(),
								MIFluids.HEAVY_WATER_STEAM.asFluid(), 1L, availableEu);
					}
				}
			}
		}
		BigInteger unusedEu = maxEu.subtract(produced).max(BigInteger.ZERO);
		double productionCooling = finiteDouble(new BigDecimal(produced))
				/ finiteDouble(new BigDecimal(euPerDegree));
		double continuousCooling = 0.8D * finiteDouble(new BigDecimal(unusedEu))
				/ finiteDouble(new BigDecimal(euPerDegree));
		boilerTemperature = Math.max(0.0D,
				boilerTemperature - productionCooling - continuousCooling);
		return produced;
	}

	/**
	 * Returns the EU spent, as steam × EU per mB. Steam is limited by the EU, by output room
	 * rounded down to multiples of 16, and by the matching water summed over both input tanks.
	 * Steam is inserted before water is drawn, and the water comes from the input tanks in order.
	 */
	private BigInteger tryProduceSteam(Fluid water, Fluid steam, long euPerSteamMb,
			BigInteger availableEu) {
		BigInteger steamLimit = availableEu.divide(BigInteger.valueOf(euPerSteamMb));
		if (steamLimit.signum() <= 0) {
			return BigInteger.ZERO;
		}
		FluidVariant waterKey = FluidVariant.of(water);
		FluidVariant steamKey = FluidVariant.of(steam);
		BigInteger outputCapacity = ParallelNumbers.toBigInteger(exactFluidOutputCapacity(steamKey));
		BigInteger producibleSteam = steamLimit.min(outputCapacity).divide(BigInteger.valueOf(STEAM_PER_WATER))
				.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		if (producibleSteam.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger waterNeeded = producibleSteam.divide(BigInteger.valueOf(STEAM_PER_WATER));
		BigInteger availableWater = BigInteger.ZERO;
		for (ConfigurableFluidStack input : inventory.inventory.getFluidStacks().subList(0, fluidInputCount())) {
			if (input.getVariant().equals(waterKey)) {
				availableWater = availableWater.add(ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input)));
			}
		}
		BigInteger extractedWater = waterNeeded.min(availableWater);
		if (extractedWater.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger insertedSteam = extractedWater.multiply(BigInteger.valueOf(STEAM_PER_WATER));
		if (!insertExactFluid(steamKey, ParallelNumbers.fromBigInteger(insertedSteam))) {
			return BigInteger.ZERO;
		}
		BigInteger remainingWater = extractedWater;
		for (ConfigurableFluidStack input : inventory.inventory.getFluidStacks().subList(0, fluidInputCount())) {
			if (!input.getVariant().equals(waterKey) || remainingWater.signum() <= 0) {
				continue;
			}
			BigInteger available = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(input));
			BigInteger consumed = available.min(remainingWater);
			if (consumed.signum() <= 0) {
				continue;
			}
			AbsoluteInteger next = CompactExactStackAmount.get(input);
			next.subtract(ParallelNumbers.fromBigInteger(consumed));
			setExactFluidAmount(input, next);
			remainingWater = remainingWater.subtract(consumed);
		}
		return insertedSteam.multiply(BigInteger.valueOf(euPerSteamMb));
	}

	private boolean tickTurbine() {
		return tickFluidGenerator();
	}

	/**
	 * Uses carried EU first, then burns whole mB to cover the rest of the limit, keeping any
	 * excess for the next tick. For example, a limit of 100 at 8 EU per mB burns 13 mB for 104 EU,
	 * returns 100 and carries 4.
	 */
	private BigInteger consumeGeneratorFluidForEnergy(BigInteger maxEu) {
		BigInteger limit = availableOutputEuBig().min(maxEu);
		if (limit.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger produced = generatorEuBuffer.min(limit);
		generatorEuBuffer = generatorEuBuffer.subtract(produced);
		limit = limit.subtract(produced);
		if (limit.signum() <= 0) {
			return produced;
		}
		ConfigurableFluidStack tank = inventory.inventory.getFluidStacks()
				.getFirst();
		if (tank.isEmpty()) {
			return produced;
		}
		long euPerMb = type.isDieselGenerator()
				? FluidFuel.getEu(tank.getResource().getFluid())
				: turbineEuPerMb(tank.getResource().getFluid());
		if (euPerMb <= 0L) {
			return produced;
		}
		BigInteger consumed = ParallelNumbers.toBigInteger(CompactExactStackAmount.get(tank))
				.min(ceilDivide(limit, euPerMb));
		if (consumed.signum() <= 0) {
			return produced;
		}
		AbsoluteInteger next = CompactExactStackAmount.get(tank);
		next.subtract(ParallelNumbers.fromBigInteger(consumed));
		setExactFluidAmount(tank, next);
		generatorFluidUsage = generatorFluidUsage.add(consumed);
		BigInteger generated = consumed.multiply(BigInteger.valueOf(euPerMb));
		BigInteger usable = limit.min(generated);
		generatorEuBuffer = generatorEuBuffer.add(generated.subtract(usable));
		return produced.add(usable);
	}

	/**
	 * Free buffer room in whole EU: (capacity − stored) FE divided by FE per EU, rounded down.
	 */
	private BigNumber availableOutputEuNumber() {
		return BigNumberValues.divideFloor(availableOutputFeNumber(), fePerEu());
	}

	private BigInteger availableOutputEuBig() {
		return BigNumberValues.toBigIntegerSaturated(availableOutputEuNumber());
	}

	private BigNumber availableOutputFeNumber() {
		return BigNumberValues.subtractFloor(feEnergyState.capacityNumber(),
				feEnergyState.storedNumber());
	}

	private BigInteger availableOutputFeBig() {
		return BigNumberValues.toBigIntegerSaturated(availableOutputFeNumber());
	}

	private static long steamEuPerMb(Fluid fluid) {
		if (fluid == MIFluids.STEAM.asFluid() || fluid == MIFluids.HEAVY_WATER_STEAM.asFluid()) {
			return 1L;
		}
		if (fluid == MIFluids.HIGH_PRESSURE_STEAM.asFluid()
				|| fluid == MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid()) {
			return 8L;
		}
		return 0L;
	}

	/**
	 * Plasma turbines accept helium plasma only. Other turbines accept steam at 1 EU per mB, or
	 * high-pressure steam at 8.
	 */
	private long turbineEuPerMb(Fluid fluid) {
		if (type.isPlasmaTurbine()) {
			return fluid == MIFluids.HELIUM_PLASMA.asFluid()
					? CompactSteamMachineType.PLASMA_EU_PER_MB
					: 0L;
		}
		return steamEuPerMb(fluid);
	}

	/**
	 * Pushes stored FE out of every side whose energy port allows output, and stops once the
	 * buffer is empty.
	 */
	private void autoOutputEnergy() {
		if (feEnergyState.storedNumber().signum() <= 0 || getLevel() == null) {
			return;
		}
		for (Direction side : Direction.values()) {
			if (!allowsEnergyOutput(side)) {
				continue;
			}
			FluxNetworksEnergyIntegration.pushToAdjacentNumber(getLevel(), worldPosition, side,
					feEnergyState, () -> worldPosition.toShortString());
			if (feEnergyState.storedNumber().signum() <= 0) {
				return;
			}
		}
	}

	/**
	 * For each fluid output side with a handler, it repeatedly simulates a drain, offers it to the
	 * neighbour and then moves what was taken. It stops when nothing is left, the neighbour takes
	 * nothing, or the neighbour takes less than it promised.
	 */
	private void autoEjectFluids() {
		if (getLevel() == null || fluidOutputCount() == 0
				|| !CompactSidedHandlers.hasFluid(fluidOutputHandler)) {
			return;
		}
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
				FluidStack drained = fluidOutputHandler.drain(inserted,
						IFluidHandler.FluidAction.EXECUTE);
				if (drained.isEmpty() || inserted < accepted) {
					break;
				}
			}
		}
	}

	/**
	 * For each item output side with a handler, every output slot is offered to the neighbour's
	 * slots in order. The first target slot that takes part of the stack ends the search for that
	 * pass. After a successful move the same slot is tried again, until it is empty or a pass
	 * moves nothing.
	 */
	private void autoEjectItems() {
		if (getLevel() == null || itemOutputCount() == 0
				|| !CompactSidedHandlers.hasItem(itemOutputHandler)) {
			return;
		}
		for (Direction side : Direction.values()) {
			CompactPortMode mode = portMode(CompactPortType.ITEM, side);
			if (mode != CompactPortMode.OUTPUT && mode != CompactPortMode.INPUT_OUTPUT) {
				continue;
			}
			IItemHandler target = getLevel().getCapability(Capabilities.ItemHandler.BLOCK,
					worldPosition.relative(side), side.getOpposite());
			if (target == null) {
				continue;
			}
			for (int slot = 0; slot < itemOutputHandler.getSlots(); slot++) {
				ItemStack available = itemOutputHandler.getStackInSlot(slot);
				if (available.isEmpty()) {
					continue;
				}
				boolean progressed = false;
				for (int targetSlot = 0; targetSlot < target.getSlots(); targetSlot++) {
					ItemStack rejected = target.insertItem(targetSlot, available, true);
					int offered = available.getCount() - rejected.getCount();
					if (offered <= 0) {
						continue;
					}
					ItemStack toMove = available.copyWithCount(offered);
					ItemStack remainder = target.insertItem(targetSlot, toMove, false);
					int inserted = toMove.getCount() - remainder.getCount();
					if (inserted > 0) {
						ItemStack moved = itemOutputHandler.extractItem(slot, inserted, false);
						if (!moved.isEmpty()) {
							progressed = true;
						}
					}
					break;
				}
				if (progressed) {
					slot--;
				}
			}
		}
	}

	/**
	 * The block state changes only when the block is a CompactSteamMachineBlock and its ACTIVE
	 * value differs, which avoids a block update every tick.
	 */
	private void updateWorkingState(boolean active) {
		BlockState state = getBlockState();
		if (state.getBlock() instanceof CompactSteamMachineBlock
				&& state.getValue(CompactSteamMachineBlock.ACTIVE) != active) {
			getLevel().setBlock(worldPosition,
					state.setValue(CompactSteamMachineBlock.ACTIVE, active), Block.UPDATE_ALL);
		}
	}

	/**
	 * Runs while the counter that onLoad sets to 100 is positive, refreshing neighbours at 100,
	 * 80, 60, 40 and 20, five times in all.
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
	public CompactMekUpgradeInventory mekUpgrades() {
		return mekUpgrades;
	}

	@Override
	public void setMekUpgradeInput(ItemStack stack) {
		mekUpgrades.setInput(stack);
		this.setChanged();
		if (getLevel() != null && !getLevel().isClientSide()) {
			this.sync(false);
		}
	}

	@Override
	public void setMekUpgradeOutput(ItemStack stack) {
		mekUpgrades.setOutput(stack);
		this.setChanged();
		if (getLevel() != null && !getLevel().isClientSide()) {
			this.sync(false);
		}
	}

	/**
	 * With installAll, upgrades are installed at once from the carried stack, else from the
	 * pending input, else from the first acceptable stack in the player's inventory. Otherwise the
	 * carried stack is swapped into the input slot after the old input is returned, or an empty
	 * hand takes the input back.
	 */
	@Override
	public void clickUpgradeInput(ServerPlayer player, boolean installAll) {
		ItemStack carried = player.containerMenu.getCarried();
		if (installAll) {
			int installed = installUpgradesImmediately(player, carried);
			if (installed > 0) {
				upgradesChanged();
				player.containerMenu.broadcastChanges();
			}
			return;
		}
		ItemStack input = mekUpgrades.input();
		if (!carried.isEmpty()) {
			if (!mekUpgrades.accepts(carried)
					|| (!input.isEmpty() && !returnStackToPlayer(player, input))) {
				return;
			}
			setMekUpgradeInput(carried.copy());
			player.containerMenu.setCarried(ItemStack.EMPTY);
		} else if (!input.isEmpty() && returnStackToPlayer(player, input)) {
			setMekUpgradeInput(ItemStack.EMPTY);
		}
		player.containerMenu.broadcastChanges();
	}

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
		// Only the first acceptable inventory stack is used, even if it adds nothing.
		for (int index = 0; index < player.getInventory().getContainerSize(); index++) {
			ItemStack candidate = player.getInventory().getItem(index);
			if (!mekUpgrades.accepts(candidate)) {
				continue;
			}
			int added = mekUpgrades.installImmediately(candidate);
			if (added > 0) {
				player.getInventory().setItem(index, candidate.isEmpty() ? ItemStack.EMPTY : candidate);
			}
			return added;
		}
		return 0;
	}

	@Override
	public void upgradesChanged() {
		applyCompressionEffects();
		this.setChanged();
		this.sync(false);
	}

	@Override
	public CompactCompressionUpgradeInventory<CompactSteamVariant> compressionUpgrades() {
		return compressionUpgrades;
	}

	public void setCompressionRatio(MekCompressionRatio ratio) {
		if (compressionUpgrades.ratio() == ratio) {
			return;
		}
		compressionUpgrades.setRatio(ratio);
		applyCompressionEffects();
		this.setChanged();
		this.sync(false);
	}

	@Override
	public void setCompressionUpgradeInput(ItemStack stack) {
		compressionUpgrades.setInput(stack);
		this.setChanged();
		if (getLevel() != null && !getLevel().isClientSide()) {
			this.sync(false);
		}
	}

	/**
	 * A carried stack replaces the input once the old input is returned. An empty hand with no
	 * input pulls the first acceptable stack from the player's inventory. An empty hand with an
	 * input takes it back unless installAll is set. With installAll the whole input is contributed
	 * and a finished tier is applied.
	 */
	@Override
	public void clickCompressionUpgradeInput(ServerPlayer player, boolean installAll) {
		ItemStack carried = player.containerMenu.getCarried();
		ItemStack input = compressionUpgrades.input();
		if (!carried.isEmpty()) {
			if (!compressionUpgrades.accepts(carried)
					|| (!input.isEmpty() && !returnStackToPlayer(player, input))) {
				return;
			}
			setCompressionUpgradeInput(carried.copy());
			player.containerMenu.setCarried(ItemStack.EMPTY);
			input = compressionUpgrades.input();
		} else if (input.isEmpty()) {
			input = takeCompressionModule(player);
			if (input.isEmpty()) {
				return;
			}
			setCompressionUpgradeInput(input);
		} else if (!installAll) {
			if (returnStackToPlayer(player, input)) {
				setCompressionUpgradeInput(ItemStack.EMPTY);
				player.containerMenu.broadcastChanges();
			}
			return;
		}
		if (installAll && !input.isEmpty()
				&& compressionUpgrades.contribute(input, input.getCount()) > 0) {
			upgradeCompactTierIfComplete();
		}
		this.setChanged();
		this.sync(false);
		player.containerMenu.broadcastChanges();
	}

	/**
	 * Removes the entire first acceptable stack from the player's inventory and returns a copy of
	 * it.
	 */
	private ItemStack takeCompressionModule(ServerPlayer player) {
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
	 * Puts the whole stack into the first empty slot of the main item list, or merges it into a
	 * matching stack with room for all of it. It never splits the stack, and it returns false when
	 * neither is possible.
	 */
	private static boolean returnStackToPlayer(ServerPlayer player, ItemStack stack) {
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

	/**
	 * Replaces the block with the completed target tier of the same kind and carries this
	 * machine's full saved state into the new block entity, with the compression kit count reset.
	 * Leftover installer items pop out into the world.
	 */
	private boolean upgradeCompactTierIfComplete() {
		CompactSteamVariant target = compressionUpgrades.completedTarget();
		if (target == null || getLevel() == null || getLevel().isClientSide()) {
			return false;
		}
		DeferredHolder<Block, MachineBlock> targetBlock =
				MekmiSteamRegistry.block(type, target);
		if (targetBlock == null) {
			return false;
		}
		compressionUpgrades.takeCompletedTarget();
		ItemStack pendingInstallers = compressionUpgrades.takeInput();
		if (!pendingInstallers.isEmpty()) {
			Block.popResource(getLevel(), worldPosition, pendingInstallers);
		}
		// The state must be saved before setBlock, because replacing the block removes this block
		// entity.
		CompoundTag persisted = saveWithFullMetadata(getLevel().registryAccess());
		persisted.putLong("mekmiCompressionFactoryKits", 0L);
		persisted.remove("mekmiCompressionFactoryKitInput");
		BlockState replacementState = CompactOrientedMachineBlock.preserveFacing(
				getBlockState(), targetBlock.get().defaultBlockState());
		// Mekanism upgrades, templates and tools travel inside the saved tag, so the drop from
		// breaking the old block is suppressed.
		mekUpgrades.suppressNextDrop();
		// The template and tool inventories are emptied so breaking the old block does not drop
		// them; their contents are in the persisted tag.
		templateInventory.clearContent();
		toolInventory.clearContent();
		getLevel().setBlock(worldPosition, replacementState, Block.UPDATE_ALL);
		if (!(getLevel().getBlockEntity(worldPosition) instanceof CompactSteamMachineBlockEntity upgraded)) {
			Mekmi.LOGGER.error("Compact {} upgrade at {} did not create the target block entity",
					type.translationKey(), worldPosition);
			return false;
		}
		// The target entity loads the old state and then recomputes its capacities for its own
		// variant.
		upgraded.loadWithComponents(persisted, getLevel().registryAccess());
		upgraded.applyCompressionEffects();
		upgraded.setChanged();
		upgraded.sync(false);
		Mekmi.LOGGER.info("Upgraded compact {} at {} from {} to {} at compression x{}",
				type.translationKey(), worldPosition, variant, target, upgraded.compressionUpgrades.ratio().value());
		return true;
	}

	/**
	 * Raises a capacity to a floor; a negative floor counts as zero.
	 */
	private static AbsoluteInteger atLeast(AbsoluteInteger capacity, long minimum) {
		AbsoluteInteger floor = ParallelNumbers.valueOf(Math.max(0L, minimum));
		return capacity.compareTo(floor) >= 0 ? capacity : floor;
	}

	private static AbsoluteInteger atLeast(AbsoluteInteger capacity, AbsoluteInteger minimum) {
		return capacity.compareTo(minimum) >= 0 ? capacity : minimum.copy();
	}

	/**
	 * Recomputes every scaled limit. Item slots hold multiplier × 64 items, or multiplier × (1 +
	 * speed) × 3600 for the Extreme Reactors kind. Fluid slots hold the variant's capacity for the
	 * ratio times external parallelism. The main buffer holds 200 ticks of maximum output, doubled
	 * per energy upgrade up to 20 doublings. The startup buffer holds 20 startups.
	 */
	private void applyCompressionEffects() {
		MekCompressionRatio ratio = compressionUpgrades.ratio();
		AbsoluteInteger itemCapacity;
		if (type.isExtremeReactor()) {
			AbsoluteInteger extremeMultiplier = ParallelNumbers.multiply(exactProcessingMultiplier(),
					1L + mekUpgrades.installed(Upgrade.SPEED));
			itemCapacity = ParallelNumbers.multiply(extremeMultiplier, 3600L);
		} else {
			itemCapacity = ParallelNumbers.multiply(exactProcessingMultiplier(), 64L);
		}
		for (ConfigurableItemStack item : inventory.inventory.getItemStacks()) {
			CompactFactorySlotCapacity.set(item, itemCapacity);
		}
		AbsoluteInteger fluidCapacity = ParallelNumbers.multiply(variant.fluidCapacityExact(ratio),
				externalParallelismMultiplier());
		if (type.isReplicator()) {
			fluidCapacity = atLeast(fluidCapacity, 256_000L);
		} else if (type.producesEnergy()) {
			// A producer's tank is never smaller than one tick of input. Plasma needs ceil(maxEu /
			// PLASMA_EU_PER_MB) mB, and steam is sized at maxEu mB.
			BigInteger oneTickInput = type.isPlasmaTurbine()
					? ceilDivide(maxOutputEuBig(), CompactSteamMachineType.PLASMA_EU_PER_MB)
					: maxOutputEuBig();
			fluidCapacity = atLeast(fluidCapacity,
					ParallelNumbers.fromBigInteger(oneTickInput));
		}
		for (ConfigurableFluidStack fluid : inventory.inventory.getFluidStacks()) {
			CompactFluidSlotCapacity.setWithoutClipping(fluid, fluidCapacity);
		}
		if (type.producesEnergy() || type.consumesEnergy()) {
			BigInteger capacity = (type.isExtremeReactor()
					? maxExtremeOutputFeBig()
					: maxOutputEuBig().multiply(BigInteger.valueOf(fePerEu())))
					.multiply(BigInteger.valueOf(TURBINE_BUFFER_TICKS))
					.shiftLeft(Math.min(mekUpgrades.installed(Upgrade.ENERGY), 20));
			if (type.isMiNuclearReactor()) {
				capacity = capacity.add(maximumNuclearRodEnergyEu().multiply(BigInteger.valueOf(fePerEu())));
			}
			MekEnergyCapacity.apply(feEnergyState, capacity,
					type.consumesEnergy() ? capacity : BigInteger.ZERO);
		}
		if (type.isNuclearReactor()) {
			BigInteger startupCapacity = nuclearStartupCapacityBig();
			MekEnergyCapacity.apply(nuclearStartupEnergyState, startupCapacity, startupCapacity);
		} else {
			MekEnergyCapacity.apply(nuclearStartupEnergyState, BigInteger.ZERO, BigInteger.ZERO);
		}
	}

	/**
	 * A null side exposes inputs and outputs together. If a side is NONE and no side is set to
	 * item input at all, the side still takes items, so a machine with every item port cleared
	 * stays fillable.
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
			case NONE -> disabledItemHandler;
		};
	}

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
	 * Nuclear reactors map INPUT to the startup buffer, OUTPUT to the main buffer and INPUT_OUTPUT
	 * to both. Other producers only offer output, and consumers offer input where
	 * allowsEnergyInput permits it.
	 */
	public IEnergyStorage energyHandler(Direction side) {
		if (type.isNuclearReactor()) {
			return switch (portMode(CompactPortType.ENERGY, side)) {
				case INPUT -> nuclearEnergyInputHandler;
				case OUTPUT -> energyOutputHandler;
				case INPUT_OUTPUT -> nuclearEnergyInputOutputHandler;
				case NONE -> null;
			};
		}
		if (type.producesEnergy()) {
			return allowsEnergyOutput(side) ? energyOutputHandler : null;
		}
		return type.consumesEnergy() && allowsEnergyInput(side) ? energyInputHandler : null;
	}

	/**
	 * Consumers and producers share one strict handler over the main buffer; the side mode decides
	 * whether it is returned at all.
	 */
	public IStrictEnergyHandler strictEnergyHandler(Direction side) {
		if (type.isNuclearReactor()) {
			return switch (portMode(CompactPortType.ENERGY, side)) {
				case INPUT -> nuclearStartupStrictEnergyHandler;
				case OUTPUT -> strictEnergyHandler;
				case INPUT_OUTPUT -> nuclearBidirectionalStrictEnergyHandler;
				case NONE -> null;
			};
		}
		if (type.producesEnergy()) {
			return allowsEnergyOutput(side) ? strictEnergyHandler : null;
		}
		return type.consumesEnergy() && allowsEnergyInput(side) ? strictEnergyHandler : null;
	}

	/**
	 * Same side rules as energyHandler, returning the Flux Networks handler built in the
	 * constructor, which is null for kinds with no energy role.
	 */
	public Object fluxEnergyHandler(Direction side) {
		if (type.isNuclearReactor()) {
			return switch (portMode(CompactPortType.ENERGY, side)) {
				case INPUT -> nuclearStartupFluxEnergyHandler;
				case OUTPUT -> fluxEnergyHandler;
				case INPUT_OUTPUT -> nuclearBidirectionalFluxEnergyHandler;
				case NONE -> null;
			};
		}
		if (type.producesEnergy()) {
			return allowsEnergyOutput(side) ? fluxEnergyHandler : null;
		}
		return type.consumesEnergy() && allowsEnergyInput(side) ? fluxEnergyHandler : null;
	}

	public Object fluxBigNumberEnergyHandler(Direction side) {
		if (type.isNuclearReactor()) {
			return switch (portMode(CompactPortType.ENERGY, side)) {
				case INPUT -> nuclearStartupBigNumberEnergyHandler;
				case OUTPUT -> fluxBigNumberEnergyHandler;
				case INPUT_OUTPUT -> nuclearBidirectionalBigNumberEnergyHandler;
				case NONE -> null;
			};
		}
		if (type.producesEnergy()) {
			return allowsEnergyOutput(side) ? fluxBigNumberEnergyHandler : null;
		}
		return type.consumesEnergy() && allowsEnergyInput(side) ? fluxBigNumberEnergyHandler : null;
	}

	public Object fluxBigIntegerEnergyHandler(Direction side) {
		if (type.isNuclearReactor()) {
			return switch (portMode(CompactPortType.ENERGY, side)) {
				case INPUT -> nuclearStartupBigIntegerEnergyHandler;
				case OUTPUT -> fluxBigIntegerEnergyHandler;
				case INPUT_OUTPUT -> nuclearBidirectionalBigIntegerEnergyHandler;
				case NONE -> null;
			};
		}
		if (type.producesEnergy()) {
			return allowsEnergyOutput(side) ? fluxBigIntegerEnergyHandler : null;
		}
		return type.consumesEnergy() && allowsEnergyInput(side) ? fluxBigIntegerEnergyHandler : null;
	}

	@Override
	public MekFeEnergyState feEnergyState() {
		return feEnergyState;
	}

	public MekFeEnergyState nuclearStartupEnergyState() {
		return nuclearStartupEnergyState;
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
		this.setChanged();
		this.sync(false);
	}

	/**
	 * Voids every non-blank fluid input tank and syncs only if something was removed.
	 */
	@Override
	public void clearFluidInput() {
		boolean changed = false;
		for (ConfigurableFluidStack input : inventory.inventory.getFluidStacks()
				.subList(0, fluidInputCount())) {
			if (!input.isResourceBlank()) {
				input.empty();
				changed = true;
			}
		}
		if (changed) {
			this.setChanged();
			this.sync(false);
		}
	}

	@Override
	public boolean isFluidOutputSide(Direction side) {
		CompactPortMode mode = portMode(CompactPortType.FLUID, side);
		return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
	}

	/**
	 * Non-nuclear producers cycle energy sides through output modes only. Every other case cycles
	 * through all modes. Capabilities are invalidated so neighbours query the new handlers.
	 */
	@Override
	public void cyclePort(CompactPortType portType, RelativeSide side) {
		if (portType == CompactPortType.ENERGY && type.isNuclearReactor()) {
			sideConfiguration.cycle(portType, side);
		} else if (portType == CompactPortType.ENERGY && type.producesEnergy()) {
			sideConfiguration.cycleEnergyOutput(side);
		} else if (portType == CompactPortType.ENERGY && type.consumesEnergy()) {
			sideConfiguration.cycle(portType, side);
		} else {
			sideConfiguration.cycle(portType, side);
		}
		this.setChanged();
		invalidatePortCapabilities();
		this.sync(false);
	}

	@Override
	public void clearPorts(CompactPortType portType) {
		sideConfiguration.clear(portType);
		this.setChanged();
		invalidatePortCapabilities();
		this.sync(false);
	}

	/**
	 * Item form of the block beside the given relative side, or empty for air or an unloaded
	 * level.
	 */
	@Override
	public ItemStack adjacentBlockStack(RelativeSide side) {
		if (getLevel() == null) {
			return ItemStack.EMPTY;
		}
		Direction global = side.getDirection(orientation.facingDirection);
		BlockState state = getLevel().getBlockState(worldPosition.relative(global));
		return state.isAir() ? ItemStack.EMPTY : state.getBlock().asItem().getDefaultInstance();
	}

	@Override
	public CompactRedstoneMode redstoneMode() {
		return redstoneMode;
	}

	@Override
	public void cycleRedstoneMode(boolean backwards) {
		redstoneMode = redstoneMode.cycle(backwards);
		this.setChanged();
		this.sync(false);
	}

	@Override
	public boolean isPrivate() {
		return privateAccess;
	}

	/**
	 * Only the player recorded as placer may toggle privacy. A machine with no placer cannot be
	 * toggled.
	 */
	@Override
	public void togglePrivate(ServerPlayer player) {
		if (placedBy.placerId == null || !placedBy.placerId.equals(player.getUUID())) {
			return;
		}
		privateAccess = !privateAccess;
		this.setChanged();
		this.sync(false);
	}

	/**
	 * A private machine refuses every player except its placer; a machine with no recorded placer
	 * opens for anyone. The menu buffer carries the position and the inventory NBT, and a full
	 * state broadcast follows.
	 */
	public void openMenu(ServerPlayer player) {
		if (privateAccess && placedBy.placerId != null
				&& !placedBy.placerId.equals(player.getUUID())) {
			player.displayClientMessage(
					Component.translatable("gui.mekmi.compact_security.denied"), true);
			return;
		}
		player.openMenu(new SimpleMenuProvider(
				(id, playerInventory, ignored) -> new CompactVacuumFreezerMenu(id,
						playerInventory, this),
				getDisplayName()), buffer -> {
					buffer.writeBlockPos(worldPosition);
					CompoundTag inventoryTag = new CompoundTag();
					getInventory().writeNbt(inventoryTag, buffer.registryAccess());
					buffer.writeNbt(inventoryTag);
				});
		if (getLevel() instanceof ServerLevel serverLevel) {
			CompactMenuSync.broadcastFullState(serverLevel, this);
		}
	}

	@Override
	public float menuProgress() {
		return progress;
	}

	@Override
	public AbsoluteInteger menuBatchProcessesExact() {
		return exactProcessingMultiplier();
	}

	public long menuMaxOutput() {
		return BigNumberValues.toLongSaturated(menuMaxOutputNumber());
	}

	/**
	 * Maximum output per tick in FE. The Extreme Reactors value is already FE, and other kinds
	 * convert from EU. Kinds that do not produce energy report zero.
	 */
	public BigNumber menuMaxOutputNumber() {
		if (!type.producesEnergy()) {
			return BigNumberValues.zero();
		}
		BigInteger output = type.isExtremeReactor()
				? maxExtremeOutputFeBig()
				: euToFeBig(maxOutputEuBig());
		return BigNumberValues.of(output);
	}

	public BigInteger menuMaxOutputBig() {
		return BigNumberValues.toBigIntegerSaturated(menuMaxOutputNumber());
	}

	/**
	 * Fluid burned this tick, reported only for the diesel generator and turbines.
	 */
	public long menuFuelUsage() {
		return !type.isDieselGenerator() && !type.isTurbine()
				? 0L
				: saturatedLong(generatorFluidUsage);
	}

	@Override
	public String menuBatchLabelKey() {
		if (type.isBoiler()) {
			return "gui.mekmi.compact_steam.boiler.batch";
		}
		if (type.isPlasmaTurbine()) {
			return "gui.mekmi.compact_plasma_turbine.batch";
		}
		if (type.isDieselGenerator()) {
			return "gui.mekmi.compact_diesel_generator.batch";
		}
		if (type.isExtremeReactor()) {
			return "gui.mekmi.compact_extreme_reactor.batch";
		}
		if (type.isNuclearReactor()) {
			return "gui.mekmi.compact_nuclear_reactor.batch";
		}
		if (type.isWaterPump()) {
			return "gui.mekmi.compact_water_pump.batch";
		}
		if (type.isReplicator()) {
			return "gui.mekmi.compact_replicator.batch";
		}
		if (type.isForgeHammer()) {
			return "gui.mekmi.compact_forge_hammer.batch";
		}
		return "gui.mekmi.compact_steam.turbine.batch";
	}

	/**
	 * Ordinals outside the variant list give an empty name instead of throwing.
	 */
	@Override
	public Component menuCompressionTargetName(long targetOrdinal) {
		CompactSteamVariant[] variants = CompactSteamVariant.values();
		if (targetOrdinal < 0L || targetOrdinal >= variants.length) {
			return Component.empty();
		}
		return Component.translatable("block.mekmi." + variants[(int) targetOrdinal].registryId(type));
	}

	/**
	 * Capacities are recomputed on every load. On the server, capabilities are invalidated and the
	 * 100-tick Flux Networks refresh starts.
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
	 * A null side has no port entry. Energy then follows the machine's role and every other type
	 * counts as INPUT. Real sides are mapped to relative sides from the current facing.
	 */
	private CompactPortMode portMode(CompactPortType portType, Direction side) {
		if (side == null) {
			if (portType == CompactPortType.ENERGY) {
				return type.isNuclearReactor()
						? CompactPortMode.INPUT_OUTPUT
						: type.producesEnergy()
								? CompactPortMode.OUTPUT
								: type.consumesEnergy() ? CompactPortMode.INPUT : CompactPortMode.NONE;
			}
			return CompactPortMode.INPUT;
		}
		return sideConfiguration.get(portType, RelativeSide.fromDirections(orientation.facingDirection, side));
	}

	private boolean allowsEnergyOutput(Direction side) {
		CompactPortMode mode = portMode(CompactPortType.ENERGY, side);
		return mode == CompactPortMode.OUTPUT || mode == CompactPortMode.INPUT_OUTPUT;
	}

	/**
	 * Kinds without an energy input role never accept input. A consumer that has no energy input
	 * side configured anywhere accepts on every side; nuclear reactors need an accepting mode.
	 */
	private boolean allowsEnergyInput(Direction side) {
		if (!type.consumesEnergy() && !type.isNuclearReactor()) {
			return false;
		}
		if (side == null) {
			return true;
		}
		CompactPortMode mode = portMode(CompactPortType.ENERGY, side);
		return mode.acceptsInput() || (!type.isNuclearReactor() && !sideConfiguration.hasEnergyInput());
	}

	/**
	 * These must match the slot lists built in createInventory for the same kind.
	 */
	private int itemInputCount() {
		return type.isBoiler() || type.isNuclearReactor() || type.isReplicator()
				|| type.isForgeHammer() ? 1 : 0;
	}

	private int itemOutputCount() {
		return type.isNuclearReactor() ? NUCLEAR_ITEM_OUTPUTS
				: type.isReplicator() || type.isForgeHammer() ? REPLICATOR_ITEM_OUTPUTS : 0;
	}

	private int fluidInputCount() {
		return type.isBoiler() ? BOILER_FLUID_INPUTS
				: type.isExtremeReactor() ? 0
						: type.isNuclearReactor() ? NUCLEAR_FLUID_INPUTS
								: type.isReplicator() ? REPLICATOR_FLUID_INPUTS
										: type.isWaterPump() || type.isForgeHammer() ? 0
												: TURBINE_FLUID_INPUTS;
	}

	private int fluidOutputCount() {
		return type.isBoiler() ? BOILER_FLUID_OUTPUTS
				: type.isExtremeReactor() ? 0
						: type.isNuclearReactor() ? NUCLEAR_FLUID_OUTPUTS
								: type.isWaterPump() ? PUMP_FLUID_OUTPUTS : 0;
	}

	/**
	 * Multiplier × base EU per tick × (1 + speed upgrades). For example, 8 × 16 × 3 gives 384 EU.
	 * The Extreme Reactors kind converts its FE maximum to EU and never reports less than 1.
	 */
	private BigInteger maxOutputEuBig() {
		if (type.isExtremeReactor()) {
			return maxExtremeOutputFeBig().divide(BigInteger.valueOf(fePerEu())).max(BigInteger.ONE);
		}
		return ParallelNumbers.toBigInteger(ParallelNumbers.multiply(exactProcessingMultiplier(),
				type.baseEuPerTick()))
				.multiply(BigInteger.valueOf(1L + mekUpgrades.installed(Upgrade.SPEED)));
	}

	private BigInteger maxExtremeOutputFeBig() {
		return ExtremeReactorsIntegration.maxBasicOutputFe().multiply(extremeParallelBig());
	}

	/**
	 * The variant's processing multiplier for the current compression ratio, passed through
	 * applyExternalParallelism.
	 */
	private AbsoluteInteger exactProcessingMultiplier() {
		return applyExternalParallelism(variant.processingMultiplier(compressionUpgrades.ratio()));
	}

	private BigInteger nuclearStartupCapacityBig() {
		return nuclearStartupRequiredBig().multiply(BigInteger.valueOf(NUCLEAR_STARTUP_BUFFER_TICKS));
	}

	/**
	 * One startup costs one tick of maximum output in FE.
	 */
	private BigInteger nuclearStartupRequiredBig() {
		return type.isExtremeReactor()
				? maxExtremeOutputFeBig()
				: maxOutputEuBig().multiply(BigInteger.valueOf(fePerEu()));
	}

	/**
	 * Largest full-rod energy among all registered nuclear fuels: desintegrationMax × max(1, EU
	 * per desintegration). The registry scan runs once and the result is cached for every block
	 * entity.
	 */
	private static BigInteger maximumNuclearRodEnergyEu() {
		BigInteger cached = cachedMaximumNuclearRodEnergyEu;
		if (cached != null) {
			return cached;
		}
		BigInteger maximum = BigInteger.ZERO;
		for (Item item : BuiltInRegistries.ITEM) {
			if (item instanceof NuclearFuel fuel) {
				BigInteger energy = BigInteger.valueOf(fuel.desintegrationMax)
						.multiply(BigInteger.valueOf(Math.max(1L, fuel.totalEUbyDesintegration)));
				maximum = maximum.max(energy);
			}
		}
		cachedMaximumNuclearRodEnergyEu = maximum;
		return maximum;
	}

	/**
	 * Filters external item insertion: valid Extreme Reactors fuel, nuclear fuel items, burnable
	 * boiler fuel, or anything for the replicator and forge hammer. Every other kind, and any
	 * empty stack, is refused.
	 */
	private boolean isValidMachineItem(ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		if (type.isExtremeReactor()) {
			return ExtremeReactorsIntegration.profile(stack).valid();
		}
		if (type.isNuclearReactor()) {
			return stack.getItem() instanceof NuclearFuel;
		}
		if (type.isBoiler()) {
			return stack.getBurnTime(null) > 0;
		}
		return type.isReplicator() || type.isForgeHammer();
	}

	@Override
	public boolean menuItemStackAcceptsInput(int index, ItemStack stack) {
		return index >= 0 && index < itemInputCount() && isValidMachineItem(stack);
	}

	@Override
	public boolean menuItemSlotAcceptsInput(int index) {
		return index >= 0 && index < itemInputCount();
	}

	@Override
	public boolean menuHasFluidInput() {
		return fluidInputCount() > 0;
	}

	/**
	 * This mod's override wins when positive; otherwise Modern Industrialization's server setting
	 * is used. The result is at least 1, so the EU/FE divisions never divide by zero.
	 */
	private long fePerEu() {
		int override = MekmiConfig.INSTANCE.forgeEnergyPerEuOverride.get();
		return Math.max(1L, override > 0
				? override
				: MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
	}

	private FeEuConversion miBoundaryConversion() {
		return new FeEuConversion(fePerEu());
	}

	private long euToFe(long eu) {
		return saturatedLong(euToFeBig(BigInteger.valueOf(eu)));
	}

	private BigInteger euToFeBig(BigInteger eu) {
		return eu.max(BigInteger.ZERO).multiply(BigInteger.valueOf(fePerEu()));
	}

	/**
	 * After an item burn the bar is buffered EU over one item's value. After a fluid burn it is
	 * the buffer over the 100-tick fluid target.
	 */
	private float boilerBurnProgress(BigInteger maxEu) {
		if (burningItemTotalEu.signum() != 0) {
			return ratioAsProgress(fuelEuBuffer, burningItemTotalEu);
		}
		if (maxEu != null && maxEu.signum() > 0) {
			return ratioAsProgress(fuelEuBuffer, maxEu.multiply(BigInteger.valueOf(100L)));
		}
		return 0.0F;
	}

	/**
	 * Non-positive inputs give 0, and the ratio is clamped to 0..1.
	 */
	private static float ratioAsProgress(BigInteger numerator, BigInteger denominator) {
		if (numerator == null || denominator == null || numerator.signum() <= 0
				|| denominator.signum() <= 0) {
			return 0.0F;
		}
		BigDecimal ratio = new BigDecimal(numerator)
				.divide(new BigDecimal(denominator), MathContext.DECIMAL128);
		return (float) Math.min(1.0D, Math.max(0.0D, finiteDouble(ratio)));
	}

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
	 * Changes made by external handlers mark the entity dirty at once but defer the sync to
	 * flushExternalStorageSync in the tick.
	 */
	private void onExternalStorageChanged() {
		this.setChanged();
		if (getLevel() instanceof ServerLevel) {
			externalStorageSyncPending = true;
		}
	}

	private void flushExternalStorageSync() {
		if (!externalStorageSyncPending || getLevel() == null || getLevel().isClientSide()) {
			return;
		}
		externalStorageSyncPending = false;
		this.sync(false);
		if (getLevel() instanceof ServerLevel serverLevel) {
			CompactMenuSync.broadcastFullState(serverLevel, this);
		}
	}

	private void onEnergyChanged() {
		this.setChanged();
		if (getLevel() == null || getLevel().isClientSide()) {
			return;
		}
		energySyncPending = true;
	}

	/**
	 * Non-positive factors give 0 and overflow saturates at Long.MAX_VALUE. For example, 32 × 200
	 * = 6400.
	 */
	private static long saturatedMultiply(long left, long right) {
		if (left <= 0L || right <= 0L) {
			return 0L;
		}
		return left > Long.MAX_VALUE / right ? Long.MAX_VALUE : left * right;
	}

	/**
	 * Rounds the quotient up, giving 0 for a non-positive value. For example, 10 / 4 gives 3.
	 */
	private static long ceilDivide(long value, long divisor) {
		if (value <= 0L) {
			return 0L;
		}
		long quotient = value / divisor;
		if (value % divisor == 0L) {
			return quotient;
		}
		return quotient >= Long.MAX_VALUE ? Long.MAX_VALUE : quotient + 1L;
	}

	private static BigInteger ceilDivide(BigInteger value, long divisor) {
		if (value == null || value.signum() <= 0 || divisor <= 0L) {
			return BigInteger.ZERO;
		}
		BigInteger divisorBig = BigInteger.valueOf(divisor);
		BigInteger[] quotientAndRemainder = value.divideAndRemainder(divisorBig);
		return quotientAndRemainder[1].signum() == 0
				? quotientAndRemainder[0]
				: quotientAndRemainder[0].add(BigInteger.ONE);
	}

	private static BigInteger ceilDivide(BigInteger value, BigInteger divisor) {
		if (value == null || divisor == null || value.signum() <= 0 || divisor.signum() <= 0) {
			return BigInteger.ZERO;
		}
		BigInteger[] quotientAndRemainder = value.divideAndRemainder(divisor);
		return quotientAndRemainder[1].signum() == 0
				? quotientAndRemainder[0]
				: quotientAndRemainder[0].add(BigInteger.ONE);
	}

	/**
	 * Returns null for a missing key or a tag that AbsoluteInteger cannot parse.
	 */
	private static AbsoluteInteger readAbsoluteInteger(CompoundTag tag, String key) {
		if (!tag.contains(key)) {
			return null;
		}
		try {
			return AbsoluteInteger.fromTag(tag.getCompound(key));
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private static BigInteger readNonNegativeBigInteger(CompoundTag tag, String exactKey,
			String legacyLongKey) {
		if (tag.contains(exactKey)) {
			try {
				return new BigInteger(tag.getString(exactKey)).max(BigInteger.ZERO);
			} catch (NumberFormatException ignored) {
				// Fall back to the legacy long key below.
			}
		}
		return BigInteger.valueOf(Math.max(0L, tag.getLong(legacyLongKey)));
	}

	/**
	 * Non-positive addends count as zero and the sum saturates at Long.MAX_VALUE.
	 */
	private static long saturatedAdd(long left, long right) {
		if (left <= 0L) {
			return Math.max(0L, right);
		}
		if (right <= 0L) {
			return left;
		}
		return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
	}

	/**
	 * Values above Long.MAX_VALUE clamp to it; other values convert through longValue.
	 */
	private static long saturatedLong(BigInteger value) {
		return value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0
				? Long.MAX_VALUE
				: value.longValue();
	}

}
