/*
 * Contract for a machine holding an upgrade inventory: access to it, setters for both slots,
 * input-slot clicks and a change notification.
 */
package icu.kudikan.mekmi.machines.upgrade;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public interface CompactMekUpgradeMachine {
    CompactMekUpgradeInventory mekUpgrades();

    void setMekUpgradeInput(ItemStack stack);

    void setMekUpgradeOutput(ItemStack stack);

    void clickUpgradeInput(ServerPlayer player, boolean all);

    void upgradesChanged();
}
