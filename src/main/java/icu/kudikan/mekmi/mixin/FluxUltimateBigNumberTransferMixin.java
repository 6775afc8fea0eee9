/*
 * For point devices with a big-number receiver on some side, replaces two steps of Flux Networks'
 * ultimate connector handler. The request step simulates sending the buffer plus the offered
 * energy across each side and returns the accepted total minus the buffer, floored at zero. The
 * send step takes each accepted amount out of the ultimate storage, sends it for real and refunds
 * any part not sent. Reflective SideTransfer methods are looked up once at class load; when one is
 * missing, that path reports nothing.
 */
package icu.kudikan.mekmi.mixin;

import java.lang.reflect.Method;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sonar.fluxnetworks.api.device.FluxDeviceType;
import sonar.fluxnetworks.api.energy.BigNumber;
import sonar.fluxnetworks.common.device.SideTransfer;
import sonar.fluxnetworks.common.device.UltimateFluxStorageHandler;

/**
 * Lets Flux Ultimate point devices request from and send to big-number receivers with exact amounts.
 */
@Pseudo
@Mixin(targets = "sonar.fluxnetworks.common.device.UltimateFluxConnectorHandler", remap = false)
abstract class FluxUltimateBigNumberTransferMixin {
    /**
     * Null when SideTransfer lacks the method; the helpers then report no receiver or a zero
     * amount.
     */
    private static final Method HAS_BIG_INTEGER_RECEIVER = optionalMethod("hasBigIntegerReceiver");
    private static final Method SEND_BIG_INTEGER_AS_BIG_NUMBER = optionalMethod(
            "sendBigIntegerAsBigNumber",
            BigNumber.class,
            boolean.class);

    /**
     * deviceType gates both injections; removed and externalOutputContainer grow with each real
     * send in mekmi$sendExactBigNumber.
     */
    @Shadow private FluxDeviceType deviceType;
    @Shadow private long removed;
    @Shadow private BigNumber externalOutputContainer;

    @Shadow
    public abstract UltimateFluxStorageHandler getUltimateHandler();

