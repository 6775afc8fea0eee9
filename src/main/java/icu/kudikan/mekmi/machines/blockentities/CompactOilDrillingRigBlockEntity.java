/*
 * Defines the compact oil drilling rig machine on the shared compact processing base. It runs
 * Modern Industrialization's oil drilling rig recipes with one item input slot and one fluid
 * output slot, each sized from the variant's capacities. The static helpers build the inventory
 * and GUI parameters before the super call runs, and the block for a variant comes from the oil
 * drilling rig registry.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;

import icu.kudikan.mekmi.init.MekmiOilDrillingRigRegistry;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactOilDrillingRigBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactOilDrillingRigVariant> {
    public CompactOilDrillingRigBlockEntity(BEP bep, CompactOilDrillingRigVariant variant) {
        // The four trailing numbers are in the slot-count order the universal factory passes by
        // name (item inputs, item outputs, fluid inputs, fluid outputs), so 1, 0, 0, 1 matches the
        // inventory built below.
        super(
                bep,
                MIMachineRecipeTypes.OIL_DRILLING_RIG,
                inventory(variant),
                guiParameters(variant),
                new ProgressBar.Params(76, 45, "arrow"),
                new RecipeEfficiencyBar.Params(57, 18),
                variant,
                "oil_drilling_rig",
                "gui.mekmi.compact_oil_drilling_rig.batch",
                1,
                0,
                0,
                1
        );
    }

    private static MachineGuiParameters guiParameters(CompactOilDrillingRigVariant variant) {
        // Each variant gets its own GUI id in the mekmi namespace, taken from its registry id.
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()),
                false
        );
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactOilDrillingRigVariant variant) {
        // Positions go to slots in list order: the single item position belongs to the drill
        // input, and the single fluid position belongs to the output tank.
        SlotPositions.Builder itemPositions = new SlotPositions.Builder().addSlot(85, 35);
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder().addSlot(158, 53);

        ConfigurableItemStack drillInput = ConfigurableItemStack.standardInputSlot();
        // The variant's item capacity replaces the standard input slot's default limit.
        CompactFactorySlotCapacity.set(drillInput, variant.itemSlotCapacityLong());

        // The argument order is item inputs, item outputs, fluid inputs, fluid outputs, so the two
        // empty lists mean no item outputs and no fluid inputs.
        return new MachineInventoryComponent(
                List.of(drillInput),
                List.of(),
                List.of(),
                List.of(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong())),
                itemPositions.build(),
                fluidPositions.build()
        );
    }

    @Override
    public boolean menuHasFluidInput() {
        // The inventory has no fluid input slot, so the menu reports none.
        return false;
    }

    @Override
    protected Block blockForVariant(CompactOilDrillingRigVariant variant) {
        // Looks up the holder registered for this variant and resolves it to the block when
        // called.
        return MekmiOilDrillingRigRegistry.BLOCKS_BY_VARIANT.get(variant).get();
    }
}
