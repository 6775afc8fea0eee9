// Stand-in for Minecraft 1.21.1 (com.mojang.blaze3d.platform.InputConstants): only what mekmi calls; written from mekmi's callers.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** Keyboard state; the host (or a run) presses and releases keys through setKeyDown. */
public final class InputConstants {
    public static final int KEY_LSHIFT = 340;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RSHIFT = 344;
    private static final Set<Integer> DOWN = new HashSet<>();

    private InputConstants() {
    }

    public static boolean isKeyDown(long window, int key) {
        return DOWN.contains(key);
    }

    public static void setKeyDown(int key, boolean down) {
        if (down) {
            DOWN.add(key);
        } else {
            DOWN.remove(key);
        }
    }
}
