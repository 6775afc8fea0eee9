// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.blockentities.ElectricCraftingMachineBlockEntity): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.blockentities;

import aztech.modern_industrialization.MICapabilities;
import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.IComponent;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.components.IsActiveComponent;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.AutoExtract;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.models.MachineModelClientData;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.util.Simulation;
import aztech.modern_industrialization.util.Tickable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** A single-recipe electric machine: an inventory, a crafter and an EU buffer. */
public abstract class ElectricCraftingMachineBlockEntity extends MachineBlockEntity
        implements CrafterComponent.Behavior, Tickable {
    protected final MachineInventoryComponent inventory;
    protected final CrafterComponent crafter;
    protected final IsActiveComponent isActiveComponent;
    private final MachineRecipeType recipeType;
    private final MachineTier tier;
    private final long euCapacity;
    private long storedEu;

    public ElectricCraftingMachineBlockEntity(BEP bep, MachineRecipeType recipeType, MachineInventoryComponent inventory,
            MachineGuiParameters guiParams, EnergyBar.Params energyBarParams, ProgressBar.Params progressBarParams,
            RecipeEfficiencyBar.Params efficiencyBarParams, MachineTier tier, long euCapacity) {
        super(bep, guiParams, new OrientationComponent.Params(true, true, true));
        this.recipeType = recipeType;
        this.tier = tier;
        this.euCapacity = euCapacity;
        this.inventory = inventory;
        this.crafter = new CrafterComponent(this, inventory, this);
        this.isActiveComponent = new IsActiveComponent();
        registerComponents(inventory, crafter, isActiveComponent, new IComponent() {
            @Override
            public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
                tag.putLong("storedEu", storedEu);
            }

            @Override
            public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
                storedEu = tag.getLong("storedEu");
            }
        });
        registerGuiComponent(new EnergyBar(energyBarParams, () -> storedEu, () -> this.euCapacity),
                new ProgressBar(progressBarParams, crafter::getProgress),
                new RecipeEfficiencyBar(efficiencyBarParams, crafter),
                new AutoExtract(orientation));
    }

    @Override
    public MIInventory getInventory() {
        return inventory.inventory;
    }

    public CrafterComponent getCrafterComponent() {
        return crafter;
    }

    @Override
    public MachineModelClientData getMachineModelData() {
        return new MachineModelClientData(null, orientation.facingDirection).active(isActiveComponent.isActive);
    }

    @Override
    public void tick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean active = crafter.tickRecipe();
        isActiveComponent.updateActive(active, this);
        if (active) {
            setChanged();
        }
    }

    @Override
    public long consumeEu(long maxEu, Simulation simulation) {
        long consumed = Math.min(maxEu, storedEu);
        if (simulation.isActing()) {
            storedEu -= consumed;
        }
        return consumed;
    }

    /** Adds EU to the buffer; returns what was accepted. */
    public long insertEu(long maxEu, Simulation simulation) {
        long inserted = Math.max(0, Math.min(maxEu, euCapacity - storedEu));
        if (simulation.isActing()) {
            storedEu += inserted;
        }
        return inserted;
    }

    @Override
    public MachineRecipeType recipeType() {
        return recipeType;
    }

    @Override
    public long getBaseRecipeEu() {
        return tier.getBaseEu();
    }

    @Override
    public long getMaxRecipeEu() {
        return tier.getMaxEu();
    }

    @Override
    public ServerLevel getCrafterWorld() {
        return (ServerLevel) level;
    }

    /** Exposes the EU buffer to FE producers at MI's FE/EU rate. */
    public static void registerEnergyApi(BlockEntityType<?> type) {
        MICapabilities.onEvent(event -> event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                (be, side) -> be instanceof ElectricCraftingMachineBlockEntity machine ? machine.new FeInput() : null));
    }

    private final class FeInput implements IEnergyStorage {
        private int fePerEu() {
            return Math.max(1, MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt());
        }

        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            long eu = insertEu(maxReceive / fePerEu(), simulate ? Simulation.SIMULATE : Simulation.ACT);
            return (int) (eu * fePerEu());
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return 0;
        }

        @Override
        public int getEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, storedEu * fePerEu());
        }

        @Override
        public int getMaxEnergyStored() {
            return (int) Math.min(Integer.MAX_VALUE, euCapacity * fePerEu());
        }

        @Override
        public boolean canExtract() {
            return false;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    }
}
