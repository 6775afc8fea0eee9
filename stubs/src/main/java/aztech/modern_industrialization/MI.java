// Stand-in for Modern Industrialization (aztech.modern_industrialization.MI): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe;
import aztech.modern_industrialization.client.machines.GuiComponentsClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;
import aztech.modern_industrialization.client.machines.guicomponents.AutoExtractClient;
import aztech.modern_industrialization.client.machines.guicomponents.EnergyBarClient;
import aztech.modern_industrialization.client.machines.guicomponents.ProgressBarClient;
import aztech.modern_industrialization.client.machines.guicomponents.SlotPanelClient;
import aztech.modern_industrialization.machines.guicomponents.AutoExtract;
import aztech.modern_industrialization.machines.guicomponents.EnergyBar;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.SlotPanel;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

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
        // MI's client half: the stock machine screen for its machine menu (fired on the client only).
        modBus.addListener(RegisterMenuScreensEvent.class, event -> event.register(MIRegistries.MACHINE_MENU.get(), MachineScreen::new));
        modBus.addListener(FMLClientSetupEvent.class, event -> event.enqueueWork(() -> {
            GuiComponentsClient.register(EnergyBar.TYPE, EnergyBarClient::new);
            GuiComponentsClient.register(ProgressBar.TYPE, ProgressBarClient::new);
            GuiComponentsClient.register(SlotPanel.TYPE, SlotPanelClient::new);
            GuiComponentsClient.register(AutoExtract.TYPE, AutoExtractClient::new);
        }));
    }
}
