/*
 * Holds pixel coordinates for a 176 by 166 processing screen and decides which layout a compact
 * machine's menu uses. usesStandardLayout accepts null and the listed block entity classes, minus
 * quarries, universal factories, the five multi-slot standard kinds and steam generators.
 * usesTallLayout is true only for those five standard kinds. gridPosition turns a slot's index and
 * slot count into a position in the input or output column.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import icu.kudikan.mekmi.machines.blockentities.CompactCokeOvenBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricQuarryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactHeatExchangerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIStandardMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactOilDrillingRigBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactPressurizerBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMekanismMenuMachine;

import org.jetbrains.annotations.Nullable;

public final class CompactMekanismProcessingGuiLayout {
	public static final int WIDTH = 176;
	public static final int HEIGHT = 166;
	public static final int INVENTORY_X = 8;
	public static final int INVENTORY_Y = 84;
	public static final int INVENTORY_LABEL_Y = 72;
	public static final int INPUT_X = 17;
	public static final int OUTPUT_X = 143;
	public static final int PROCESS_Y = 35;
	public static final int PROGRESS_X = 86;
	public static final int PROGRESS_Y = 38;
	public static final int BATCH_Y = 60;
	public static final int CLEAR_INPUT_X = 17;
	public static final int CLEAR_INPUT_Y = 55;

	private CompactMekanismProcessingGuiLayout() {
	}

	public static boolean usesStandardLayout(@Nullable CompactMekanismMenuMachine machine) {
		if (machine == null) {
			return true;
		}
		// The exclusions are checked before the final whitelist, so a machine of any other class,
		// or one of the excluded kinds, gets false.
		return !(machine instanceof CompactElectricQuarryBlockEntity) && !(machine instanceof CompactUniversalFactoryBlockEntity)
				&& (!(machine instanceof CompactMIStandardMachineBlockEntity standard) || switch (standard.kind()) {
					case ASSEMBLER, CHEMICAL_REACTOR, CENTRIFUGE, ELECTROLYZER, MIXER -> false;
					default -> true;
				})
				&& (!(machine instanceof CompactSteamMachineBlockEntity steam) || !steam.type().isGenerator())
				&& (machine instanceof CompactMIStandardMachineBlockEntity
						|| machine instanceof CompactSteamMachineBlockEntity
						|| machine instanceof CompactOilDrillingRigBlockEntity
						|| machine instanceof CompactCokeOvenBlockEntity
						|| machine instanceof CompactPressurizerBlockEntity
						|| machine instanceof CompactHeatExchangerBlockEntity
						|| machine instanceof CompactVacuumFreezerBlockEntity);
	}

	public static boolean usesTallLayout(@Nullable CompactMekanismMenuMachine machine) {
		// Standard layouts are never tall, and since usesStandardLayout(null) is true, null
		// already returns here.
		if (usesStandardLayout(machine) || machine == null) {
			return false;
		}
		if (machine instanceof CompactMIStandardMachineBlockEntity standard) {
			return switch (standard.kind()) {
				case ASSEMBLER, CHEMICAL_REACTOR, CENTRIFUGE, ELECTROLYZER, MIXER -> true;
				default -> false;
			};
		}
		// Any other non-standard machine, such as a quarry or a steam generator, is neither
		// standard nor tall.
		return false;
	}

	// One slot sits centered, up to three stack in a column, more fill a two-column grid.
	public static int[] gridPosition(boolean input, int ordinal, int count) {
		int x = input ? INPUT_X : OUTPUT_X;
		if (count <= 1) {
			return new int[] {x, PROCESS_Y};
		} else if (count <= 3) {
			// Example: a count of 3 puts ordinals 0, 1 and 2 at y 18, 36 and 54.
			return new int[] {x, 18 + ordinal * 18};
		}
		// Example: with a count of 5, ordinal 3 gives column x+18 and row 18+1*18=36, and ordinal
		// 4 wraps back to column x at row 54.
		int column = x + (ordinal % 2) * 18;
		int row = 18 + (ordinal / 2) * 18;
		return new int[] {column, row};
	}
}
