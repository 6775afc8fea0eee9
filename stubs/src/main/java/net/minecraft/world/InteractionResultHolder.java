// Stand-in for Minecraft 1.21.1 (net.minecraft.world.InteractionResultHolder): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world;

/**
 * This record compares holders by value; the game's class compares them by identity.
 */
public record InteractionResultHolder<T>(InteractionResult getResult, T getObject) {
    public static <T> InteractionResultHolder<T> success(T value) {
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, value);
    }

    public static <T> InteractionResultHolder<T> consume(T value) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, value);
    }

    public static <T> InteractionResultHolder<T> pass(T value) {
        return new InteractionResultHolder<>(InteractionResult.PASS, value);
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T value, boolean clientSide) {
        return clientSide ? success(value) : consume(value);
    }
}
