// Stand-in for Parallel API (icu.kudikan.parallelapi.ParallelismRegistry): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/** External parallelism multipliers for machines; the product of all registered ones, 1 when none applies. */
public final class ParallelismRegistry {
    private static final List<Function<BlockEntity, AbsoluteInteger>> PROVIDERS = new CopyOnWriteArrayList<>();

    private ParallelismRegistry() {
    }

    /** A provider returns null for machines it does not boost. */
    public static void register(Function<BlockEntity, AbsoluteInteger> provider) {
        PROVIDERS.add(provider);
    }

    public static AbsoluteInteger multiplierFor(@Nullable BlockEntity machine) {
        AbsoluteInteger result = ParallelNumbers.one();
        if (machine == null) {
            return result;
        }
        for (Function<BlockEntity, AbsoluteInteger> provider : PROVIDERS) {
            AbsoluteInteger factor = provider.apply(machine);
            if (factor != null) {
                result = ParallelNumbers.multiply(result, factor);
            }
        }
        return result;
    }
}
