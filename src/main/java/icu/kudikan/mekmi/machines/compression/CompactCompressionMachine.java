/*
 * Supplies default behaviour for machines that take compression upgrade kits and scale recipes by
 * parallel batches. A kit offered from a hand or from outside goes through the machine's upgrade
 * inventory, which consumes it. The parallel count is the compression ratio's parallel processes,
 * multiplied by a registry multiplier for the block entity and, on machines that also take
 * Mekanism upgrades, by their external multiplier. The energy multiplier uses the crafter's active
 * batch when there is one, otherwise that parallel count, and applies the overclock factor on top.
 * The batch cap bounds a batch by the FE the machine has stored.
 */
package icu.kudikan.mekmi.machines.compression;

import aztech.modern_industrialization.config.MIServerConfig;
import aztech.modern_industrialization.machines.components.CrafterComponent;

import icu.kudikan.compressionupgradekit.api.CompressionUpgradeTarget;
import icu.kudikan.mekmi.integration.energy.MekFeEnergyState;
import icu.kudikan.mekmi.machines.compact.CompactCrafterRuntime;
import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.upgrade.CompactMekUpgradeMachine;
import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.ParallelismRegistry;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public interface CompactCompressionMachine extends CompressionUpgradeTarget {

    CompactCompressionUpgradeInventory<?> compressionUpgrades();

    void setCompressionUpgradeInput(ItemStack stack);

    void clickCompressionUpgradeInput(ServerPlayer player, boolean insertOnlyOne);

    /**
     * Installs only into an empty input slot and only one kit; contribute shrinks the given stack
     * itself, and the slot is cleared afterwards so no stale copy is left in it.
     */
    default boolean installCompressionUpgradeFromHand(ItemStack stack) {
        if (!compressionUpgrades().input().isEmpty()) {
            return false;
        }
        long accepted = compressionUpgrades().contribute(stack, 1L);
        if (accepted <= 0L) {
            return false;
        }
        setCompressionUpgradeInput(ItemStack.EMPTY);
        return true;
    }

    @Override
    default boolean acceptsCompressionUpgrade(ItemStack stack) {
        return compressionUpgrades().accepts(stack);
    }

    @Override
    default boolean installCompressionUpgrade(ItemStack stack) {
        return installCompressionUpgradeFromHand(stack);
    }

    default AbsoluteInteger applyExternalParallelism(AbsoluteInteger baseParallelism) {
        return ParallelNumbers.multiply(baseParallelism, externalParallelismMultiplier());
    }

    default AbsoluteInteger externalParallelismMultiplier() {
        // Implementers that are not block entities pass null to the registry lookup.
        BlockEntity machine = this instanceof BlockEntity blockEntity ? blockEntity : null;
        AbsoluteInteger result = ParallelismRegistry.multiplierFor(machine);
        if (this instanceof CompactMekUpgradeMachine mekMachine) {
            result = ParallelNumbers.multiply(result, mekMachine.mekUpgrades().externalParallelismMultiplier());
        }
        return result;
    }

    default AbsoluteInteger recipeEnergyMultiplierExact() {
        AbsoluteInteger activeBatch = CompactCrafterRuntime.activeBatch(this);
        // A running batch takes precedence over the parallel count computed from upgrades.
        AbsoluteInteger result = activeBatch != null
                ? activeBatch
                : applyExternalParallelism(compressionUpgrades().ratio().parallelProcesses());
        if (this instanceof CompactMekUpgradeMachine mekMachine) {
            result = ParallelNumbers.multiply(result, mekMachine.mekUpgrades().overclockEnergyMultiplier());
        }
        return result;
    }

    default AbsoluteInteger recipeEnergyMultiplierExact(long requestedEu) {
        // A one-EU request with no active batch is left unscaled at one; any other request gets
        // the full multiplier.
        if (requestedEu == 1L && CompactCrafterRuntime.activeBatch(this) == null) {
            return ParallelNumbers.one();
        }
        return recipeEnergyMultiplierExact();
    }

    default AbsoluteInteger capRecipeBatchByEnergy(AbsoluteInteger batch, long recipeEu) {
        // A null batch becomes zero; a zero batch, a non-positive EU cost, or a machine without FE
        // state returns a copy of the batch unchanged.
        if (batch == null || batch.isZero() || recipeEu <= 0L || !(this instanceof CompactFluidMachine energyMachine)) {
            return batch == null ? ParallelNumbers.valueOf(0L) : batch.copy();
        }
        MekFeEnergyState energy = energyMachine.feEnergyState();
        if (energy == null) {
            return batch.copy();
        }
        BigInteger availableFe = BigNumberValues.toBigIntegerSaturated(energy.availableNumber());
        if (availableFe.signum() <= 0) {
            return ParallelNumbers.valueOf(0L);
        }
        // The config value is raised to at least one so the division below can never divide by
        // zero.
        BigInteger fePerEu = BigInteger.valueOf(Math.max(1L, MIServerConfig.INSTANCE.forgeEnergyPerEu.getAsInt()));
        BigInteger energyMultiplier = BigInteger.ONE;
        if (this instanceof CompactMekUpgradeMachine mekMachine) {
            energyMultiplier = ParallelNumbers.toBigInteger(mekMachine.mekUpgrades().overclockEnergyMultiplier());
        }
        BigInteger euPerBatchTick = BigInteger.valueOf(recipeEu).multiply(energyMultiplier);
        if (euPerBatchTick.signum() <= 0) {
            return batch.copy();
        }
        // Integer division rounds down. For example, 10,000 FE available, 4 FE per EU, a 25 EU
        // recipe and an overclock multiplier of 2 give 10,000 / 4 / 50 = 50, so a batch of 64 is
        // cut to 50 while a batch of 30 is kept.
        BigInteger bound = availableFe.divide(fePerEu).divide(euPerBatchTick);
        AbsoluteInteger exactBound = ParallelNumbers.fromBigInteger(bound);
        // Both branches return an instance that the caller did not pass in, so changing the result
        // leaves the input batch untouched.
        return batch.compareTo(exactBound) <= 0 ? batch.copy() : exactBound;
    }

    /**
     * By default there is a single probability batch, its index is always zero, and no optional
     * fluid recipe candidates are requested.
     */
    default int probabilityBatchCount() {
        return 1;
    }

    default int probabilityBatchIndex(CrafterComponent crafter) {
        return 0;
    }

    default boolean needsOptionalFluidRecipeCandidates() {
        return false;
    }
}
