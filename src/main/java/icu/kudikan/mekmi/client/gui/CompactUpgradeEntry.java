/*
 * Builds the rows shown for upgrades on the compact Mekanism upgrade screen, each row holding a
 * packet id, name, icon, installed count and maximum. current() reads installed counts from the
 * synced data, and supported() lists every upgrade the inventory accepts with a count of zero.
 * Both go through the shared mekanism factory for Mekanism upgrades in enum order, then append the
 * overclock and lossless external entries last. So Mekanism rows always come before the two
 * external ones.
 */
package icu.kudikan.mekmi.client.gui;

import icu.kudikan.mekmi.machines.guicomponents.CompactMekUpgradeGui;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeInventory;

import java.util.ArrayList;
import java.util.List;

import mekanism.api.Upgrade;
import mekanism.common.util.UpgradeUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public record CompactUpgradeEntry(int packetId, Component name, ItemStack icon, int installed, int max) {
    public CompactUpgradeEntry {
        // The icon is copied so that later changes to the caller's stack cannot alter an entry
        // that has already been built.
        icon = icon.copy();
    }

    public static List<CompactUpgradeEntry> current(CompactMekUpgradeGui.Data data) {
        List<CompactUpgradeEntry> result = new ArrayList<>();
        for (Upgrade upgrade : Upgrade.values()) {
            int installed = data.installed(upgrade);
            // Zero counts are left out, so a machine with no Mekanism upgrades yields only
            // whichever external upgrades are installed.
            if (installed > 0) {
                result.add(mekanism(upgrade, installed));
            }
        }
        // External upgrades are appended after the Mekanism loop, overclock before lossless, which
        // fixes their place at the end of the list.
        addInstalledExternal(result, CompactMekUpgradeInventory.ExternalUpgrade.OVERCLOCK, data.overclock());
        addInstalledExternal(result, CompactMekUpgradeInventory.ExternalUpgrade.LOSSLESS, data.losslessOverclock());
        return result;
    }

    public static List<CompactUpgradeEntry> supported() {
        List<CompactUpgradeEntry> result = new ArrayList<>();
        for (Upgrade upgrade : Upgrade.values()) {
            // Only upgrades the compact inventory accepts are listed; their installed count is
            // fixed at zero because this list describes capability, not state.
            if (CompactMekUpgradeInventory.supports(upgrade)) {
                result.add(mekanism(upgrade, 0));
            }
        }
        addSupportedExternal(result, CompactMekUpgradeInventory.ExternalUpgrade.OVERCLOCK);
        addSupportedExternal(result, CompactMekUpgradeInventory.ExternalUpgrade.LOSSLESS);
        return result;
    }

    private static CompactUpgradeEntry mekanism(Upgrade upgrade, int installed) {
        // Mekanism rows use the upgrade's enum ordinal as the packet id, while external rows take
        // theirs from type.packetId().
        return new CompactUpgradeEntry(
                upgrade.ordinal(),
                upgrade.getTranslatedName(),
                UpgradeUtils.getStack(upgrade),
                installed,
                upgrade.getMax());
    }

    private static void addInstalledExternal(
            List<CompactUpgradeEntry> entries,
            CompactMekUpgradeInventory.ExternalUpgrade type,
            int installed) {
        ItemStack stack = CompactMekUpgradeInventory.externalStack(type, 1);
        // A row is added only when something is installed and externalStack gives a non-empty
        // stack. For example, installed 3 with an empty stack produces no row.
        if (installed > 0 && !stack.isEmpty()) {
            entries.add(new CompactUpgradeEntry(type.packetId(), stack.getHoverName(), stack, installed, type.max()));
        }
    }

    private static void addSupportedExternal(List<CompactUpgradeEntry> entries, CompactMekUpgradeInventory.ExternalUpgrade type) {
        ItemStack stack = CompactMekUpgradeInventory.externalStack(type, 1);
        // Unlike the installed case, no count check is made here; an external type is skipped only
        // when its stack is empty.
        if (!stack.isEmpty()) {
            entries.add(new CompactUpgradeEntry(type.packetId(), stack.getHoverName(), stack, 0, type.max()));
        }
    }
}
