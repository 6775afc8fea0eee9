/*
 * Checks the client side of the compact machines in three ways. Each of nine GUI component types
 * must have a client half registered with GuiComponentsClient. The infinite-tier blast furnace and
 * vacuum freezer must resolve to their own block entity renderers, which emit tinted or
 * full-bright overlay quads. Infinite item names must change colour as client ticks pass. Every
 * test works through the ScreenKit field for its level, player, block placement and paired
 * server/client ticking.
 */
package icu.kudikan.mekmi.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import aztech.modern_industrialization.client.machines.GuiComponentsClient;
import com.mojang.blaze3d.vertex.PoseStack;
import icu.kudikan.mekmi.client.render.ParadoxInfiniteCompactEbfRenderer;
import icu.kudikan.mekmi.client.render.ParadoxInfiniteMachineRenderer;
import icu.kudikan.mekmi.init.MekmiCompactRegistry;
import icu.kudikan.mekmi.init.MekmiVacuumFreezerRegistry;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;
import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;
import icu.kudikan.mekmi.machines.guicomponents.CompactCoilGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactCompressionGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactEnergyGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactoryProgressGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactFactorySettingsGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactPortConfigGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactRedstoneGui;
import icu.kudikan.mekmi.machines.guicomponents.CompactSecurityGui;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class MekmiClientJobsTest {
    /**
     * ScreenKit moves each placement four blocks further along x, so the two machines placed in
     * the render test never share a position.
     */
    private final ScreenKit kit = new ScreenKit();

    @Test
    void nineComponentTypesHaveClientHalves() {
        // The failure message is the type's id, so a missing client half names the component it
        // belongs to.
        Stream.of(CompactCoilGui.TYPE, CompactFactorySettingsGui.TYPE, CompactSecurityGui.TYPE, CompactRedstoneGui.TYPE,
                CompactPortConfigGui.TYPE, CompactEnergyGui.TYPE, CompactMekUpgradeGui.TYPE, CompactCompressionGui.TYPE,
                CompactFactoryProgressGui.TYPE).forEach(type -> assertNotNull(GuiComponentsClient.get(type.id()), type.id().toString()));
    }

    @Test
    void infiniteRenderersAreRegisteredAndDrawTintedOverlays() {
        var dispatcher = new BlockEntityRenderDispatcher();
        // ITEMS_BY_VARIANT is read by variant and the result resolved with get() to the item that
        // place() puts into the level.
        var ebf = kit.place(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.INFINITE).get());
        var freezer = kit.place(MekmiVacuumFreezerRegistry.ITEMS_BY_VARIANT.get(CompactVacuumFreezerVariant.INFINITE).get());
        assertInstanceOf(ParadoxInfiniteCompactEbfRenderer.class, dispatcher.getRenderer(ebf));
        assertInstanceOf(ParadoxInfiniteMachineRenderer.class, dispatcher.getRenderer(freezer));

        // The recording BufferSource keeps vertices per render-type key, so counting keys counts
        // the separate overlays drawn.
        var buffers = new MultiBufferSource.BufferSource();
        dispatcher.render(ebf, 0, new PoseStack(), buffers);
        assertEquals(6, buffers.vertices.size(), "one overlay per face");
        // The vertex colour must equal ParadoxInfiniteColor as read now; no tick runs between
        // render and check, so the cycling colour cannot have moved.
        var vertex = buffers.vertices.values().iterator().next().get(0);
        assertEquals(List.of(ParadoxInfiniteColor.red(), ParadoxInfiniteColor.green(), ParadoxInfiniteColor.blue()),
                List.of(vertex.red(), vertex.green(), vertex.blue()));

        // A fresh buffer keeps the furnace's six overlays out of the freezer's entries.
        buffers = new MultiBufferSource.BufferSource();
        dispatcher.render(freezer, 0, new PoseStack(), buffers);
        var core = buffers.vertices.entrySet().iterator().next();
        assertEquals("mekmi:textures/block/compact_vacuum_freezer/infinite/front_core_overlay.png", core.getKey().texture().toString());
        // Four vertices make one quad, and FULL_BRIGHT light makes the core overlay ignore the
        // light level around the block.
        assertEquals(4, core.getValue().size());
        assertEquals(LightTexture.FULL_BRIGHT, core.getValue().get(0).light());
    }

    @Test
    void infiniteNamesCycleTheirColourWithClientTicks() {
        var item = MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.INFINITE).get();
        // The colour is read from a new stack each time, so it reflects the tick count at that
        // moment.
        TextColor before = new ItemStack(item).getHoverName().getStyle().getColor();
        assertEquals(ParadoxInfiniteColor.textColor(), before);
        // Each of the 20 iterations runs a server tick and then a client tick, and the name colour
        // must have moved away from its starting value.
        kit.tick(20);
        assertNotEquals(before, new ItemStack(item).getHoverName().getStyle().getColor());
    }
}
