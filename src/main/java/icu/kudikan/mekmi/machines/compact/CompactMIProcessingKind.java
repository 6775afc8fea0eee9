/*
 * Constant table of the processing-framework compact machines. Each constant fixes its registry
 * id, its item input and output slot counts, its fluid input and output slot counts, a factory
 * model token, a progress indicator position, and a progress icon token. The accessors return
 * these values unchanged. familyKey derives the id without its prefix.
 */
package icu.kudikan.mekmi.machines.compact;

/** Processing-framework compact machine kinds with their slot counts and GUI layout. */
public enum CompactMIProcessingKind {
	/**
	 * Argument order is id, item inputs, item outputs, fluid inputs, fluid outputs, model,
	 * progress x, progress y, icon. Here the quarry has 1 item input, 16 item outputs and no fluid
	 * slots.
	 */
	ELECTRIC_QUARRY("compact_electric_quarry", 1, 16, 0, 0, "crushing", 60, 42, "arrow"),
	/**
	 * Has 9 item inputs, 3 item outputs and 2 fluid inputs, with the progress indicator at (105,
	 * 45).
	 */
	ASSEMBLER("compact_assembler", 9, 3, 2, 0, "combining", 105, 45, "circuit"),
	CENTRIFUGE("compact_centrifuge", 1, 4, 1, 4, "crushing", 65, 33, "centrifuge"),
	CHEMICAL_REACTOR("compact_chemical_reactor", 3, 3, 3, 3, "injecting", 88, 35, "triple_arrow"),
	COMPRESSOR("compact_compressor", 1, 1, 0, 0, "compressing", 77, 34, "compress"),
	CUTTING_MACHINE("compact_cutting_machine", 1, 1, 1, 0, "sawing", 88, 31, "slice"),
	/**
	 * The only kind with no item slots: it has 1 fluid input and 1 fluid output.
	 */
	DISTILLERY("compact_distillery", 0, 0, 1, 1, "injecting", 77, 33, "arrow"),
	ELECTROLYZER("compact_electrolyzer", 1, 4, 1, 4, "enriching", 66, 35, "arrow"),
	FURNACE("compact_furnace", 1, 1, 0, 0, "smelting", 77, 33, "arrow"),
	MACERATOR("compact_macerator", 1, 4, 0, 0, "crushing", 77, 33, "macerate"),
	MIXER("compact_mixer", 4, 2, 2, 2, "combining", 103, 33, "arrow"),
	PACKER("compact_packer", 3, 1, 0, 0, "combining", 77, 33, "arrow"),
	POLARIZER("compact_polarizer", 2, 1, 0, 0, "infusing", 77, 30, "magnet"),
	UNPACKER("compact_unpacker", 1, 2, 0, 0, "combining", 77, 33, "arrow"),
	WIREMILL("compact_wiremill", 1, 1, 0, 0, "sawing", 77, 34, "wiremill");

	/**
	 * Full registry id, including the "compact_" prefix in every constant here.
	 */
	private final String baseRegistryId;
	private final int itemInputs;
	private final int itemOutputs;
	private final int fluidInputs;
	private final int fluidOutputs;
	/**
	 * Token shared across kinds. For example, "crushing" is used by the quarry, centrifuge and
	 * macerator.
	 */
	private final String factoryModel;
	private final int progressX;
	private final int progressY;
	private final String progressIcon;

	CompactMIProcessingKind(String baseRegistryId, int itemInputs, int itemOutputs, int fluidInputs, int fluidOutputs,
			String factoryModel, int progressX, int progressY, String progressIcon) {
		this.baseRegistryId = baseRegistryId;
		this.itemInputs = itemInputs;
		this.itemOutputs = itemOutputs;
		this.fluidInputs = fluidInputs;
		this.fluidOutputs = fluidOutputs;
		this.factoryModel = factoryModel;
		this.progressX = progressX;
		this.progressY = progressY;
		this.progressIcon = progressIcon;
	}

	public String baseRegistryId() {
		return baseRegistryId;
	}

	public int itemInputs() {
		return itemInputs;
	}

	public int itemOutputs() {
		return itemOutputs;
	}

	public int fluidInputs() {
		return fluidInputs;
	}

	public int fluidOutputs() {
		return fluidOutputs;
	}

	/** Factory model token ({@code crushing}, {@code combining}, ...). */
	public String factoryModel() {
		return factoryModel;
	}

	/** Progress indicator position inside the GUI. */
	public int progressX() {
		return progressX;
	}

	public int progressY() {
		return progressY;
	}

	/** Progress icon token ({@code arrow}, {@code slice}, {@code macerate}, ...). */
	public String progressIcon() {
		return progressIcon;
	}

	/** Registry id without the {@code compact_} prefix. */
	public String familyKey() {
		// For example, "compact_assembler" becomes "assembler". An id without the prefix is
		// returned unchanged.
		return baseRegistryId.startsWith("compact_") ? baseRegistryId.substring("compact_".length()) : baseRegistryId;
	}
}
