/*
 * Checks the names and tooltips of compact packer items. As the assertions show, getString returns
 * the bare translation key here, so ratio suffixes and colours can be asserted exactly. The
 * tooltip helper turns each line into its key followed by its arguments. The details key is
 * pressed and released around the detailed check.
 */
package icu.kudikan.mekmi.machines.compact;

import static org.junit.jupiter.api.Assertions.assertEquals;

import icu.kudikan.mekmi.MekmiTestWorld;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiMIProcessingRegistry;
import java.util.ArrayList;
import java.util.List;
import mekanism.client.key.MekKeyHandler;
import mekanism.client.key.MekanismKeyHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import org.junit.jupiter.api.Test;

/** Machine item names (ratio suffix, tier colour) and their Mekanism-style tooltips. */
class CompactMachineItemTextTest {
    private static List<String> tooltip(Item item) {
        List<Component> lines = new ArrayList<>();
        item.appendHoverText(new ItemStack(item), Item.TooltipContext.EMPTY, lines, TooltipFlag.NORMAL);
        return lines.stream().map(line -> {
            // Every tooltip line is taken to be translatable; any other content would make this
            // cast throw.
            var contents = (TranslatableContents) line.getContents();
            StringBuilder text = new StringBuilder(contents.getKey());
            for (Object arg : contents.getArgs()) {
                // Component arguments are rendered with getString and others with toString, so the
                // ratio line reads "tooltip.mekmi.compression_ratio x128".
                text.append(' ').append(arg instanceof Component c ? c.getString() : arg);
            }
            return text.toString();
        }).toList();
    }

    @Test
    void namesCarryTheRatioAndTierColourAndTooltipsShowDetailsWhileTheKeyIsHeld() {
        MekmiTestWorld.loader();
        Item compact = MekmiMIProcessingRegistry.item(CompactMIProcessingKind.PACKER, CompactMIProcessingVariant.COMPACT).get();
        Item basic128 = MekmiMIProcessingRegistry.compressedItem(CompactMIProcessingKind.PACKER,
                CompactMIProcessingVariant.BASIC, MekCompressionRatio.X128).get();
        Component plainName = compact.getName(new ItemStack(compact));
        assertEquals("block.mekmi.compact_packer", plainName.getString());
        // getValue gives the colour as a plain RGB int, so it can be compared against a hex
        // literal.
        assertEquals(0xD8D8D8, plainName.getStyle().getColor().getValue());
        Component name = basic128.getName(new ItemStack(basic128));
        assertEquals("block.mekmi.basic_compact_packer x128", name.getString());
        assertEquals(0x5FFFB8, name.getStyle().getColor().getValue());

        // Without the key: hints naming the details and description keys.
        assertEquals(List.of("tooltip.mekanism.hold_for_details", "tooltip.mekanism.hold_for_description"),
                tooltip(basic128).stream().map(line -> line.split(" ")[0]).toList());
        // The key state is set through a static call, so it is reset in finally to keep a failed
        // assertion from leaving it pressed for later tests.
        MekKeyHandler.setKeyPressed(MekanismKeyHandler.detailsKey, true);
        try {
            List<String> details = tooltip(basic128);
            // The list itself is the failure message, so a wrong count shows every line.
            assertEquals(3, details.size(), details.toString());
            assertEquals("tooltip.mekmi.compact_mi_processing.batch 384", details.get(0));
            // Energy is shown with two decimals and an M suffix, so "24.57M FE" must match
            // character for character.
            assertEquals("tooltip.mekmi.compact_mi_processing.energy_capacity 24.57M FE", details.get(1));
            assertEquals("tooltip.mekmi.compression_ratio x128", details.get(2));
        } finally {
            MekKeyHandler.setKeyPressed(MekanismKeyHandler.detailsKey, false);
        }
    }
}
