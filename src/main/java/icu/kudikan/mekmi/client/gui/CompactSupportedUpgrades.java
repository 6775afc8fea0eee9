/*
 * Draws the translated supported-upgrades label, then lays each entry's item icon at 0.75 scale
 * into a grid to its right and names the hovered entry in a tooltip. Drawing and hit-testing share
 * one geometry from iconsLeft and perRow, both measured from the label's current font width on
 * every call, so the two stay aligned. The entry list is copied once at construction and never
 * changes afterwards.
 */
package icu.kudikan.mekmi.client.gui;

import java.util.List;

import mekanism.client.gui.GuiUtils;
import mekanism.client.gui.IGuiWrapper;
import mekanism.client.gui.element.GuiElement;
import mekanism.client.gui.tooltip.TooltipUtils;
import mekanism.common.MekanismLang;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/**
 * The "Supported:" row of the upgrade window: one 12 px icon per supported upgrade, after the
 * label, wrapping onto a second row. Hovering an icon shows the upgrade's name.
 */
final class CompactSupportedUpgrades extends GuiElement {
    private static final int ICON = 12;
    private static final int WIDTH = 186;

    private final List<CompactUpgradeEntry> entries;

    CompactSupportedUpgrades(IGuiWrapper gui, int x, int y, List<CompactUpgradeEntry> entries) {
        // The height leaves room for two icon rows plus a 2 px margin.
        super(gui, x, y, WIDTH, 2 * ICON + 2);
        this.entries = List.copyOf(entries);
    }

    private Component label() {
        return MekanismLang.UPGRADES_SUPPORTED.translate();
    }

    private int iconsLeft() {
        // Icons start 4 px after the label text, measured with the same font that draws it.
        return font().width(label()) + 4;
    }

    private int perRow() {
        // Example: a label 56 px wide gives iconsLeft 60 and (186 - 60) / 12 = 10 icons per row.
        // The floor of 1 keeps the divisor nonzero when the label is wider than the element, where
        // i % perRow would otherwise throw.
        return Math.max(1, (WIDTH - iconsLeft()) / ICON);
    }

    @Override
    public void renderForeground(GuiGraphics graphics, int mouseX, int mouseY) {
        super.renderForeground(graphics, mouseX, mouseY);
        graphics.drawString(font(), label(), getRelativeX() + 2, getRelativeY() + 3, titleTextColor(), false);
        int left = iconsLeft();
        int perRow = perRow();
        for (int i = 0; i < entries.size(); i++) {
            // Column is i % perRow and row is i / perRow; with 10 per row, entry 13 lands in
            // column 3 (left + 36) and row 1 (y + 13). A 16 px item at 0.75 fills the 12 px cell.
            GuiUtils.renderItem(graphics, entries.get(i).icon(), getRelativeX() + left + i % perRow * ICON,
                    getRelativeY() + 1 + i / perRow * ICON, 0.75F, font(), null, false);
        }
    }

    @Override
    public void updateTooltip(int mouseX, int mouseY) {
        // Integer division truncates toward zero, so a cursor a few pixels left of the first icon
        // still yields column 0. That is why the x offset itself is compared with iconsLeft below.
        int column = (mouseX - getX() - iconsLeft()) / ICON;
        int row = (mouseY - getY() - 1) / ICON;
        int index = row * perRow() + column;
        // Checking column < perRow keeps a cursor right of the last full column from spilling into
        // the next row's index.
        if (mouseX - getX() >= iconsLeft() && column < perRow() && row >= 0 && index < entries.size()) {
            CompactUpgradeEntry entry = entries.get(index);
            setTooltip(TooltipUtils.create(List.of(entry.name())));
        } else {
            setTooltip((Tooltip) null);
        }
    }
}
