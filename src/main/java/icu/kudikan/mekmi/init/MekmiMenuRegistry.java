/*
 * Registers the compact vacuum freezer menu type, whose network factory rebuilds the menu from a
 * buffer carrying the block position and then an optional NBT copy of the machine inventory.
 */
package icu.kudikan.mekmi.init;

import icu.kudikan.mekmi.client.gui.CompactVacuumFreezerMenu;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MekmiMenuRegistry {
    public static final DeferredRegister<net.minecraft.world.inventory.MenuType<?>> MENUS =
            DeferredRegister.create(net.minecraft.core.registries.Registries.MENU, "mekmi");

    public static final DeferredHolder<net.minecraft.world.inventory.MenuType<?>, net.minecraft.world.inventory.MenuType<CompactVacuumFreezerMenu>> COMPACT_VACUUM_FREEZER =
            MENUS.register("compact_vacuum_freezer", () -> IMenuTypeExtension.create((id, inventory, buffer) -> {
                // The reads must follow the order the buffer was written in: position first, then
                // the tag.
                BlockPos pos = buffer.readBlockPos();
                CompoundTag inventoryTag = buffer.readNbt();
                BlockEntity blockEntity = inventory.player.level().getBlockEntity(pos);
                if (blockEntity instanceof CompactMekanismMenuMachine machine) {
                    // A null tag leaves the machine's inventory as it is.
                    if (inventoryTag != null) {
                        // The local machine's inventory is overwritten from the tag before the
                        // menu is built, so the menu starts from the packet's contents.
                        machine.menuInventory().readNbt(inventoryTag, buffer.registryAccess(), false);
                    }
                    return new CompactVacuumFreezerMenu(id, inventory, machine);
                }
                // When no matching machine is at the position, the menu is still created, but with
                // a null machine.
                return new CompactVacuumFreezerMenu(id, inventory, null);
            }));

    private MekmiMenuRegistry() {
    }
}
