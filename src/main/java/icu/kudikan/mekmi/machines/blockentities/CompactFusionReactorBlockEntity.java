/*
 * Defines a compact fusion reactor with only fluid slots: two inputs and three outputs, all sized
 * by the variant's fluid capacity. The constants shared by the constructor counts and the
 * inventory builder keep the two in agreement. It lifts the per-recipe EU limit to the largest
 * long, asks for one fluid input per stack, and looks its block up in the fusion reactor registry.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;

import icu.kudikan.mekmi.init.MekmiFusionReactorRegistry;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class CompactFusionReactorBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactFusionReactorVariant> {
    /**
     * Used both as the superclass counts and as the number of slots created, so changing one place
     * changes both.
     */
    private static final int FLUID_INPUTS = 2;
    private static final int FLUID_OUTPUTS = 3;

    public CompactFusionReactorBlockEntity(BEP bep, CompactFusionReactorVariant variant) {
        super(
            bep,
            MIMachineRecipeTypes.FUSION_REACTOR,
            inventory(variant),
            guiParameters(variant),
            new ProgressBar.Params(98, 45, "arrow"),
            new RecipeEfficiencyBar.Params(77, 18),
            variant,
            "fusion_reactor",
            "gui.mekmi.compact_fusion_reactor.batch",
            0,
            0,
            FLUID_INPUTS,
            FLUID_OUTPUTS
        );
    }

    private static MachineGuiParameters guiParameters(CompactFusionReactorVariant variant) {
        var builder = new MachineGuiParameters.Builder(ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = 49;
        return builder.build();
    }

    private static MachineInventoryComponent inventory(CompactFusionReactorVariant variant) {
        // Shifts every fluid x by 42: the inputs land at 85 and 105, the outputs at 180, 200 and
        // 220, all at y 43; the first two positions pair with the two inputs, the last three with
        // the outputs.
        int offset = 42;
        var fluidPositions = new SlotPositions.Builder()
            .addSlot(43 + offset, 43)
            .addSlot(63 + offset, 43)
            .addSlot(138 + offset, 43)
            .addSlot(158 + offset, 43)
            .addSlot(178 + offset, 43);
        // Item slot lists and item positions are both empty; only the fluid lists are filled.
        return new MachineInventoryComponent(
            List.of(),
            List.of(),
            IntStream.range(0, FLUID_INPUTS)
                .mapToObj(ignored -> ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong()))
                .toList(),
            IntStream.range(0, FLUID_OUTPUTS)
                .mapToObj(ignored -> ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong()))
                .toList(),
            new SlotPositions.Builder().build(),
            fluidPositions.build()
        );
    }

    @Override
    public long getMaxRecipeEu() {
        // Returns the largest long, so no recipe EU value can exceed this machine's limit.
        return Long.MAX_VALUE;
    }

    @Override
    public boolean oneFluidInputPerStack() {
        return true;
    }

    @Override
    protected Block blockForVariant(CompactFusionReactorVariant variant) {
        return MekmiFusionReactorRegistry.BLOCKS_BY_VARIANT.get(variant).get();
    }
}
