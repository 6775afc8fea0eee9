/*
 * Makes a new fluid pipe connection default to extracting when it attaches to a fluid output side
 * of a compact fluid machine. A HEAD hook checks the neighbouring block and stores the answer in a
 * thread-local flag. An argument hook reads that flag when the connection object is built, and a
 * RETURN hook clears it. The three must run in that order within one addConnection call on one
 * thread.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.pipes.api.PipeEndpointType;
import aztech.modern_industrialization.pipes.fluid.FluidNetworkNode;
import aztech.modern_industrialization.pipes.impl.PipeBlockEntity;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = FluidNetworkNode.class, remap = false)
abstract class CompactEbfMiFluidPipeMixin {
	/**
	 * Null whenever no addConnection call is in progress on this thread.
	 */
	private static final ThreadLocal<Boolean> MEKMI_COMPACT_FLUID_OUTPUT = new ThreadLocal<>();

	@Inject(method = "addConnection", at = @At("HEAD"))
	private void mekmi$markCompactOutput(PipeBlockEntity pipeBlockEntity, Player player, Level level, BlockPos pos,
			Direction side, CallbackInfo ci) {
		// The machine sits on the pipe's side and faces back along the opposite direction. For
		// example, a pipe connecting east asks whether the machine's west face is a fluid output.
		boolean isOutput = level.getBlockEntity(pos.relative(side)) instanceof CompactFluidMachine machine
				&& machine.isFluidOutputSide(side.getOpposite());
		MEKMI_COMPACT_FLUID_OUTPUT.set(isOutput);
	}

	@ModifyArg(method = "addConnection", at = @At(value = "INVOKE", target = "Laztech/modern_industrialization/pipes/fluid/FluidNetworkNode$FluidConnection;<init>(Laztech/modern_industrialization/pipes/fluid/FluidNetworkNode;Lnet/minecraft/core/Direction;Laztech/modern_industrialization/pipes/api/PipeEndpointType;I)V"), index = 2)
	private PipeEndpointType mekmi$defaultToExtract(PipeEndpointType defaultType) {
		// Boolean.TRUE.equals treats an unset flag as false, so the original endpoint type is
		// kept.
		return Boolean.TRUE.equals(MEKMI_COMPACT_FLUID_OUTPUT.get()) ? PipeEndpointType.BLOCK_OUT : defaultType;
	}

	@Inject(method = "addConnection", at = @At("RETURN"))
	private void mekmi$clearCompactOutput(PipeBlockEntity pipeBlockEntity, Player player, Level level, BlockPos pos,
			Direction side, CallbackInfo ci) {
		// Removing the value stops a true from one call leaking into the next call on the same
		// thread.
		MEKMI_COMPACT_FLUID_OUTPUT.remove();
	}
}
