// Stand-in for Minecraft 1.21.1 (net.minecraft.client.KeyMapping): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    private final String name;
    private final int defaultKey;
    private final String category;

    public KeyMapping(String name, int defaultKey, String category) {
        this.name = name;
        this.defaultKey = defaultKey;
        this.category = category;
    }

    /**
     * Returns the default key code as int; Minecraft returns the bound InputConstants.Key.
     */
    public int getKey() {
        return defaultKey;
    }

    public boolean isDown() {
        return InputConstants.isKeyDown(0L, defaultKey);
    }

    public Component getTranslatedKeyMessage() {
        return Component.translatable("key.keyboard." + defaultKey);
    }
}
