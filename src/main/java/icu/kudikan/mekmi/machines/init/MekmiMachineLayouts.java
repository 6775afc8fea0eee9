/*
 * Builds the slot layout of a simple machine from its Family. The Family's four counts size the
 * item and fluid input and output lists, and each kind is given at most two fixed screen
 * positions. forFamily is the only entry point and keeps no state, so every call returns a new
 * component.
 */
package icu.kudikan.mekmi.machines.init;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;

import java.util.List;
import java.util.stream.IntStream;

public final class MekmiMachineLayouts {
    /**
     * Every fluid slot gets this same capacity, whether it is an input or an output.
     */
    private static final long FLUID_CAPACITY = 8_000L;

    private MekmiMachineLayouts() {
    }

    public static MachineInventoryComponent forFamily(Family family) {
        List<ConfigurableItemStack> itemInputs = IntStream.range(0, family.itemInputs)
            .mapToObj(i -> ConfigurableItemStack.standardInputSlot())
            .toList();
        List<ConfigurableItemStack> itemOutputs = IntStream.range(0, family.itemOutputs)
            .mapToObj(i -> ConfigurableItemStack.standardOutputSlot())
            .toList();
        List<ConfigurableFluidStack> fluidInputs = IntStream.range(0, family.fluidInputs)
            .mapToObj(i -> ConfigurableFluidStack.standardInputSlot(FLUID_CAPACITY))
            .toList();
        List<ConfigurableFluidStack> fluidOutputs = IntStream.range(0, family.fluidOutputs)
            .mapToObj(i -> ConfigurableFluidStack.standardOutputSlot(FLUID_CAPACITY))
            .toList();

        var itemPositionBuilder = new SlotPositions.Builder();
        // Positions are added left (x=44) then right (x=116) on one row, with at most two per
        // kind. CRUSHER has 1+1=2 item slots and gets both positions. Every Family constant has at
        // most one input and one output of each kind, so two positions cover all of them.
        var itemSlotCount = family.itemInputs + family.itemOutputs;
        if (itemSlotCount > 0) {
            itemPositionBuilder.addSlot(44, 35);
        }
        if (itemSlotCount > 1) {
            itemPositionBuilder.addSlot(116, 35);
        }

        var fluidPositionBuilder = new SlotPositions.Builder();
        var fluidSlotCount = family.fluidInputs + family.fluidOutputs;
        // Fluid slots use a lower row (y=53). CRUSHER has 0 fluid slots and gets an empty position
        // list, while PURIFYING_CHAMBER has 1+1 and gets both positions.
        if (fluidSlotCount > 0) {
            fluidPositionBuilder.addSlot(44, 53);
        }
        if (fluidSlotCount > 1) {
            fluidPositionBuilder.addSlot(116, 53);
        }

        return new MachineInventoryComponent(
            itemInputs,
            itemOutputs,
            fluidInputs,
            fluidOutputs,
            itemPositionBuilder.build(),
            fluidPositionBuilder.build()
        );
    }

    /**
     * Slot counts per machine family, given in constructor order: item inputs, item outputs, fluid
     * inputs, fluid outputs.
     */
    public enum Family {
        CRUSHER(1, 1, 0, 0),
        ENRICHING_MACHINE(1, 1, 0, 0),
        PURIFYING_CHAMBER(1, 1, 1, 1),
        PRESSURIZED_REACTION_BASE(1, 1, 1, 1),
        CHEMICAL_INJECTION_CHAMBER(1, 1, 1, 1),
        OXIDATION_CHAMBER(1, 1, 1, 1);

        public final int itemInputs;
        public final int itemOutputs;
        public final int fluidInputs;
        public final int fluidOutputs;

        Family(int itemInputs, int itemOutputs, int fluidInputs, int fluidOutputs) {
            this.itemInputs = itemInputs;
            this.itemOutputs = itemOutputs;
            this.fluidInputs = fluidInputs;
            this.fluidOutputs = fluidOutputs;
        }
    }
}
