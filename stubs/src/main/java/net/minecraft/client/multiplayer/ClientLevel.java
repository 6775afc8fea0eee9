// Stand-in for Minecraft 1.21.1 (net.minecraft.client.multiplayer.ClientLevel): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    public ClientLevel(RecipeManager recipeManager) {
        super(true, recipeManager);
    }
}
