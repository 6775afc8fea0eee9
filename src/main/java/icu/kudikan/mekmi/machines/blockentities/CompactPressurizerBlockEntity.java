/*
 * Defines the compact pressurizer on the shared compact processing base, running Modern
 * Industrialization's pressurizer recipes. It has one item input, one fluid input and one fluid
 * output, all sized from the variant's capacities. The static helpers build the inventory and GUI
 * parameters before the super call, and the block for a variant is looked up in the pressurizer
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

import icu.kudikan.mekmi.init.MekmiPressurizerRegistry;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactPressurizerBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactPressurizerVariant> {
    public CompactPressurizerBlockEntity(BEP bep, CompactPressurizerVariant variant) {
        // The trailing 1, 0, 1, 1 give one item input, no item outputs, one fluid input and one
        // fluid output, which matches the inventory below.
        super(
                bep,
                MIMachineRecipeTypes.PRESSURIZER,
                inventory(variant),
                guiParameters(variant),
                new ProgressBar.Params(76, 45, "arrow"),
                new RecipeEfficiencyBar.Params(57, 18),
                variant,
                "pressurizer",
                "gui.mekmi.compact_pressurizer.batch",
                1,
                0,
                1,
                1
        );
    }

    @Override
    public boolean needsOptionalFluidRecipeCandidates() {
        return true;
    }

    private static MachineGuiParameters guiParameters(CompactPressurizerVariant variant) {
        // The GUI id is the variant's registry id in the mekmi namespace, so each variant has its
        // own id.
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(
                ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()),
                false
        );
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactPressurizerVariant variant) {
        SlotPositions.Builder itemPositions = new SlotPositions.Builder().addSlot(85, 35);
        // Fluid positions are used in list order: the input tank at (85, 53) sits under the item
        // slot at (85, 35), and the output tank is at (158, 53).
        SlotPositions.Builder fluidPositions = new SlotPositions.Builder()
                .addSlot(85, 53)
                .addSlot(158, 53);

        ConfigurableItemStack input = ConfigurableItemStack.standardInputSlot();
        // Uses the variant's item capacity instead of the standard input slot limit.
        CompactFactorySlotCapacity.set(input, variant.itemSlotCapacityLong());

        // The lists go item inputs, item outputs, fluid inputs, fluid outputs. Both tanks share
        // the variant's fluid capacity.
        return new MachineInventoryComponent(
                List.of(input),
                List.of(),
                List.of(ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong())),
                List.of(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong())),
                itemPositions.build(),
                fluidPositions.build()
        );
    }

    @Override
    protected Block blockForVariant(CompactPressurizerVariant variant) {
        // Resolves the block registered for this variant through its holder when called.
        return MekmiPressurizerRegistry.BLOCKS_BY_VARIANT.get(variant).get();
    }
}
