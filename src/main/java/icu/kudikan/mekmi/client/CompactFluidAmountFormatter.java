/*
 * Builds fluid-slot tooltips with exact amounts. It keeps the standard fluid lines and adds one
 * line with the stored and maximum amounts shortened by CompactItemAmountFormatter, for example
 * "1.5k / 64k mB" for 1,500 of 64,000.
 */
package icu.kudikan.mekmi.client;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.util.FluidHelper;

import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactoryFluidCapacity;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public final class CompactFluidAmountFormatter {
    private CompactFluidAmountFormatter() {
    }

    public static List<Component> tooltip(FluidVariant variant, ConfigurableFluidStack stack, boolean grayIfEmpty) {
        List<Component> tooltip = new ArrayList<>(FluidHelper.getTooltip(variant, grayIfEmpty));
        tooltip.add(Component.literal(CompactItemAmountFormatter.format(CompactExactStackAmount.get(stack)) + " / "
                + CompactItemAmountFormatter.format(exactCapacity(stack)) + " mB"));
        return tooltip;
    }

    /**
     * Uses the expanded factory capacity when the stack carries one that differs from the
     * UNEXPANDED marker. Otherwise it falls back to the stack's own capacity, clamped so that a
     * negative value shows as 0.
     */
    public static AbsoluteInteger exactCapacity(ConfigurableFluidStack stack) {
        if (stack instanceof CompactFactoryFluidCapacity expanded) {
            var exact = expanded.mekmi$getFactoryFluidCapacityExact();
            if (exact.compareTo(CompactFactoryFluidCapacity.UNEXPANDED) != 0) {
                return exact;
            }
        }
        return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
    }
}
