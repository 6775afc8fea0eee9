// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.storage.loot.providers.number.ConstantValue): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.storage.loot.providers.number;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }

    @Override
    public float getFloat() {
        return value;
    }
}
