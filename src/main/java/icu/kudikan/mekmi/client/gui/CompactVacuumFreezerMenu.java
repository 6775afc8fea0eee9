/*
 * Menu shared by the compact machines: it lays out the player inventory for the machine's GUI
 * style, adds the machine's item and fluid slots, upgrade and compression control slots, and
 * optional hidden warehouse slots. On the server every query reads the live machine. On the client
 * it reads client-side fields that are filled in two ways: vanilla data slots for small values,
 * and an exact energy packet built by exactEnergySyncPacket and applied through
 * applyExactEnergySnapshot for the BigNumber energy figures and the parallel count. Data slots are
 * matched by registration order, so addDataSlots must add them in the same order on both sides.
 */
package icu.kudikan.mekmi.client.gui;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.ConfigurableScreenHandler;
import aztech.modern_industrialization.inventory.HackySlot;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.inventory.SlotGroup;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import icu.kudikan.mekmi.init.MekmiMenuRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricQuarryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIStandardMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;
import icu.kudikan.mekmi.machines.compact.CompactPortMode;
import icu.kudikan.mekmi.machines.compact.CompactPortType;
import icu.kudikan.mekmi.machines.compact.CompactRedstoneMode;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactGeneratorGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactNuclearGeneratorGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactQuarryGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactTurbineGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactUniversalFactoryGuiLayout;
import icu.kudikan.mekmi.machines.guicomponents.CompactVacuumFreezerGuiLayout;
import icu.kudikan.mekmi.network.CompactEnergyMenuSyncPacket;
import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;
import java.util.UUID;
import java.util.function.IntSupplier;
import java.util.function.LongConsumer;

import mekanism.api.RelativeSide;
import mekanism.api.Upgrade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/**
 * The player inventory is always added first, so menu slot ids 0 to 35 are player slots; clicked
 * relies on that range.
 */
public final class CompactVacuumFreezerMenu extends ConfigurableScreenHandler {
    /**
     * Default player-inventory origin, used when no layout-specific position applies in
     * addPlayerInventory.
     */
    public static final int INVENTORY_X = 49;
    public static final int INVENTORY_Y = 84;

    private final CompactMekanismMenuMachine machine;
    /**
     * Immutable set of the seven energy figures a screen needs, taken in one call so they all come
     * from the same moment.
     */
    public record EnergyDisplaySnapshot(BigNumber stored, BigNumber capacity, BigNumber usage, BigNumber generated,
            BigNumber startupStored, BigNumber startupCapacity, BigNumber maxOutput) {
        /**
         * Each figure is passed through BigNumberValues.nonNegative before it is stored, so a
         * negative input never reaches the display.
         */
        public EnergyDisplaySnapshot {
            stored = BigNumberValues.nonNegative(stored);
            capacity = BigNumberValues.nonNegative(capacity);
            usage = BigNumberValues.nonNegative(usage);
            generated = BigNumberValues.nonNegative(generated);
            startupStored = BigNumberValues.nonNegative(startupStored);
            startupCapacity = BigNumberValues.nonNegative(startupCapacity);
            maxOutput = BigNumberValues.nonNegative(maxOutput);
        }

        /**
         * Every accessor returns a deepCopy of its field, so a caller that changes the returned
         * number does not change the snapshot.
         */
        public BigNumber stored() {
            return stored.deepCopy();
        }

        public BigNumber capacity() {
            return capacity.deepCopy();
        }

        public BigNumber usage() {
            return usage.deepCopy();
        }

        public BigNumber generated() {
            return generated.deepCopy();
        }

        public BigNumber startupStored() {
            return startupStored.deepCopy();
        }

        public BigNumber startupCapacity() {
            return startupCapacity.deepCopy();
        }

        public BigNumber maxOutput() {
            return maxOutput.deepCopy();
        }

        /**
         * Passes one zero instance for all seven fields; the copying accessors keep callers from
         * changing that shared value.
         */
        public static EnergyDisplaySnapshot empty() {
            BigNumber zero = BigNumberValues.zero();
            return new EnergyDisplaySnapshot(zero, zero, zero, zero, zero, zero, zero);
        }
    }

    /**
     * Getter type for shortPart, so that methods returning long, such as serverFuelUsage, can be
     * passed as method references.
     */
    @FunctionalInterface
    private interface LongSupplier {
        long getAsLong();
    }

    @FunctionalInterface
    private interface IntConsumer {
        void accept(int value);
    }

