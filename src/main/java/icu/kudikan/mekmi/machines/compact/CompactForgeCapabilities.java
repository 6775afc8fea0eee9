/*
 * Reads and refreshes Forge capabilities of the block entity that level.m_7702_ returns for a
 * position. get yields null when the level, the block entity or the capability is absent;
 * invalidate also calls level.m_46672_ when level.m_5776_ is false.
 */
package icu.kudikan.mekmi.machines.compact;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;

import org.jetbrains.annotations.Nullable;

public final class CompactForgeCapabilities {
	private CompactForgeCapabilities() {
	}

	@Nullable
	public static <T> T get(@Nullable Level level, BlockPos pos, Capability<T> capability, @Nullable Direction side) {
		if (level == null) {
			return null;
		}
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity == null) {
			return null;
		}
		return blockEntity.getCapability(capability, side).orElse(null);
	}

	public static void invalidate(@Nullable Level level, BlockPos pos) {
		if (level == null) {
			return;
		}
		BlockEntity blockEntity = level.m_7702_(pos);
		if (blockEntity != null && !blockEntity.m_58901_()) {
			// Invalidating then reviving makes earlier optionals drop while later queries can
			// succeed again.
			blockEntity.invalidateCaps();
			blockEntity.reviveCaps();
		}
		if (!level.m_5776_()) {
			level.m_46672_(pos, level.m_8055_(pos).m_60734_());
		}
	}
}
