package icu.kudikan.mekmi.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.gen.Accessor;

import sonar.fluxnetworks.common.device.SideTransfer;

@Pseudo
@Mixin(targets = "sonar.fluxnetworks.common.device.FluxConnectorHandler", remap = false)
interface FluxConnectorHandlerAccessor {
    /**
     * Per-side transfers; entries may be null.
     */
    @Accessor("mTransfers")
    SideTransfer[] mekmi$getTransfers();
}
