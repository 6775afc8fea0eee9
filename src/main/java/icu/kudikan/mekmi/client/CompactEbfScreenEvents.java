/*
 * Runs on the client for every screen about to open. When the screen is a Modern Industrialization
 * machine screen for a mekmi block whose path ends in one of four suffixes, it is replaced by a
 * mekmi screen built from the same menu, the local player's inventory and the same title. The
 * blast furnace and implosion compressor share one screen class, and the distillation tower and
 * heat exchanger share the other; any other screen opens unchanged.
 */
package icu.kudikan.mekmi.client;

import aztech.modern_industrialization.client.machines.gui.MachineMenuClient;
import aztech.modern_industrialization.client.machines.gui.MachineScreen;

import icu.kudikan.mekmi.client.gui.CompactDistillationMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactEbfMekanismScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "mekmi", value = Dist.CLIENT)
public final class CompactEbfScreenEvents {
    private CompactEbfScreenEvents() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // The replacement screens need the local player's inventory, so without a player the
        // original screen is kept.
        if (!(event.getNewScreen() instanceof MachineScreen screen) || Minecraft.getInstance().player == null) {
            return;
        }
        // Each test uses endsWith, so any mekmi path with that ending, such as one carrying a tier
        // prefix, is caught; the first matching branch wins.
        if (isCompactEbf(screen.getMenu())) {
            event.setNewScreen(new CompactEbfMekanismScreen(screen.getMenu(),
                    Minecraft.getInstance().player.getInventory(), screen.getTitle()));
        } else if (isCompactDistillationTower(screen.getMenu())) {
            event.setNewScreen(new CompactDistillationMekanismScreen(screen.getMenu(),
                    Minecraft.getInstance().player.getInventory(), screen.getTitle()));
        } else if (isCompactHeatExchanger(screen.getMenu())) {
            event.setNewScreen(new CompactDistillationMekanismScreen(screen.getMenu(),
                    Minecraft.getInstance().player.getInventory(), screen.getTitle()));
        } else if (isCompactImplosionCompressor(screen.getMenu())) {
            event.setNewScreen(new CompactEbfMekanismScreen(screen.getMenu(),
                    Minecraft.getInstance().player.getInventory(), screen.getTitle()));
        }
    }

    /**
     * Reads the block id carried in the menu's GUI params; both the namespace and the path suffix
     * must match.
     */
    private static boolean isCompactEbf(MachineMenuClient menu) {
        var id = menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_electric_blast_furnace");
    }

    private static boolean isCompactDistillationTower(MachineMenuClient menu) {
        var id = menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_distillation_tower");
    }

    private static boolean isCompactImplosionCompressor(MachineMenuClient menu) {
        var id = menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_implosion_compressor");
    }

    private static boolean isCompactHeatExchanger(MachineMenuClient menu) {
        var id = menu.getGuiParams().blockId;
        return id.getNamespace().equals("mekmi") && id.getPath().endsWith("compact_heat_exchanger");
    }
}
