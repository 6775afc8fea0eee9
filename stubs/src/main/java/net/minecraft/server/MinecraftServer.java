// Stand-in for Minecraft 1.21.1 (net.minecraft.server.MinecraftServer): only what mekmi calls; written from mekmi's callers.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld());
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    public List<ServerPlayer> getPlayers() {
        return new ArrayList<>(overworld().players());
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** One server tick over every level. */
    public void tick() {
        overworld().tick();
    }
}
