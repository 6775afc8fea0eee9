/*
 * Decides whether an item stack is accepted. Any item whose registry path ends in "_tiny_dust"
 * passes at once. Other items pass if some blast furnace recipe lists them among its lowest-amount
 * item inputs. Recipe scans use the overworld of the current server, and each answer is cached per
 * item. The cache is emptied whenever the running server instance changes.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class CompactAuxiliaryInputRules {
    /**
     * Keyed by Item identity, so all stacks of one item share a single answer whatever their
     * count. Guarded by synchronizing on the map itself, together with cacheServer.
     */
    private static final Map<Item, Boolean> ACCEPTANCE_CACHE = new IdentityHashMap<>();
    private static MinecraftServer cacheServer;

    private CompactAuxiliaryInputRules() {
    }

    public static boolean accepts(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        var itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId != null && itemId.getPath().endsWith("_tiny_dust")) {
            return true;
        }
        var server = ServerLifecycleHooks.getCurrentServer();
        // With no running server there are no recipes to consult, so every non-empty stack is
        // accepted.
        if (server == null) {
            return true;
        }
        var level = server.overworld();
        synchronized (ACCEPTANCE_CACHE) {
            // A different server object means answers computed against an earlier server's recipes
            // are dropped before any lookup.
            if (cacheServer != server) {
                ACCEPTANCE_CACHE.clear();
                cacheServer = server;
            }
            var cached = ACCEPTANCE_CACHE.get(stack.getItem());
            if (cached != null) {
                return cached;
            }
            var accepts = acceptsFromRecipes(level, stack);
            ACCEPTANCE_CACHE.put(stack.getItem(), accepts);
            return accepts;
        }
    }

    private static boolean acceptsFromRecipes(ServerLevel level, ItemStack stack) {
        return MIMachineRecipeTypes.BLAST_FURNACE.getRecipesWithCache(level).stream()
                .map(holder -> holder.value().itemInputs)
                .anyMatch(inputs -> {
                    // Recipes with fewer than two item inputs never qualify.
                    if (inputs.size() < 2) {
                        return false;
                    }
                    var smallestAmount = inputs.stream().mapToInt(MachineRecipe.ItemInput::amount).min()
                            .orElse(Integer.MAX_VALUE);
                    var largestAmount = inputs.stream().mapToInt(MachineRecipe.ItemInput::amount).max()
                            .orElse(0);
                    // Example: inputs of 4 of one item and 1 of another give smallest 1, so only a
                    // stack matching the 1-amount input is accepted. With equal amounts every
                    // input is a smallest one.
                    return smallestAmount <= largestAmount && inputs.stream()
                            .anyMatch(input -> input.amount() == smallestAmount && input.matches(stack));
                });
    }
}
