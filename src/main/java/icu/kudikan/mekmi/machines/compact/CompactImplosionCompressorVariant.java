package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Constant order matters. Process counts and FE capacity come from ordinal(), so inserting or
 * reordering constants changes every tier's numbers.
 */
public enum CompactImplosionCompressorVariant implements CompactTierVariant {
	COMPACT("",          null,                      false),
	BASIC("basic",       MekUpgradeGrade.BASIC,     false),
	ADVANCED("advanced", MekUpgradeGrade.ADVANCED,  false),
	ELITE("elite",       MekUpgradeGrade.ELITE,     false),
	ULTIMATE("ultimate", MekUpgradeGrade.ULTIMATE,   false),
	ABSOLUTE("absolute", MekUpgradeGrade.ABSOLUTE,   true),
	SUPREME("supreme",   MekUpgradeGrade.SUPREME,    true),
	COSMIC("cosmic",     MekUpgradeGrade.COSMIC,     true),
	INFINITE("infinite", MekUpgradeGrade.INFINITE,   true);

	private final String id;
	private final MekUpgradeGrade grade;
	private final boolean requiresMekanismExtras;

	CompactImplosionCompressorVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
		this.id = id;
		this.grade = grade;
		this.requiresMekanismExtras = requiresMekanismExtras;
	}

	/** Tier token used in registry ids ("", "basic", ...). */
	public String id() { return id; }
	/** Mek upgrade grade of this tier, or {@code null} for {@link #COMPACT}. */
	public MekUpgradeGrade grade() { return grade; }
	public boolean requiresMekanismExtras() { return requiresMekanismExtras; }

	/** 1 for {@link #COMPACT}, plus 2 for each tier above it. */
	public int factoryProcesses() {
		// Examples: COMPACT is 1, BASIC is 3, INFINITE (ordinal 8) is 17.
		return 1 + ordinal() * 2;
	}

	@Override
	public int batchProcesses() {
		return factoryProcesses();
	}

	/** Base FE capacity at compression x1: 16,000 FE for {@link #COMPACT}, otherwise 8,000 FE per process. */
	@Override
	public long baseFeCapacity() {
		// COMPACT is special-cased. The formula would give it only 1 × 8,000 = 8,000 FE. Other
		// examples: BASIC is 3 × 8,000 = 24,000 and INFINITE is 17 × 8,000 = 136,000.
		return this == COMPACT ? 16_000L : Math.multiplyExact(factoryProcesses(), 8_000L);
	}

	@Override
	public AbsoluteInteger itemSlotCapacity() {
		return slotCapacity(64L);
	}

	@Override
	public AbsoluteInteger fluidSlotCapacity() {
		return slotCapacity(16_000L);
	}

	public int guiWidth() {
		return 176;
	}

	/** Centres the nine-slot-wide player inventory within the GUI. */
	public int playerInventoryX() {
		// With the 176-wide GUI this is (176 - 162) / 2 = 7.
		return (guiWidth() - 9 * 18) / 2;
	}

	@Override
	public String registryId() {
		// COMPACT's empty id yields the bare "compact_implosion_compressor".
		return id.isEmpty() ? "compact_implosion_compressor" : id + "_compact_implosion_compressor";
	}
}
