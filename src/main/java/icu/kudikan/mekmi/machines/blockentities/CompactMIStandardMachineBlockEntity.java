/*
 * Defines one compact block entity class shared by every standard processing kind, with the kind
 * choosing the recipe type, slot counts, slot positions, progress bar and block. The constructor
 * builds inventory, GUI parameters and recipe type through static switches over the kind, since
 * they are superclass arguments, then stores the kind for later calls. Item slots get the
 * variant's item capacity after creation, fluid slots take the fluid capacity in their factories.
 * Menu progress x is reported shifted by a fixed offset while the progress bar params use the raw
 * kind values.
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
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactMIStandardMachineBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactMIProcessingVariant> {
    /**
     * Added to the kind's progress x in menuProgressX only; the progress bar params and menu y use
     * unshifted kind values.
     */
    private static final int PROCESSING_OFFSET = 42;
    private final CompactMIProcessingKind kind;

    public CompactMIStandardMachineBlockEntity(BEP bep, CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        super(
            bep,
            recipeType(kind),
            inventory(kind, variant),
            guiParameters(kind, variant),
            new ProgressBar.Params(kind.progressX(), kind.progressY(), kind.progressIcon()),
            new RecipeEfficiencyBar.Params(57, 18),
            variant,
            kind.familyKey(),
            "gui.mekmi.compact_mi_processing.batch",
            kind.itemInputs(),
            kind.itemOutputs(),
            kind.fluidInputs(),
            kind.fluidOutputs()
        );
        // Stored after super because a constructor cannot assign fields before the superclass
        // call; blockForVariant and menuProgressX read it.
        this.kind = kind;
    }

    public CompactMIProcessingKind kind() {
        return kind;
    }

    @Override
    public int menuProgressX() {
        return kind.progressX() + PROCESSING_OFFSET;
    }

    @Override
    public int menuProgressY() {
        return kind.progressY();
    }

    private static MachineRecipeType recipeType(CompactMIProcessingKind kind) {
        // The switch expression has no default, so it must name each kind; ELECTRIC_QUARRY maps to
        // the quarry recipe type.
        return switch (kind) {
            case ASSEMBLER -> MIMachineRecipeTypes.ASSEMBLER;
            case CENTRIFUGE -> MIMachineRecipeTypes.CENTRIFUGE;
            case CHEMICAL_REACTOR -> MIMachineRecipeTypes.CHEMICAL_REACTOR;
            case COMPRESSOR -> MIMachineRecipeTypes.COMPRESSOR;
            case CUTTING_MACHINE -> MIMachineRecipeTypes.CUTTING_MACHINE;
            case DISTILLERY -> MIMachineRecipeTypes.DISTILLERY;
            case ELECTROLYZER -> MIMachineRecipeTypes.ELECTROLYZER;
            case FURNACE -> MIMachineRecipeTypes.FURNACE;
            case MACERATOR -> MIMachineRecipeTypes.MACERATOR;
            case MIXER -> MIMachineRecipeTypes.MIXER;
            case PACKER -> MIMachineRecipeTypes.PACKER;
            case POLARIZER -> MIMachineRecipeTypes.POLARIZER;
            case UNPACKER -> MIMachineRecipeTypes.UNPACKER;
            case WIREMILL -> MIMachineRecipeTypes.WIREMILL;
            case ELECTRIC_QUARRY -> MIMachineRecipeTypes.QUARRY;
        };
    }

    private static MachineGuiParameters guiParameters(CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        var builder = new MachineGuiParameters.Builder(
            ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId(kind)),
            false
        );
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        var itemPositions = itemPositions(kind);
        var fluidPositions = fluidPositions(kind);
        // The constructor argument is only an initial capacity; the list starts empty and the loop
        // below fills it.
        List<ConfigurableItemStack> itemInputs = new ArrayList<>(kind.itemInputs());
        List<ConfigurableItemStack> itemOutputs = new ArrayList<>(kind.itemOutputs());
        // Each pass creates a fresh slot, so no two slots share a stack object or its capacity
        // setting.
        for (int i = 0; i < kind.itemInputs(); i++) {
            var stack = ConfigurableItemStack.standardInputSlot();
            CompactFactorySlotCapacity.set(stack, variant.itemSlotCapacityLong());
            itemInputs.add(stack);
        }
        for (int i = 0; i < kind.itemOutputs(); i++) {
            var stack = ConfigurableItemStack.standardOutputSlot();
            CompactFactorySlotCapacity.set(stack, variant.itemSlotCapacityLong());
            itemOutputs.add(stack);
        }

        List<ConfigurableFluidStack> fluidInputs = new ArrayList<>(kind.fluidInputs());
        List<ConfigurableFluidStack> fluidOutputs = new ArrayList<>(kind.fluidOutputs());
        for (int i = 0; i < kind.fluidInputs(); i++) {
            fluidInputs.add(ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong()));
        }
        for (int i = 0; i < kind.fluidOutputs(); i++) {
            fluidOutputs.add(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong()));
        }
        // Positions come from per-kind tables built separately from the slot counts, so a change
        // to a kind's counts needs a matching change in the tables below.
        return new MachineInventoryComponent(itemInputs, itemOutputs, fluidInputs, fluidOutputs, itemPositions, fluidPositions);
    }

    private static SlotPositions itemPositions(CompactMIProcessingKind kind) {
        var builder = new SlotPositions.Builder();
        // Each case adds input positions before output positions; ASSEMBLER's 3 by 3 and 1 by 3
        // grids give 9 input and 3 output positions.
        switch (kind) {
            case CENTRIFUGE, ELECTROLYZER -> builder.addSlot(84, 27).addSlots(135, 27, 2, 2);
            case ASSEMBLER -> builder.addSlots(84, 27, 3, 3).addSlots(181, 27, 1, 3);
            case MIXER -> builder.addSlots(104, 27, 2, 2).addSlots(171, 27, 1, 2);
            case COMPRESSOR, WIREMILL -> builder.addSlot(98, 35).addSlot(144, 35);
            case MACERATOR -> builder.addSlot(98, 35).addSlots(144, 27, 2, 2);
            case FURNACE -> builder.addSlot(98, 35).addSlot(144, 35);
            case CUTTING_MACHINE -> builder.addSlot(102, 35).addSlot(162, 35);
            case PACKER -> builder.addSlots(98, 18, 1, 3).addSlot(144, 36);
            case UNPACKER -> builder.addSlot(98, 36).addSlots(144, 27, 1, 2);
            case POLARIZER -> builder.addSlots(98, 23, 1, 2).addSlot(144, 32);
            case CHEMICAL_REACTOR -> builder.addSlots(72, 27, 3, 1).addSlots(158, 27, 3, 1);
            case ELECTRIC_QUARRY -> builder.addSlot(85, 35).addSlots(159, 15, 4, 4);
            // Only DISTILLERY reaches this default, since every other kind has a case, so it gets
            // no item positions.
            default -> {
            }
        }
        return builder.build();
    }

    private static SlotPositions fluidPositions(CompactMIProcessingKind kind) {
        var builder = new SlotPositions.Builder();
        switch (kind) {
            // CENTRIFUGE puts one fluid input at (84, 45) and a 2 by 2 grid of four outputs from
            // (173, 27).
            case CENTRIFUGE -> builder.addSlot(84, 45).addSlots(173, 27, 2, 2);
            case ELECTROLYZER -> builder.addSlot(84, 47).addSlots(173, 27, 2, 2);
            case MIXER -> builder.addSlots(84, 27, 1, 2).addSlots(191, 27, 1, 2);
            case CHEMICAL_REACTOR -> builder.addSlots(72, 47, 3, 1).addSlots(158, 47, 3, 1);
            case CUTTING_MACHINE -> builder.addSlot(82, 35);
            case ASSEMBLER -> builder.addSlots(140, 27, 2, 1);
            case DISTILLERY -> builder.addSlot(98, 35).addSlot(144, 35);
            // Kinds without a case, such as FURNACE or PACKER, get no fluid positions.
            default -> {
            }
        }
        return builder.build();
    }

    @Override
    protected Block blockForVariant(CompactMIProcessingVariant variant) {
        // Uses the stored kind with the variant, since the variant alone does not select the block
        // here.
        return MekmiMIProcessingRegistry.block(kind, variant).get();
    }
}
