// Stand-in for Mekanism (mekanism.client.key.MekanismKeyHandler): only what mekmi calls; written from mekmi's callers.
package mekanism.client.key;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

public final class MekanismKeyHandler {
    public static final String CATEGORY = "key.mekanism.category";
    public static final KeyMapping detailsKey = new KeyMapping("key.mekanism.details", InputConstants.KEY_LSHIFT, CATEGORY);
    public static final KeyMapping descriptionKey = new KeyMapping("key.mekanism.description", InputConstants.KEY_LCONTROL, CATEGORY);

    private MekanismKeyHandler() {
    }
}
