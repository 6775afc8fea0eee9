// Stand-in for Mekanism (mekanism.api.Upgrade): only what mekmi calls; written from mekmi's callers.
package mekanism.api;

import java.util.Locale;

import mekanism.api.text.ILangEntry;

import net.minecraft.network.chat.Component;

public enum Upgrade implements ILangEntry {
    SPEED(8),
    ENERGY(8),
    FILTER(1),
    MUFFLING(4),
    CHEMICAL(8),
    ANCHOR(1),
    STONE_GENERATOR(1),
    // Not in base Mekanism; the add-on upgrades mekmi reads by serialized name.
    STACK(8),
    CREATIVE(1);

    private final int maxStack;

    Upgrade(int maxStack) {
        this.maxStack = maxStack;
    }

    public int getMax() {
        return maxStack;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public Component getTranslatedName() {
        return translate();
    }

    @Override
    public String getTranslationKey() {
        return "upgrade.mekanism." + getSerializedName();
    }
}
