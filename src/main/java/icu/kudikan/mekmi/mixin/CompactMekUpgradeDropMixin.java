/*
 * Appends Mek upgrade stacks to dropExtra for MI machine block entities that implement
 * CompactMekUpgradeMachine. It also makes every later dropExtra call on the same block entity
 * return an empty list. The RETURN injection adds the upgrades and sets a per-instance flag, and
 * the HEAD injection checks that flag to skip MI's body.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MachineBlockEntity.class, remap = false)
abstract class CompactMekUpgradeDropMixin {
    /**
     * The shown code only sets this to true, at the end of the first completed dropExtra call.
     */
    @Unique
    private boolean mekmi$extraDropsConsumed;

    /**
     * Once consumed, an empty list is returned and MI's body is skipped, so neither MI's extras
     * nor the upgrades are returned twice.
     */
    @Inject(method = "dropExtra", at = @At("HEAD"), cancellable = true)
    private void mekmi$avoidDuplicateExtraDrops(CallbackInfoReturnable<List<ItemStack>> cir) {
        if (mekmi$extraDropsConsumed) {
            cir.setReturnValue(List.of());
        }
    }

    // Cancellable because it replaces the return value; Mixin throws otherwise.
    @Inject(method = "dropExtra", at = @At("RETURN"), cancellable = true)
    private void mekmi$appendMekUpgradeDrops(CallbackInfoReturnable<List<ItemStack>> cir) {
        if (mekmi$extraDropsConsumed) {
            return;
        }
        MachineBlockEntity machine = (MachineBlockEntity) (Object) this;
        if (machine instanceof CompactMekUpgradeMachine upgradeMachine) {
            // The result is copied into a new ArrayList before the upgrades are appended.
            List<ItemStack> drops = new ArrayList<>(cir.getReturnValue());
            drops.addAll(upgradeMachine.mekUpgrades().dropStacks());
            cir.setReturnValue(drops);
        }
        // The flag is set for machines without upgrades too, so every MachineBlockEntity drops its
        // extras only once.
        mekmi$extraDropsConsumed = true;
    }
}
