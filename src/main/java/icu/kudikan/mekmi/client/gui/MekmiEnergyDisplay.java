/*
 * Fixed energy readout text handed to Mekanism through IHasTextComponent. Each factory method
 * builds the text once as "stored FE" or "stored / capacity FE" using the compact amount
 * formatter, and getTextComponent returns that same component on every call.
 */
package icu.kudikan.mekmi.client.gui;

import icu.kudikan.mekmi.client.CompactItemAmountFormatter;

import mekanism.api.text.IHasTextComponent;

import net.minecraft.network.chat.Component;

public final class MekmiEnergyDisplay implements IHasTextComponent {
    private final Component text;

    private MekmiEnergyDisplay(Component text) {
        this.text = text;
    }

    public static MekmiEnergyDisplay of(long stored) {
        return new MekmiEnergyDisplay(Component.literal(format(stored) + " FE"));
    }

    public static MekmiEnergyDisplay of(long stored, long capacity) {
        return new MekmiEnergyDisplay(Component.literal(format(stored) + " / " + format(capacity) + " FE"));
    }

    @Override
    public Component getTextComponent() {
        return text;
    }

    /**
     * Negative amounts are clamped to zero before formatting, so -5 prints the same as 0.
     */
    private static String format(long amount) {
        return CompactItemAmountFormatter.format(Math.max(0L, amount));
    }
}
