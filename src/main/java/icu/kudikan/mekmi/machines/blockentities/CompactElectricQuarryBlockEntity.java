/*
 * Defines a compact electric quarry that runs quarry recipes from one item input into sixteen item
 * outputs, with no fluid slots. Inventory and GUI parameters are built statically from the variant
 * and passed to the superclass constructor, positioned by the shared quarry layout constants. The
 * template and tool warehouse hooks are switched off, and the block is found through the
 * processing registry under the ELECTRIC_QUARRY kind.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;

import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;
import icu.kudikan.mekmi.machines.guicomponents.CompactQuarryGuiLayout;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactElectricQuarryBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactMIProcessingVariant> {
    public CompactElectricQuarryBlockEntity(BEP bep, CompactMIProcessingVariant variant) {
        // Trailing counts 1, 16, 0, 0 are item inputs, item outputs, fluid inputs and fluid
        // outputs, and must agree with the sixteen output slots built below.
        super(
            bep,
            MIMachineRecipeTypes.QUARRY,
            inventory(variant),
            guiParameters(variant),
            new ProgressBar.Params(CompactQuarryGuiLayout.PROGRESS_X, CompactQuarryGuiLayout.PROGRESS_Y, "arrow"),
            new RecipeEfficiencyBar.Params(57, 18),
            variant,
            "electric_quarry",
            "gui.mekmi.compact_electric_quarry.batch",
            1,
            16,
            0,
            0
        );
    }

    /**
     * Both warehouse hooks return false, so neither is offered for this machine.
     */
    @Override
    public boolean hasTemplateWarehouse() {
        return false;
    }

    @Override
    public boolean hasToolWarehouse() {
        return false;
    }

    private static MachineGuiParameters guiParameters(CompactMIProcessingVariant variant) {
        var builder = new MachineGuiParameters.Builder(
            ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId(CompactMIProcessingKind.ELECTRIC_QUARRY)),
            false
        );
        builder.playerInventoryX = CompactQuarryGuiLayout.INVENTORY_X;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactMIProcessingVariant variant) {
        // The input position comes first, then a 4 by 4 grid of 16 output positions, matching the
        // order of the input and output lists.
        var itemPositions = new SlotPositions.Builder()
            .addSlot(CompactQuarryGuiLayout.INPUT_X, CompactQuarryGuiLayout.INPUT_Y)
            .addSlots(CompactQuarryGuiLayout.OUTPUT_X, CompactQuarryGuiLayout.OUTPUT_Y, 4, 4);
        var input = ConfigurableItemStack.standardInputSlot();
        CompactFactorySlotCapacity.set(input, variant.itemSlotCapacityLong());
        // The lambda creates a new slot per index, so each of the 16 outputs is a separate stack
        // with its own capacity.
        var outputs = IntStream.range(0, 16)
            .mapToObj(ignored -> {
                var output = ConfigurableItemStack.standardOutputSlot();
                CompactFactorySlotCapacity.set(output, variant.itemSlotCapacityLong());
                return output;
            })
            .toList();
        // With no fluid slots, the fluid lists stay empty and fluid positions are empty too.
        return new MachineInventoryComponent(
            List.of(input),
            outputs,
            List.of(),
            List.of(),
            itemPositions.build(),
            SlotPositions.empty()
        );
    }

    @Override
    protected Block blockForVariant(CompactMIProcessingVariant variant) {
        return MekmiMIProcessingRegistry.block(CompactMIProcessingKind.ELECTRIC_QUARRY, variant).get();
    }
}
