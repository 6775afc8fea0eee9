// Stand-in for Minecraft 1.21.1 (net.minecraft.data.DataProvider): only what mekmi calls; written from mekmi's callers.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);
}
