// Stand-in for Modern Industrialization (aztech.modern_industrialization.MI): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.IEventBus;

public final class MI {
    public static final String ID = "modern_industrialization";

    private MI() {
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    /** Adds MI's built-in recipes that mekmi relies on (the forge hammer's) to a recipe manager. */
    public static void addDefaultRecipes(RecipeManager manager) {
        ForgeHammerRecipe.defaults().forEach(manager::addRecipe);
    }

    /** Binds MI's registers and capability hooks to the mod bus, as MI's own mod constructor would. */
    public static void init(IEventBus modBus) {
        MIRegistries.init(modBus);
        MICapabilities.init(modBus);
    }
}
