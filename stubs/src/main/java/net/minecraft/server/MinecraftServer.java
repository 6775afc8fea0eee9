// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): only what mekmi calls; written from mekmi's callers.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();
    private ServerLevel overworld;

    public ServerLevel overworld() {
        if (overworld == null) {
            overworld = new ServerLevel(this);
        }
        return overworld;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /** One server tick over every level. */
    public void tick() {
        overworld().tick();
    }
}
