/*
 * Contract a compact machine block entity fulfils so a shared menu can read its inventory,
 * progress, batch size, compression target and privacy. The defaults cast `this` to
 * MachineBlockEntity or BlockEntity, so implementers must be such block entities or these methods
 * throw ClassCastException. Input acceptance, fluid input and the progress-bar position are
 * overridable hooks with permissive defaults.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.MIInventory;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactMekanismMenuMachine extends CompactFluidMachine, CompactMekUpgradeMachine,
        CompactCompressionMachine, CompactRedstoneMachine {

    default MIInventory menuInventory() {
        return ((MachineBlockEntity) this).getInventory();
    }

    default BlockEntity menuBlockEntity() {
        return (BlockEntity) this;
    }

    default void menuSetChanged() {
        menuBlockEntity().setChanged();
    }

    default boolean menuItemSlotAcceptsInput(int slot) {
        return true;
    }

    /**
     * Delegates to the per-slot check and ignores the stack, so overriding
     * menuItemSlotAcceptsInput alone restricts both.
     */
    default boolean menuItemStackAcceptsInput(int slot, ItemStack stack) {
        return menuItemSlotAcceptsInput(slot);
    }

    default boolean menuHasFluidInput() {
        return true;
    }

    default boolean menuIsClientSide() {
        // A block entity with no level yet counts as not client side.
        return menuBlockEntity().getLevel() != null && menuBlockEntity().getLevel().isClientSide();
    }

    default UUID menuOwnerId() {
        return ((MachineBlockEntity) this).placedBy.placerId;
    }

    float menuProgress();

    AbsoluteInteger menuBatchProcessesExact();

    /**
     * Converts the exact AbsoluteInteger to BigInteger for callers that need ordinary arithmetic.
     */
    default BigInteger menuBatchProcesses() {
        return ParallelNumbers.toBigInteger(menuBatchProcessesExact());
    }

    String menuBatchLabelKey();

    /**
     * Menu coordinates of the progress indicator; (124, 45) unless an implementer overrides it.
     */
    default int menuProgressX() {
        return 124;
    }

    default int menuProgressY() {
        return 45;
    }

    Component menuCompressionTargetName(long target);

    boolean isPrivate();

    void togglePrivate(ServerPlayer player);
}
