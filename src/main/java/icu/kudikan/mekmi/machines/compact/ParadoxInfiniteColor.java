/*
 * Holds one animated RGB colour shared by all callers. advance() recomputes three sine channels,
 * offset by about a third of a cycle each, and then steps the phase. Every public method locks the
 * class. The colour moves only when advance() is called.
 */
package icu.kudikan.mekmi.machines.compact;

import net.minecraft.network.chat.TextColor;

/** Shared RGB cycle used for the infinite tier's colours. */
public final class ParadoxInfiniteColor {
    private static final double STEP = 0.01D;
    private static final double TWO_PI = Math.PI * 2D;
    private static final int[] RGB = new int[3];
    private static double phase;

    static {
        // Fills RGB for phase 0, so the getters return a colour before the first advance().
        updateRgb();
    }

    private ParadoxInfiniteColor() {
    }

    public static synchronized void advance() {
        // The colour is computed before the phase steps, so readers see the colour of the phase
        // that was current when advance() was called.
        updateRgb();
        phase += STEP;
        // Once the phase passes 1 it resets to 0 rather than wrapping by subtraction.
        if (phase > 1D) {
            phase = 0D;
        }
    }

    public static synchronized int argb() {
        return 0xFF000000 | (RGB[0] << 16) | (RGB[1] << 8) | RGB[2];
    }

    public static synchronized TextColor textColor() {
        return TextColor.fromRgb((RGB[0] << 16) | (RGB[1] << 8) | RGB[2]);
    }

    public static synchronized int red() {
        return RGB[0];
    }

    public static synchronized int green() {
        return RGB[1];
    }

    public static synchronized int blue() {
        return RGB[2];
    }

    private static void updateRgb() {
        RGB[0] = channel(phase);
        RGB[1] = channel(phase + 0.33D);
        RGB[2] = channel(phase + 0.67D);
    }

    private static int channel(double value) {
        // Maps a sine output of -1..1 to 1..255 after truncation, so each channel fits in a byte:
        // 0.25 gives 255, 0 gives 128 and 0.75 gives 1.
        return (int) (Math.sin(TWO_PI * value) * 127D + 128D);
    }
}