    /**
     * require = 0 skips this injection without error if the target method is absent.
     */
    @Inject(
            method = "getBufferContainerRequest",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void mekmi$serveExactBigNumberRequest(
            BigNumber available,
            CallbackInfoReturnable<BigNumber> cir) {
        // Only big-number receivers enable this path; sides with only a big-integer receiver do
        // not trigger it on their own.
        if (this.deviceType != FluxDeviceType.POINT
                || available == null
                || available.signum() <= 0
                || !hasBigNumberReceiver()) {
            return;
        }

        // Deep copies keep the simulation from touching the stored container or the caller's
        // offered amount.
        BigNumber buffered = getUltimateHandler().getContainer().deepCopy();
        BigNumber remaining = buffered.deepCopy();
        // Remaining starts at buffer plus offer; each side's acceptance is deducted, so later
        // sides see less.
        remaining.addEnergy(available);
        BigNumber requested = new BigNumber(0L);
        for (SideTransfer transfer : mekmi$transfers()) {
            if (transfer == null || remaining.isEmpty()) {
                continue;
            }
            BigNumber accepted;
            if (transfer.hasBigNumberReceiver()) {
                accepted = transfer.send(remaining, true);
            } else if (hasBigIntegerReceiver(transfer)) {
                accepted = sendBigIntegerAsBigNumber(transfer, remaining);
            } else {
                continue;
            }
            if (accepted != null && accepted.signum() > 0) {
                requested.addEnergy(accepted);
                remaining.subtract(accepted);
            }
        }
        // Only request what the current buffer cannot already cover.
        requested.subtract(buffered);
        if (requested.signum() < 0) {
            requested = new BigNumber(0L);
        }
        cir.setReturnValue(requested);
    }

    @Inject(
            method = "sendToBigNumberConsumers",
            at = @At("HEAD"),
            cancellable = true,
            require = 0,
            remap = false)
    private void mekmi$sendExactBigNumber(CallbackInfo ci) {
        if (this.deviceType != FluxDeviceType.POINT || !hasBigNumberReceiver()) {
            return;
        }

        for (SideTransfer transfer : mekmi$transfers()) {
            if (transfer == null || !transfer.hasBigNumberReceiver()) {
                continue;
            }
            // The buffer is re-read for each side because earlier sides have already extracted
            // from it.
            BigNumber buffered = getUltimateHandler().getContainer().deepCopy();
            if (buffered.isEmpty()) {
                break;
            }
            BigNumber accepted = transfer.send(buffered, true);
            if (accepted == null || accepted.signum() <= 0) {
                continue;
            }

            // The accepted amount is taken out of storage before the real send; an empty result
            // means there is nothing to send.
            BigNumber reserved = getUltimateHandler().extractContainer(accepted);
            if (reserved.isEmpty()) {
                continue;
            }

            BigNumber sent = transfer.send(reserved, false);
            if (sent == null || sent.signum() <= 0) {
                // If nothing was sent, the whole reservation goes back to storage.
                getUltimateHandler().addEnergyContainer(reserved);
                continue;
            }
            // An over-report is clamped to the reservation; a short send is refunded, so with 500
            // reserved and 320 sent, 180 goes back.
            if (sent.compareTo(reserved) > 0) {
                sent = reserved.deepCopy();
            } else if (sent.compareTo(reserved) < 0) {
                BigNumber refund = reserved.deepCopy();
                refund.subtract(sent);
                getUltimateHandler().addEnergyContainer(refund);
            }
            if (!sent.isEmpty()) {
                // removed is a long counter, updated with saturation from the long view of sent,
                // while externalOutputContainer gets the exact amount.
                removed = saturatingAdd(removed, sent.getEnergyStoredLong());
                externalOutputContainer.addEnergy(sent);
            }
        }
        // Once the guard passes, the original method is always cancelled, even if nothing moved.
        ci.cancel();
    }

    private boolean hasBigNumberReceiver() {
        for (SideTransfer transfer : mekmi$transfers()) {
            if (transfer != null && transfer.hasBigNumberReceiver()) {
                return true;
            }
        }
        return false;
    }

    private SideTransfer[] mekmi$transfers() {
        return ((FluxConnectorHandlerAccessor) this).mekmi$getTransfers();
    }

    /**
     * Any reflection failure or non-true result counts as no big-integer receiver.
     */
    private static boolean hasBigIntegerReceiver(SideTransfer transfer) {
        if (HAS_BIG_INTEGER_RECEIVER == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(HAS_BIG_INTEGER_RECEIVER.invoke(transfer));
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Passes true, so this only simulates; a failure or a non-BigNumber result gives zero.
     */
    private static BigNumber sendBigIntegerAsBigNumber(SideTransfer transfer, BigNumber amount) {
        if (SEND_BIG_INTEGER_AS_BIG_NUMBER == null) {
            return new BigNumber(0L);
        }
        try {
            Object result = SEND_BIG_INTEGER_AS_BIG_NUMBER.invoke(transfer, amount, true);
            return result instanceof BigNumber bigNumber ? bigNumber : new BigNumber(0L);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return new BigNumber(0L);
        }
    }

    /**
     * Looks up public methods only; NoSuchMethodException yields null.
     */
    private static Method optionalMethod(String name, Class<?>... parameterTypes) {
        try {
            return SideTransfer.class.getMethod(name, parameterTypes);
        } catch (NoSuchMethodException ignored) {
            return null;
        }
    }

    /**
     * Clamps at Long.MAX_VALUE instead of wrapping: Long.MAX_VALUE - 5 plus 10 returns
     * Long.MAX_VALUE.
     */
    private static long saturatingAdd(long left, long right) {
        if (right > 0L && left > Long.MAX_VALUE - right) {
            return Long.MAX_VALUE;
        }
        return left + right;
    }
}