    /**
     * Client-side copies of the server state. Energy fields and clientBatchProcesses are set only
     * by applyExactEnergySnapshot; the rest are set by data-slot set calls.
     */
    private BigNumber clientStored = BigNumberValues.zero();
    private BigNumber clientCapacity = BigNumberValues.zero();
    private BigNumber clientUsage = BigNumberValues.zero();
    private BigNumber clientGenerated = BigNumberValues.zero();
    private BigNumber clientStartupStored = BigNumberValues.zero();
    private BigNumber clientStartupCapacity = BigNumberValues.zero();
    private BigNumber clientMaxOutput = BigNumberValues.zero();
    private long clientFuelUsage;
    /**
     * Starts at one, and readParallel falls back to one, so a machine reads as single-batch until
     * the packet says otherwise.
     */
    private AbsoluteInteger clientBatchProcesses = ParallelNumbers.one();
    private int clientProgress;
    private boolean clientPrivate;
    private int clientRedstoneMode;
    /**
     * Starts true, and stays true until the first sync or setClientFluidAutoEject changes it.
     */
    private boolean clientFluidAutoEject = true;
    private int clientSpeedUpgrades;
    private int clientEnergyUpgrades;
    private int clientMufflingUpgrades;
    private int clientAnchorUpgrades;
    private int clientStackUpgrades;
    private int clientCreativeUpgrades;
    private int clientOverclockUpgrades;
    private int clientLosslessOverclockUpgrades;
    private int clientUpgradeInstallTicks;
    /**
     * One entry per port type and side pair, indexed by portIndex.
     */
    private final int[] clientPortModes = new int[CompactPortType.values().length * RelativeSide.values().length];
    /**
     * Defaults match the server's idle values: a ratio of 1 and target -1, the value
     * serverCompressionTarget sends when there is no target.
     */
    private long clientCompressionRatio = 1L;
    private int clientCompressionTarget = -1;
    private long clientCompressionConsumed;
    private long clientCompressionRequired;
    private int clientCompressionProgress;
    /**
     * -1 means no recipe is selected; universalFactoryRecipePreview turns a negative index into 0.
     */
    private int clientUniversalFactoryRecipeIndex = -1;
    private int clientUniversalFactoryRecipeCount;

