// Stand-in for Mekanism (mekanism.client.key.MekKeyHandler): only what mekmi calls; written from mekmi's callers.
package mekanism.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** A key counts as held while its bound key is down; the host sets it here or through InputConstants. */
public final class MekKeyHandler {
    private MekKeyHandler() {
    }

    public static boolean isKeyPressed(KeyMapping key) {
        return key.isDown();
    }

    public static void setKeyPressed(KeyMapping key, boolean held) {
        InputConstants.setKeyDown(key.getKey(), held);
    }
}
