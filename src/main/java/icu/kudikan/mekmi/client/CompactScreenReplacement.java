/*
 * Replaces a Modern Industrialization machine screen with a Mekanism-style screen when the
 * machine's block id is in the mekmi namespace and ends in one of four machine suffixes. replace
 * receives the screen about to open and returns either that screen unchanged or a new one built
 * from the same menu, the player's inventory and the original title. hasPath does the block-id
 * test for each suffix.
 */
package icu.kudikan.mekmi.client;

import aztech.modern_industrialization.machines.gui.MachineMenuClient;
import aztech.modern_industrialization.machines.gui.MachineScreen;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.client.gui.CompactDistillationMekanismScreen;
import icu.kudikan.mekmi.client.gui.CompactEbfMekanismScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class CompactScreenReplacement {
    private CompactScreenReplacement() {
    }

    public static Screen replace(Screen screen) {
        if (!(screen instanceof MachineScreen machineScreen)) {
            return screen;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // With no player there is no inventory to hand to the new screen, so the original screen
        // is kept.
        if (minecraft.f_91074_ == null) {
            return screen;
        }

        MachineMenuClient menu = (MachineMenuClient) machineScreen.m_6262_();
        // Checks run in this order, so an id that matches one of the first two suffixes always
        // gets the blast-furnace-style screen; for example, mekmi:compact_implosion_compressor
        // opens CompactEbfMekanismScreen.
        if (hasPath(menu, "compact_electric_blast_furnace") || hasPath(menu, "compact_implosion_compressor")) {
            Mekmi.LOGGER.info("Replacing MI screen with Mekmi Mekanism screen for {}", menu.getGuiParams().blockId);
            return new CompactEbfMekanismScreen(menu, minecraft.f_91074_.m_150109_(), machineScreen.m_96636_());
        }

        if (hasPath(menu, "compact_distillation_tower")
                || hasPath(menu, "compact_heat_exchanger")) {
            Mekmi.LOGGER.info("Replacing MI screen with Mekmi Mekanism screen for {}", menu.getGuiParams().blockId);
            return new CompactDistillationMekanismScreen(menu, minecraft.f_91074_.m_150109_(), machineScreen.m_96636_());
        }

        return screen;
    }

    /**
     * True only for a non-null id that starts with "mekmi:" and ends with the suffix. The end test
     * has no separator, so mekmi:big_compact_heat_exchanger would also match
     * "compact_heat_exchanger".
     */
    private static boolean hasPath(MachineMenuClient menu, String suffix) {
        String id = menu.getGuiParams().blockId;
        return id != null && id.startsWith("mekmi:") && id.endsWith(suffix);
    }
}