    /**
     * A null machine yields a menu with only the player inventory and data slots; stillValid then
     * returns false, so the menu closes.
     */
    public CompactVacuumFreezerMenu(int id, Inventory playerInventory, CompactMekanismMenuMachine machine) {
        // MIInventory.EMPTY stands in when there is no machine, so the parent constructor always
        // gets an inventory.
        super(menuType(), id, playerInventory, machine == null ? MIInventory.EMPTY : machine.menuInventory());
        this.machine = machine;
        // Must run before any other addSlot call so that the player slots take ids 0 to 35.
        addPlayerInventory(playerInventory);
        if (machine != null) {
            addMachineSlots(machine);
            addControlSlots(machine);
        }
        // Registered even with a null machine so both sides have the same number of data slots; in
        // that case get returns the client fields.
        addDataSlots();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static MenuType<CompactVacuumFreezerMenu> menuType() {
        // Raw cast, because the registry entry's generic type does not match this menu class
        // directly.
        return (MenuType) MekmiMenuRegistry.COMPACT_VACUUM_FREEZER.get();
    }

    private void addPlayerInventory(Inventory inventory) {
        // Picks the x origin by the first match in this order: nuclear, turbine, generator,
        // quarry, then the default. A steam type that matches more than one check gets the
        // earliest one.
        int inventoryX = usesNuclearGeneratorLayout()
                ? CompactNuclearGeneratorGuiLayout.INVENTORY_X
                : usesTurbineGeneratorLayout()
                        ? CompactTurbineGuiLayout.INVENTORY_X
                        : usesGeneratorLayout()
                                ? CompactGeneratorGuiLayout.INVENTORY_X
                                : usesQuarryLayout() ? CompactQuarryGuiLayout.INVENTORY_X : INVENTORY_X;
        // The y origin uses its own order (universal factory, quarry, assembler's tall layout,
        // default), so x and y can come from different layouts.
        int inventoryY = usesUniversalFactoryLayout()
                ? CompactUniversalFactoryGuiLayout.INVENTORY_Y
                : usesQuarryLayout()
                        ? CompactQuarryGuiLayout.INVENTORY_Y
                        : usesTallProcessingLayout() ? CompactVacuumFreezerGuiLayout.TALL_INVENTORY_Y : INVENTORY_Y;
        // Main inventory rows use player inventory indices 9 to 35. For example, row 1, column 2
        // is index 20, placed at inventoryX + 36 and inventoryY + 18.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, row * 9 + column + 9, inventoryX + column * 18, inventoryY + row * 18));
            }
        }
        // The hotbar uses indices 0 to 8, placed 58 pixels below the top row: three rows of 18
        // plus a 4-pixel gap. It becomes menu ids 27 to 35.
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, inventoryX + column * 18, inventoryY + 58));
        }
    }

    private boolean usesGeneratorLayout() {
        return machine instanceof CompactSteamMachineBlockEntity steam && steam.type().isGenerator();
    }

    private boolean usesNuclearGeneratorLayout() {
        return machine instanceof CompactSteamMachineBlockEntity steam && steam.type().isNuclearReactor();
    }

    private boolean usesTurbineGeneratorLayout() {
        return machine instanceof CompactSteamMachineBlockEntity steam && steam.type().isTurbine();
    }

    private boolean usesQuarryLayout() {
        return machine instanceof CompactElectricQuarryBlockEntity;
    }

    /**
     * Public so the screen can choose the matching tall background; only the assembler kind
     * counts.
     */
    public boolean usesTallProcessingLayout() {
        return machine instanceof CompactMIStandardMachineBlockEntity standard
                && standard.kind() == CompactMIProcessingKind.ASSEMBLER;
    }

    public boolean usesUniversalFactoryLayout() {
        return machine instanceof CompactUniversalFactoryBlockEntity;
    }

    private void addMachineSlots(CompactMekanismMenuMachine machine) {
        MIInventory inventory = machine.menuInventory();
        // Each item slot gets a copy of its index for the lambda, so the machine's
        // menuItemStackAcceptsInput sees the slot's own index when it filters what can be
        // inserted.
        for (int index = 0; index < inventory.getItemStacks().size(); index++) {
            ConfigurableItemStack stack = inventory.getItemStacks().get(index);
            int slotIndex = index;
            addSlot(stack.new ConfigurableItemSlot(
                            machine::menuSetChanged,
                            inventory.itemPositions.getX(index),
                            inventory.itemPositions.getY(index),
                            candidate -> machine.menuItemStackAcceptsInput(slotIndex, candidate)),
                    SlotGroup.CONFIGURABLE_STACKS);
        }
        // Fluid slots have no insertion filter here; they only notify the machine through
        // menuSetChanged.
        for (int index = 0; index < inventory.getFluidStacks().size(); index++) {
            ConfigurableFluidStack stack = inventory.getFluidStacks().get(index);
            addSlot(stack.new ConfigurableFluidSlot(
                            machine::menuSetChanged,
                            inventory.fluidPositions.getX(index),
                            inventory.fluidPositions.getY(index)),
                    SlotGroup.CONFIGURABLE_STACKS);
        }
    }

    private void addControlSlots(CompactMekanismMenuMachine machine) {
        // HackySlot reads and writes the machine's upgrade input through getRealStack and
        // setRealStack, so the slot itself holds no stack.
        addSlot(new HackySlot(CompactMekUpgradeGui.INPUT_X, CompactMekUpgradeGui.INPUT_Y) {
            @Override
            protected net.minecraft.world.item.ItemStack getRealStack() {
                return machine.mekUpgrades().input();
            }

            @Override
            protected void setRealStack(net.minecraft.world.item.ItemStack stack) {
                machine.setMekUpgradeInput(stack);
            }

            @Override
            public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
                return machine.mekUpgrades().accepts(stack);
            }
        }, SlotGroup.OVERDRIVE_MODULE);
        // The output slot refuses every placement, so players can only take items out of it.
        addSlot(new HackySlot(CompactMekUpgradeGui.OUTPUT_X, CompactMekUpgradeGui.OUTPUT_Y) {
            @Override
            protected net.minecraft.world.item.ItemStack getRealStack() {
                return machine.mekUpgrades().output();
            }

            @Override
            protected void setRealStack(net.minecraft.world.item.ItemStack stack) {
                machine.setMekUpgradeOutput(stack);
            }

            @Override
            public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
                return false;
            }
        }, SlotGroup.OVERDRIVE_MODULE);
        // Compression kit input, proxied the same way; placement is limited to what
        // compressionUpgrades accepts.
        addSlot(new HackySlot(CompactCompressionGui.INPUT_X, CompactCompressionGui.INPUT_Y) {
            @Override
            protected net.minecraft.world.item.ItemStack getRealStack() {
                return machine.compressionUpgrades().input();
            }

            @Override
            protected void setRealStack(net.minecraft.world.item.ItemStack stack) {
                machine.setCompressionUpgradeInput(stack);
            }

            @Override
            public boolean mayPlace(net.minecraft.world.item.ItemStack stack) {
                return machine.compressionUpgrades().accepts(stack);
            }
        }, SlotGroup.OVERDRIVE_MODULE);
        // Template and tool slots are added only for auxiliary machines, and each set only when
        // its warehouse is present.
        if (machine instanceof CompactAuxiliaryMachine auxiliary) {
            addAuxiliarySlots(machine, auxiliary.templateInventory(), false, auxiliary.hasTemplateWarehouse());
            addAuxiliarySlots(machine, auxiliary.toolInventory(), true, auxiliary.hasToolWarehouse());
        }
    }

    private void addAuxiliarySlots(CompactMekanismMenuMachine machine, CompactAuxiliaryInventory inventory, boolean tool, boolean enabled) {
        // A missing warehouse adds no slots, so the total slot count differs between auxiliary
        // machines.
        if (!enabled) {
            return;
        }
        // Hidden off-screen slots so the warehouse contents are synced with the client
        for (int index = 0; index < CompactAuxiliaryInventory.SLOT_COUNT; index++) {
            int slotIndex = index;
            // Each slot sits at a distinct off-screen position: template slots at x -1000 and tool
            // slots at x -1032, with y dropping by one per index. As a result they never match a
            // visible control-slot lookup in controlStack.
            addSlot(new Slot(inventory, index, -1000 - (tool ? 32 : 0), -1000 - index) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return inventory.accepts(stack);
                }

                @Override
                public int getMaxStackSize() {
                    return 1;
                }

                @Override
                public void set(ItemStack stack) {
                    inventory.setStack(slotIndex, stack);
                    if (machine != null) {
                        machine.menuSetChanged();
                    }
                }
            }, SlotGroup.OVERDRIVE_MODULE);
        }
    }

    private void addDataSlots() {
        // Fuel usage is split across four 16-bit parts, so all 64 bits reach the client.
        addDataSlot(shortPart(this::serverFuelUsage, value -> clientFuelUsage = mergeShort(clientFuelUsage, value, 0), 0));
        addDataSlot(shortPart(this::serverFuelUsage, value -> clientFuelUsage = mergeShort(clientFuelUsage, value, 1), 1));
        addDataSlot(shortPart(this::serverFuelUsage, value -> clientFuelUsage = mergeShort(clientFuelUsage, value, 2), 2));
        addDataSlot(shortPart(this::serverFuelUsage, value -> clientFuelUsage = mergeShort(clientFuelUsage, value, 3), 3));
        // Progress is sent as a fraction scaled by 10000. For example, 0.4567 is sent as 4567 and
        // progress() divides it back.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return serverProgress();
            }

            @Override
            public void set(int value) {
                clientProgress = value;
            }
        });
        // Booleans travel as 1 or 0 and are rebuilt on the client with value != 0.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return machine != null && machine.isPrivate() ? 1 : 0;
            }

            @Override
            public void set(int value) {
                clientPrivate = value != 0;
            }
        });
        // Sends the enum ordinal; a null machine reports DISABLED.
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return machine == null ? CompactRedstoneMode.DISABLED.ordinal() : machine.redstoneMode().ordinal();
            }

            @Override
            public void set(int value) {
                clientRedstoneMode = value;
            }
        });
        addDataSlot(new DataSlot() {
            @Override
            public int get() {
                return serverFluidAutoEject() ? 1 : 0;
            }

            @Override
            public void set(int value) {
                clientFluidAutoEject = value != 0;
            }
        });
        // Adds one slot per port type and side, in enum order, each storing into its own
        // clientPortModes entry.
        for (CompactPortType type : CompactPortType.values()) {
            for (RelativeSide side : RelativeSide.values()) {
                int index = portIndex(type, side);
                addDataSlot(new DataSlot() {
                    @Override
                    public int get() {
                        return serverPortMode(type, side);
                    }

                    @Override
                    public void set(int value) {
                        clientPortModes[index] = value;
                    }
                });
            }
        }
        // Upgrade counts are each sent as one int slot; the string names must match the keys in
        // clientInstalled.
        addDataSlot(intSlot(() -> serverInstalled(Upgrade.SPEED), value -> clientSpeedUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled(Upgrade.ENERGY), value -> clientEnergyUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("muffling"), value -> clientMufflingUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("anchor"), value -> clientAnchorUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("stack"), value -> clientStackUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("creative"), value -> clientCreativeUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("overclock"), value -> clientOverclockUpgrades = value));
        addDataSlot(intSlot(() -> serverInstalled("lossless_overclock"), value -> clientLosslessOverclockUpgrades = value));
        addDataSlot(intSlot(this::serverUpgradeInstallTicks, value -> clientUpgradeInstallTicks = value));
        // Ratio, consumed and required use only parts 0 and 1, so only their low 32 bits reach the
        // client.
        addDataSlot(shortPart(this::serverCompressionRatio, value -> clientCompressionRatio = mergeShort(clientCompressionRatio, value, 0), 0));
        addDataSlot(shortPart(this::serverCompressionRatio, value -> clientCompressionRatio = mergeShort(clientCompressionRatio, value, 1), 1));
        // The target ordinal is sent as one slot, with -1 for no target.
        addDataSlot(intSlot(this::serverCompressionTarget, value -> clientCompressionTarget = value));
        addDataSlot(shortPart(this::serverCompressionConsumed, value -> clientCompressionConsumed = mergeShort(clientCompressionConsumed, value, 0), 0));
        addDataSlot(shortPart(this::serverCompressionConsumed, value -> clientCompressionConsumed = mergeShort(clientCompressionConsumed, value, 1), 1));
        addDataSlot(shortPart(this::serverCompressionRequired, value -> clientCompressionRequired = mergeShort(clientCompressionRequired, value, 0), 0));
        addDataSlot(shortPart(this::serverCompressionRequired, value -> clientCompressionRequired = mergeShort(clientCompressionRequired, value, 1), 1));
        addDataSlot(intSlot(this::serverCompressionProgress, value -> clientCompressionProgress = value));
        addDataSlot(intSlot(this::serverUniversalFactoryRecipeIndex, value -> clientUniversalFactoryRecipeIndex = value));
        addDataSlot(intSlot(this::serverUniversalFactoryRecipeCount, value -> clientUniversalFactoryRecipeCount = value));
    }

    /**
     * Wraps a getter and setter pair into a DataSlot: get runs on the sending side and set on the
     * receiving side.
     */
    private DataSlot intSlot(IntSupplier supplier, IntConsumer consumer) {
        return new DataSlot() {
            @Override
            public int get() {
                return supplier.getAsInt();
            }

            @Override
            public void set(int value) {
                consumer.accept(value);
            }
        };
    }

    /**
     * Vanilla container data slots carry 16 bits each, so a long goes over as 16-bit pieces. Parts
     * 0 and 1 cover bits 0 to 31, and parts 2 and 3 cover bits 32 to 63. For 70000 (0x11170),
     * part 0 sends 0x1170 (4464) and part 1 sends 1.
     */
    private DataSlot shortPart(LongSupplier supplier, LongConsumer consumer, int part) {
        return new DataSlot() {
            @Override
            public int get() {
                // The cast keeps the lower 32 bits of the shifted value, and the sync keeps only
                // the low 16 of those.
                return (int) (supplier.getAsLong() >>> (part * 16));
            }

            @Override
            public void set(int value) {
                // Masks to 16 bits before merging, so a value that arrives sign-extended does not
                // spill into other parts.
                consumer.accept(value & 0xFFFFL);
            }
        };
    }

    /**
     * With no machine these fall back to copies of the client values, so building the packet never
     * needs a live machine.
     */
    private BigNumber serverStoredNumber() {
        return machine == null ? clientStored.deepCopy() : machine.feEnergyState().storedNumber();
    }

    private BigNumber serverCapacityNumber() {
        return machine == null ? clientCapacity.deepCopy() : machine.feEnergyState().capacityNumber();
    }

    private BigNumber serverUsageNumber() {
        return machine == null ? clientUsage.deepCopy() : machine.feEnergyState().lastUsageNumber();
    }

    private BigNumber serverGeneratedNumber() {
        return machine == null ? clientGenerated.deepCopy() : machine.feEnergyState().lastProducedNumber();
    }

    /**
     * Startup energy exists only for nuclear reactors; any other machine reports the client field,
     * which stays zero unless the packet sets it.
     */
    private BigNumber serverStartupStoredNumber() {
        return machine instanceof CompactSteamMachineBlockEntity steam && steam.type().isNuclearReactor()
                ? steam.nuclearStartupEnergyState().storedNumber() : clientStartupStored.deepCopy();
    }

    private BigNumber serverStartupCapacityNumber() {
        return machine instanceof CompactSteamMachineBlockEntity steam && steam.type().isNuclearReactor()
                ? steam.nuclearStartupEnergyState().capacityNumber() : clientStartupCapacity.deepCopy();
    }

    /**
     * Any steam machine reports its own maximum output; other machines fall back to the client
     * value.
     */
    private BigNumber serverMaxOutputNumber() {
        return machine instanceof CompactSteamMachineBlockEntity steam
                ? steam.menuMaxOutputNumber() : clientMaxOutput.deepCopy();
    }

    /**
     * Saturating conversions to BigInteger of the BigNumber readers above.
     */
    private BigInteger serverStoredBig() {
        return BigNumberValues.toBigIntegerSaturated(serverStoredNumber());
    }

    private BigInteger serverCapacityBig() {
        return BigNumberValues.toBigIntegerSaturated(serverCapacityNumber());
    }

    private BigInteger serverUsageBig() {
        return BigNumberValues.toBigIntegerSaturated(serverUsageNumber());
    }

    private BigInteger serverGeneratedBig() {
        return BigNumberValues.toBigIntegerSaturated(serverGeneratedNumber());
    }

    private BigInteger serverStartupStoredBig() {
        return BigNumberValues.toBigIntegerSaturated(serverStartupStoredNumber());
    }

    private BigInteger serverStartupCapacityBig() {
        return BigNumberValues.toBigIntegerSaturated(serverStartupCapacityNumber());
    }

    private BigInteger serverMaxOutputBig() {
        return BigNumberValues.toBigIntegerSaturated(serverMaxOutputNumber());
    }

    /**
     * Long versions clamp through BigNumberValues.toLongSaturated instead of wrapping.
     */
    private long serverStored() {
        return BigNumberValues.toLongSaturated(serverStoredNumber());
    }

    private long serverCapacity() {
        return BigNumberValues.toLongSaturated(serverCapacityNumber());
    }

    private long serverUsage() {
        return BigNumberValues.toLongSaturated(serverUsageNumber());
    }

    /**
     * Only steam machines report fuel usage; for any other machine the client field is echoed
     * back.
     */
    private long serverFuelUsage() {
        return machine instanceof CompactSteamMachineBlockEntity steam ? steam.menuFuelUsage() : clientFuelUsage;
    }

    /**
     * Math.round on progress times 10000; a null machine echoes the client value.
     */
    private int serverProgress() {
        return machine == null ? clientProgress : Math.round(machine.menuProgress() * 10_000f);
    }

    /**
     * With no machine it hands back a copy of the client value, so the caller cannot change the
     * stored value.
     */
    private AbsoluteInteger serverBatchProcessesExact() {
        return machine == null ? clientBatchProcesses.copy() : machine.menuBatchProcessesExact();
    }

    private BigInteger serverBatchProcesses() {
        return ParallelNumbers.toBigInteger(serverBatchProcessesExact());
    }

    private int serverInstalled(Upgrade upgrade) {
        return machine == null ? clientInstalled(upgrade) : machine.mekUpgrades().installed(upgrade);
    }

    /**
     * Sends the ordinal of the machine's side configuration for this type and side.
     */
    private int serverPortMode(CompactPortType type, RelativeSide side) {
        return machine == null
                ? clientPortModes[portIndex(type, side)]
                : machine.sideConfiguration().get(type, side).ordinal();
    }

    private boolean serverFluidAutoEject() {
        return machine == null ? clientFluidAutoEject : machine.isFluidAutoEject();
    }

    /**
     * Flattens a type and side pair: type.ordinal() * sideCount + side.ordinal(). With six sides,
     * type 2 and side 3 give index 15.
     */
    private static int portIndex(CompactPortType type, RelativeSide side) {
        return type.ordinal() * RelativeSide.values().length + side.ordinal();
    }

    private int serverInstalled(String serializedName) {
        return machine == null ? clientInstalled(serializedName) : machine.mekUpgrades().installed(serializedName);
    }

    /**
     * Goes through the upgrade's serialized name, so enum and string lookups share one switch.
     */
    private int clientInstalled(Upgrade upgrade) {
        return clientInstalled(upgrade.getSerializedName());
    }

    /**
     * Unknown names give 0 instead of failing.
     */
    private int clientInstalled(String serializedName) {
        return switch (serializedName) {
            case "speed" -> clientSpeedUpgrades;
            case "energy" -> clientEnergyUpgrades;
            case "muffling" -> clientMufflingUpgrades;
            case "anchor" -> clientAnchorUpgrades;
            case "stack" -> clientStackUpgrades;
            case "creative" -> clientCreativeUpgrades;
            case "overclock" -> clientOverclockUpgrades;
            case "lossless_overclock" -> clientLosslessOverclockUpgrades;
            default -> 0;
        };
    }

    private int serverUpgradeInstallTicks() {
        return machine == null ? clientUpgradeInstallTicks : machine.mekUpgrades().installTicks();
    }

    private long serverCompressionRatio() {
        return machine == null ? clientCompressionRatio : machine.compressionUpgrades().ratio().value();
    }

    /**
     * A null target becomes -1, which compressionData passes on as a long.
     */
    private int serverCompressionTarget() {
        return machine == null
                ? clientCompressionTarget
                : machine.compressionUpgrades().target() == null
                        ? -1
                        : machine.compressionUpgrades().target().ordinal();
    }

    private long serverCompressionConsumed() {
        return machine == null ? clientCompressionConsumed : machine.compressionUpgrades().kitsConsumed();
    }

    private long serverCompressionRequired() {
        return machine == null ? clientCompressionRequired : machine.compressionUpgrades().kitsRequired();
    }

    private int serverCompressionProgress() {
        return machine == null ? clientCompressionProgress : machine.compressionUpgrades().progressScaled();
    }

    /**
     * Any machine other than the universal factory reports -1 and 0, matching the client defaults.
     */
    private int serverUniversalFactoryRecipeIndex() {
        return machine instanceof CompactUniversalFactoryBlockEntity factory
                ? factory.recipeSelectionIndex() : -1;
    }

    private int serverUniversalFactoryRecipeCount() {
        return machine instanceof CompactUniversalFactoryBlockEntity factory
                ? factory.recipeSelectionCount() : 0;
    }

    /**
     * Replaces one 16-bit part of current and keeps the rest. For example, current 0x12345678,
     * value 0xABCD and part 1 give mask 0xFFFF0000 and the result 0xABCD5678.
     */
    private static long mergeShort(long current, long value, int part) {
        long mask = 0xFFFFL << (part * 16);
        return (current & ~mask) | ((value & 0xFFFFL) << (part * 16));
    }

    public CompactMekanismMenuMachine machine() {
        return machine;
    }

    /**
     * Only meaningful for the universal factory; the client reads the synced index and the server
     * asks the block entity directly.
     */
    public int universalFactoryRecipeIndex() {
        return machine instanceof CompactUniversalFactoryBlockEntity factory
                ? (clientSide() ? clientUniversalFactoryRecipeIndex : factory.recipeSelectionIndex()) : -1;
    }

    public int universalFactoryRecipeCount() {
        return machine instanceof CompactUniversalFactoryBlockEntity factory
                ? (clientSide() ? clientUniversalFactoryRecipeCount : factory.recipeSelectionCount()) : 0;
    }

    public boolean universalFactoryHasExplicitRecipeSelection() {
        return machine instanceof CompactUniversalFactoryBlockEntity factory
                && factory.hasExplicitRecipeSelection();
    }

    /**
     * Returns null for any other machine; with no selection (index -1) it shows the recipe at
     * position 0.
     */
    public RecipeHolder<MachineRecipe> universalFactoryRecipePreview() {
        if (machine instanceof CompactUniversalFactoryBlockEntity factory) {
            int index = universalFactoryRecipeIndex();
            return factory.recipeSelectionAt(index < 0 ? 0 : index);
        }
        return null;
    }

    public boolean fluidAutoEject() {
        // The client answers from its synced or locally set value; the server reads the machine.
        return clientSide() ? clientFluidAutoEject : serverFluidAutoEject();
    }

    /**
     * Changes only the local copy; a later sync of a changed server value overwrites it.
     */
    public void setClientFluidAutoEject(boolean enabled) {
        clientFluidAutoEject = enabled;
    }

    /**
     * Always reads the synced array. Ordinals outside the enum's range, for example before any
     * sync, map to NONE.
     */
    public CompactPortMode portMode(CompactPortType type, RelativeSide side) {
        int ordinal = clientPortModes[portIndex(type, side)];
        var modes = CompactPortMode.values();
        return ordinal >= 0 && ordinal < modes.length ? modes[ordinal] : CompactPortMode.NONE;
    }

    /**
     * The client uses the synced flag; otherwise a null machine counts as not private.
     */
    public boolean isPrivate() {
        return machine != null && machine.menuIsClientSide()
                ? clientPrivate
                : machine != null && machine.isPrivate();
    }

    /**
     * On the client the synced id goes through CompactRedstoneMode.byId; with no machine the mode
     * is DISABLED.
     */
    public CompactRedstoneMode redstoneMode() {
        return machine != null && machine.menuIsClientSide()
                ? CompactRedstoneMode.byId(clientRedstoneMode)
                : machine == null ? CompactRedstoneMode.DISABLED : machine.redstoneMode();
    }

    /**
     * Not synced by this menu; it comes from the machine and is null when there is none.
     */
    public UUID ownerId() {
        return machine == null ? null : machine.menuOwnerId();
    }

    /**
     * Public energy getters: the client returns copies of the packet-fed fields, and the server
     * reads the live state.
     */
    public BigNumber storedEnergyNumber() {
        return machine != null && machine.menuIsClientSide() ? clientStored.deepCopy() : serverStoredNumber();
    }

    public BigNumber energyCapacityNumber() {
        return machine != null && machine.menuIsClientSide() ? clientCapacity.deepCopy() : serverCapacityNumber();
    }

    public BigNumber lastEnergyUsageNumber() {
        return machine != null && machine.menuIsClientSide() ? clientUsage.deepCopy() : serverUsageNumber();
    }

    public BigNumber lastGeneratedEnergyNumber() {
        return machine != null && machine.menuIsClientSide() ? clientGenerated.deepCopy() : serverGeneratedNumber();
    }

    public BigNumber startupEnergyNumber() {
        return machine != null && machine.menuIsClientSide() ? clientStartupStored.deepCopy() : serverStartupStoredNumber();
    }

    public BigNumber startupEnergyCapacityNumber() {
        return machine != null && machine.menuIsClientSide() ? clientStartupCapacity.deepCopy() : serverStartupCapacityNumber();
    }

    public BigNumber maxOutputNumber() {
        return machine != null && machine.menuIsClientSide() ? clientMaxOutput.deepCopy() : serverMaxOutputNumber();
    }

    /**
     * BigInteger views of the same figures, saturated by BigNumberValues.
     */
    public BigInteger storedEnergyBig() {
        return BigNumberValues.toBigIntegerSaturated(storedEnergyNumber());
    }

    public BigInteger energyCapacityBig() {
        return BigNumberValues.toBigIntegerSaturated(energyCapacityNumber());
    }

    public BigInteger lastEnergyUsageBig() {
        return BigNumberValues.toBigIntegerSaturated(lastEnergyUsageNumber());
    }

    public BigInteger lastGeneratedEnergyBig() {
        return BigNumberValues.toBigIntegerSaturated(lastGeneratedEnergyNumber());
    }

    public BigInteger startupEnergyBig() {
        return BigNumberValues.toBigIntegerSaturated(startupEnergyNumber());
    }

    public BigInteger startupEnergyCapacityBig() {
        return BigNumberValues.toBigIntegerSaturated(startupEnergyCapacityNumber());
    }

    public BigInteger maxOutputBig() {
        return BigNumberValues.toBigIntegerSaturated(maxOutputNumber());
    }

    /**
     * Reads each figure through the public getters, so it follows the same client or server
     * choice; the record then clamps negatives.
     */
    public EnergyDisplaySnapshot energyDisplaySnapshot() {
        return new EnergyDisplaySnapshot(
                storedEnergyNumber(),
                energyCapacityNumber(),
                lastEnergyUsageNumber(),
                lastGeneratedEnergyNumber(),
                startupEnergyNumber(),
                startupEnergyCapacityNumber(),
                maxOutputNumber());
    }

    /**
     * Built on the server from live values and tagged with containerId, so the client can apply it
     * to the matching open menu.
     */
    public CompactEnergyMenuSyncPacket exactEnergySyncPacket() {
        return CompactEnergyMenuSyncPacket.of(
                containerId,
                serverStoredNumber(),
                serverCapacityNumber(),
                serverUsageNumber(),
                serverGeneratedNumber(),
                serverStartupStoredNumber(),
                serverStartupCapacityNumber(),
                serverMaxOutputNumber(),
                serverBatchProcessesExact());
    }

    /**
     * The tag keys here must match those written by CompactEnergyMenuSyncPacket. A missing
     * compound gives zero, or one for "parallel".
     */
    public void applyExactEnergySnapshot(CompoundTag state) {
        // Fields are assigned one at a time, so if a read throws, earlier fields keep their new
        // values and later ones keep their old values.
        try {
            clientStored = readBigNumber(state, "stored");
            clientCapacity = readBigNumber(state, "capacity");
            clientUsage = readBigNumber(state, "usage");
            clientGenerated = readBigNumber(state, "generated");
            clientStartupStored = readBigNumber(state, "startup_stored");
            clientStartupCapacity = readBigNumber(state, "startup_capacity");
            clientMaxOutput = readBigNumber(state, "max_output");
            clientBatchProcesses = readParallel(state, "parallel");
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Copies the client value, so callers cannot change the stored count.
     */
    public AbsoluteInteger batchProcessesExact() {
        return machine != null && machine.menuIsClientSide()
                ? clientBatchProcesses.copy() : serverBatchProcessesExact();
    }

    public BigInteger batchProcesses() {
        return ParallelNumbers.toBigInteger(batchProcessesExact());
    }

    /**
     * Long versions clamp anything above Long.MAX_VALUE through saturatedLong.
     */
    public long storedEnergy() {
        return saturatedLong(storedEnergyBig());
    }

    public long energyCapacity() {
        return saturatedLong(energyCapacityBig());
    }

    public long lastEnergyUsage() {
        return saturatedLong(lastEnergyUsageBig());
    }

    /**
     * The client value is rebuilt from the four 16-bit parts by mergeShort.
     */
    public long fuelUsage() {
        return machine != null && machine.menuIsClientSide() ? clientFuelUsage : serverFuelUsage();
    }

    /**
     * Both branches divide by 10000. For example, 10000 gives 1.0, the full bar.
     */
    public float progress() {
        return machine != null && machine.menuIsClientSide() ? clientProgress / 10_000f : serverProgress() / 10_000f;
    }

    /**
     * A null machine counts as server side, so the server* methods and their client fallbacks
     * answer instead.
     */
    private boolean clientSide() {
        return machine != null && machine.menuIsClientSide();
    }

    private int installed(Upgrade upgrade) {
        return clientSide() ? clientInstalled(upgrade) : serverInstalled(upgrade);
    }

    private int installed(String serializedName) {
        return clientSide() ? clientInstalled(serializedName) : serverInstalled(serializedName);
    }

    /**
     * Upgrade and install-tick values come from the synced fields on the client; the input and
     * output stacks are read from the control slots by position.
     */
    public CompactMekUpgradeGui.Data upgradeData() {
        return new CompactMekUpgradeGui.Data(
                installed(Upgrade.SPEED),
                installed(Upgrade.ENERGY),
                installed("muffling"),
                installed("anchor"),
                installed("stack"),
                installed("creative"),
                installed("overclock"),
                installed("lossless_overclock"),
                clientSide() ? clientUpgradeInstallTicks : serverUpgradeInstallTicks(),
                controlStack(CompactMekUpgradeGui.INPUT_X, CompactMekUpgradeGui.INPUT_Y),
                controlStack(CompactMekUpgradeGui.OUTPUT_X, CompactMekUpgradeGui.OUTPUT_Y));
    }

    /**
     * Each value comes from the client or server source as clientSide decides; the target int is
     * widened to long.
     */
    public CompactCompressionGui.Data compressionData() {
        long ratio = clientSide() ? clientCompressionRatio : serverCompressionRatio();
        long target = clientSide() ? clientCompressionTarget : serverCompressionTarget();
        long consumed = clientSide() ? clientCompressionConsumed : serverCompressionConsumed();
        long required = clientSide() ? clientCompressionRequired : serverCompressionRequired();
        int progress = clientSide() ? clientCompressionProgress : serverCompressionProgress();
        return new CompactCompressionGui.Data(ratio, target, consumed, required, progress);
    }

    /**
     * A null machine gives an empty component; otherwise the machine resolves the ordinal.
     */
    public Component compressionTargetName(long targetOrdinal) {
        return machine == null ? Component.empty() : machine.menuCompressionTargetName(targetOrdinal);
    }

    public ItemStack compressionInput() {
        return controlStack(CompactCompressionGui.INPUT_X, CompactCompressionGui.INPUT_Y);
    }

    /**
     * Finds a slot by its screen position; the first match in slot order wins and its item is
     * returned as a copy. If nothing matches, ItemStack.EMPTY is returned.
     */
    private ItemStack controlStack(int x, int y) {
        for (Slot slot : slots) {
            if (slot.x == x && slot.y == y) {
                return slot.getItem().copy();
            }
        }
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        // A null machine always fails; otherwise the standard block-entity reach check decides.
        return machine != null && Container.stillValidBlockEntity(machine.menuBlockEntity(), player);
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Intercepts shift-clicks on the server from player slots 0 to 35, so that upgrade items
        // go straight into the machine.
        if (machine != null
                && !player.level().isClientSide()
                && clickType == ClickType.QUICK_MOVE
                && slotId >= 0
                && slotId < 36
                && slotId < slots.size()) {
            Slot playerSlot = slots.get(slotId);
            var stack = playerSlot.getItem();
            // Both accepts and a positive installImmediately result are required before the
            // vanilla quick move is skipped.
            if (!stack.isEmpty()
                    && machine.mekUpgrades().accepts(stack)
                    && machine.mekUpgrades().installImmediately(stack) > 0) {
                // Writes the stack back to the slot, using ItemStack.EMPTY when it is empty, so
                // the slot reports the change.
                playerSlot.set(stack.isEmpty() ? ItemStack.EMPTY : stack);
                // Called after the slot update so the machine can react to the new upgrade counts.
                machine.upgradesChanged();
                return;
            }
        }
        // All other clicks, and upgrade shift-clicks that installed nothing, use the normal
        // handling.
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * Only a compound tag under the key is read, and it is clamped to be non-negative; anything
     * else gives zero.
     */
    private static BigNumber readBigNumber(CompoundTag state, String key) {
        return state.contains(key, net.minecraft.nbt.Tag.TAG_COMPOUND)
                ? BigNumberValues.nonNegative(BigNumber.fromNBT(state.getCompound(key)))
                : BigNumberValues.zero();
    }

    /**
     * A missing or non-compound entry gives one, matching the field's default.
     */
    private static AbsoluteInteger readParallel(CompoundTag state, String key) {
        return state.contains(key, net.minecraft.nbt.Tag.TAG_COMPOUND)
                ? AbsoluteInteger.fromTag(state.getCompound(key))
                : ParallelNumbers.one();
    }

    /**
     * Clamps values above Long.MAX_VALUE to that maximum. For example, 2^64 becomes
     * Long.MAX_VALUE, while in-range values convert exactly.
     */
    private static long saturatedLong(BigInteger value) {
        return value.compareTo(BigInteger.valueOf(Long.MAX_VALUE)) > 0 ? Long.MAX_VALUE : value.longValue();
    }
}
