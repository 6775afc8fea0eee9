/*
 * Defines a compact coke oven that runs coke oven recipes with one item input, one item output and
 * one fluid output. The static helpers build the inventory and GUI parameters as constructor
 * arguments, so they run before any instance field exists and depend only on the variant. Slot
 * capacities and the GUI id come from the variant, and the block is found through the coke oven
 * registry.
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

import icu.kudikan.mekmi.init.MekmiCokeOvenRegistry;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactCokeOvenBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactCokeOvenVariant> {
    public CompactCokeOvenBlockEntity(BEP bep, CompactCokeOvenVariant variant) {
        // The four trailing counts are item inputs, item outputs, fluid inputs and fluid outputs,
        // here 1, 1, 0, 1 to match the slots built by inventory.
        super(
            bep,
            MIMachineRecipeTypes.COKE_OVEN,
            inventory(variant),
            guiParameters(variant),
            new ProgressBar.Params(76, 45, "arrow"),
            new RecipeEfficiencyBar.Params(57, 18),
            variant,
            "coke_oven",
            "gui.mekmi.compact_coke_oven.batch",
            1,
            1,
            0,
            1
        );
    }

    private static MachineGuiParameters guiParameters(CompactCokeOvenVariant variant) {
        var builder = new MachineGuiParameters.Builder(ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactCokeOvenVariant variant) {
        // Positions pair with slots in list order: item input at (85, 35), item output at (158,
        // 35), and the fluid output just below it at (158, 53).
        var itemPositions = new SlotPositions.Builder().addSlot(85, 35).addSlot(158, 35);
        var fluidPositions = new SlotPositions.Builder().addSlot(158, 53);
        var input = ConfigurableItemStack.standardInputSlot();
        var output = ConfigurableItemStack.standardOutputSlot();
        // Item slots need their capacity set after creation, while the fluid output takes its
        // capacity in its factory call.
        CompactFactorySlotCapacity.set(input, variant.itemSlotCapacityLong());
        CompactFactorySlotCapacity.set(output, variant.itemSlotCapacityLong());
        return new MachineInventoryComponent(
            List.of(input),
            List.of(output),
            List.of(),
            List.of(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong())),
            itemPositions.build(),
            fluidPositions.build()
        );
    }

    @Override
    protected Block blockForVariant(CompactCokeOvenVariant variant) {
        // Relies on every variant having an entry in the registry map, since the map result is
        // dereferenced directly.
        return MekmiCokeOvenRegistry.BLOCKS_BY_VARIANT.get(variant).get();
    }
}
