// Stand-in for Minecraft 1.21.1 (net.minecraft.util.RandomSource): only what mekmi calls; written from mekmi's callers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public float nextFloat() {
                return random.nextFloat();
            }
        };
    }

    float nextFloat();
}
