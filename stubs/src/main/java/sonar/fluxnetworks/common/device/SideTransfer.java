// Stand-in for Flux Networks (sonar.fluxnetworks.common.device.SideTransfer): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.common.device;

import icu.kudikan.parallelapi.energy.BigIntegerEnergyStorage;
import icu.kudikan.parallelapi.energy.ParallelEnergyCapabilities;

import java.math.BigInteger;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.capabilities.BlockCapability;

import org.jetbrains.annotations.Nullable;

import sonar.fluxnetworks.api.FluxCapabilities;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.api.energy.IBigNumberEnergyStorage;
import sonar.fluxnetworks.api.energy.IFNEnergyStorage;

/** The energy link from one side of a connector to the block entity on that side. */
public class SideTransfer {
    private final Direction side;
    @Nullable
    private BlockEntity target;

    public SideTransfer(Direction side) {
        this.side = side;
    }

    @Nullable
    public BlockEntity getTarget() {
        return target;
    }

    public void refresh(@Nullable BlockEntity target) {
        this.target = target;
    }

    public boolean hasBigNumberReceiver() {
        IBigNumberEnergyStorage receiver = find(FluxCapabilities.BIG_NUMBER_BLOCK, IBigNumberEnergyStorage.class);
        return receiver != null && receiver.canReceive();
    }

    public boolean hasBigIntegerReceiver() {
        BigIntegerEnergyStorage receiver =
                find(ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY, BigIntegerEnergyStorage.class);
        return receiver != null && receiver.canReceive();
    }

    /** Offers the amount to the neighbour (exact for big-number receivers, saturated to long otherwise); returns what it took. */
    public BigNumber send(BigNumber amount, boolean simulate) {
        if (amount == null || amount.isEmpty()) {
            return new BigNumber(0L);
        }
        IBigNumberEnergyStorage big = find(FluxCapabilities.BIG_NUMBER_BLOCK, IBigNumberEnergyStorage.class);
        if (big != null && big.canReceive()) {
            BigNumber accepted = big.receiveEnergy(amount.deepCopy(), simulate);
            return clamp(accepted == null ? BigInteger.ZERO : accepted.value(), amount);
        }
        IFNEnergyStorage flux = find(FluxCapabilities.BLOCK, IFNEnergyStorage.class);
        if (flux != null && flux.canReceive()) {
            return clamp(BigInteger.valueOf(flux.receiveEnergyL(amount.getEnergyStoredLong(), simulate)), amount);
        }
        return new BigNumber(0L);
    }

    public BigNumber sendBigIntegerAsBigNumber(BigNumber amount, boolean simulate) {
        BigIntegerEnergyStorage receiver =
                find(ParallelEnergyCapabilities.BIG_INTEGER_BLOCK_CAPABILITY, BigIntegerEnergyStorage.class);
        if (receiver == null || amount == null || amount.isEmpty() || !receiver.canReceive()) {
            return new BigNumber(0L);
        }
        BigInteger accepted = receiver.receiveEnergyBI(amount.value(), simulate);
        return clamp(accepted == null ? BigInteger.ZERO : accepted, amount);
    }

    private static BigNumber clamp(BigInteger accepted, BigNumber offered) {
        return new BigNumber(accepted.max(BigInteger.ZERO).min(offered.value()));
    }

    @Nullable
    private <T> T find(@Nullable BlockCapability<?, Direction> capability, Class<T> type) {
        BlockEntity entity = target;
        if (capability == null || entity == null || entity.isRemoved() || entity.getLevel() == null) {
            return null;
        }
        Object found = capability.getCapability(entity.getLevel(), entity.getBlockPos(), entity.getBlockState(),
                entity, side.getOpposite());
        return type.isInstance(found) ? type.cast(found) : null;
    }
}
