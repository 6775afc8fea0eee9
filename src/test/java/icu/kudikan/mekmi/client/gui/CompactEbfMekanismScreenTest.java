/*
 * Checks that the compact electric blast furnace and the compact distillation tower open their own
 * Mekanism-style screens, and that clicks on those screens change the block entity. Each test
 * places a machine through the ScreenKit fixture and opens its screen. It then drives the screen
 * with ScreenKit's render, find, one and click helpers, which name widgets by a class-name string
 * and an index. The tests cover lane arrows, the sorting toggle, the three control windows, an
 * upgrade click over the security tab, and the coil screen that returns to the furnace screen when
 * closed.
 */
package icu.kudikan.mekmi.client.gui;

import static icu.kudikan.mekmi.client.gui.ScreenKit.click;
import static icu.kudikan.mekmi.client.gui.ScreenKit.find;
import static icu.kudikan.mekmi.client.gui.ScreenKit.one;
import static icu.kudikan.mekmi.client.gui.ScreenKit.render;
import static icu.kudikan.mekmi.client.gui.ScreenKit.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiDistillationRegistry;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import java.util.List;
import mekanism.api.Upgrade;
import mekanism.common.util.UpgradeUtils;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class CompactEbfMekanismScreenTest {
    /**
     * JUnit creates a new instance for each test method by default, so each test gets its own kit.
     */
    private final ScreenKit kit = new ScreenKit();

    /**
     * Looks up the variant's item in the compact registry and places it through the kit.
     */
    private CompactElectricBlastFurnaceBlockEntity ebf(CompactEbfVariant variant) {
        return kit.place(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(variant).get());
    }

    @Test
    void replacesTheStockScreenWithLanesWindowsAndSorting() {
        CompactElectricBlastFurnaceBlockEntity furnace = ebf(CompactEbfVariant.BASIC);
        CompactEbfMekanismScreen screen = assertInstanceOf(CompactEbfMekanismScreen.class, kit.open(furnace));

        List<String> texts = texts(render(screen, 0, 0));
        // Text is matched by translation key, since that is what the rendered title yields here.
        assertTrue(texts.contains("block.mekmi.basic_compact_electric_blast_furnace"), texts.toString());
        // factoryProcesses gives the lane count for BASIC, and each lane must draw exactly one
        // GuiProgress arrow.
        assertEquals(CompactEbfVariant.BASIC.factoryProcesses(), find(screen, "GuiProgress").size(), "one arrow per lane");

        // The state is read first, so the toggle check holds whichever way the furnace starts.
        boolean sorting = furnace.isAutoSorting();
        click(screen, one(screen, "CompactSortingTab", 0), 0);
        assertEquals(!sorting, furnace.isAutoSorting());
        List<String> windows = new java.util.ArrayList<>();
        // Control tabs 0, 1 and 2 each open one window. Closing each window before the next click
        // keeps the new one at index 0.
        for (int tab = 0; tab < 3; tab++) {
            click(screen, one(screen, "CompactControlsTab", tab), 0);
            windows.add(screen.getWindows().get(0).getClass().getSimpleName());
            screen.getWindows().get(0).close();
        }
        assertEquals(List.of("CompactConfigurationWindow", "CompactTransportWindow", "CompactUpgradeWindow"), windows);
    }

    @Test
    void aClickOnTheUpgradeInputWhereItCoversTheSecurityTabInsertsTheUpgrade() {
        CompactElectricBlastFurnaceBlockEntity furnace = ebf(CompactEbfVariant.BASIC);
        CompactEbfMekanismScreen screen = assertInstanceOf(CompactEbfMekanismScreen.class, kit.open(furnace));
        // Tab 2 opens the upgrade window, going by the window order checked in the first test.
        click(screen, one(screen, "CompactControlsTab", 2), 0);
        kit.player.containerMenu.setCarried(UpgradeUtils.getStack(Upgrade.SPEED));

        var input = one(screen, "SyncedUpgradeInputSlot", 0);
        // Two pixels in from the slot's right edge, at its vertical middle. The next assertion
        // requires this point to lie past the screen's right edge, over the security tab.
        double x = input.getX() + input.getWidth() - 2;
        double y = input.getY() + input.getHeight() / 2.0;
        assertTrue(x >= screen.getGuiLeft() + screen.getXSize(), "the point lies over the security tab");
        screen.mouseClicked(x, y, 0);
        // The furnace stays public, so the security tab did not take the click; the upgrade went
        // into the input instead.
        assertFalse(furnace.isPrivate());
        assertTrue(furnace.mekUpgrades().input().is(UpgradeUtils.getStack(Upgrade.SPEED).getItem()));
    }

    @Test
    void coilTabOpensTheCoilScreenWhereAClickStoresTheCarriedCoil() {
        CompactElectricBlastFurnaceBlockEntity furnace = ebf(CompactEbfVariant.COMPACT);
        CompactEbfMekanismScreen screen = assertInstanceOf(CompactEbfMekanismScreen.class, kit.open(furnace));
        // Tab 3 opens the coil screen. That screen replaces the current screen rather than opening
        // a window inside it.
        click(screen, one(screen, "CompactControlsTab", 3), 0);
        CompactCoilMekanismScreen coils = assertInstanceOf(CompactCoilMekanismScreen.class, Minecraft.getInstance().screen);

        var coil = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("modern_industrialization", "kanthal_coil"));
        kit.player.containerMenu.setCarried(new ItemStack(coil));
        click(coils, one(coils, "CoilSlot", 0), 0);
        assertTrue(furnace.coilInventory().stack(0).is(coil), "the server stored the coil");
        // One tick lets the stored coil sync to the client before the coil screen is drawn again.
        kit.tick(1);
        assertTrue(ScreenKit.render(coils, 0, 0).items.stream().anyMatch(i -> i.stack().is(coil)), "the coil screen draws it");

        coils.onClose();
        // Closing the coil screen returns to the same furnace screen instance, not a new one.
        assertSame(screen, Minecraft.getInstance().screen);
    }

    @Test
    void distillationTowerGetsItsOwnScreen() {
        // The tower opens through the same kit path but must get its own screen class.
        var tower = kit.place(MekmiDistillationRegistry.ITEMS_BY_VARIANT.get(CompactDistillationVariant.COMPACT).get());
        CompactDistillationMekanismScreen screen = assertInstanceOf(CompactDistillationMekanismScreen.class, kit.open(tower));
        List<String> texts = texts(render(screen, 0, 0));
        assertTrue(texts.contains("block.mekmi.compact_distillation_tower"), texts.toString());
    }
}
