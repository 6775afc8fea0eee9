package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.machines.upgrade.MekUpgradeGrade;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Constant order matters. batchProcesses() and so baseFeCapacity() are derived from ordinal(), so
 * inserting or reordering constants changes every tier's numbers.
 */
public enum CompactHeatExchangerVariant implements CompactTierVariant {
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

	CompactHeatExchangerVariant(String id, MekUpgradeGrade grade, boolean requiresMekanismExtras) {
		this.id = id;
		this.grade = grade;
		this.requiresMekanismExtras = requiresMekanismExtras;
	}

	/** Tier token used in registry ids ("", "basic", ...). */
	public String id() { return id; }
	/** Mek upgrade grade of this tier, or {@code null} for {@link #COMPACT}. */
	public MekUpgradeGrade grade() { return grade; }
	/**
	 * True from ABSOLUTE upward.
	 */
	public boolean requiresMekanismExtras() { return requiresMekanismExtras; }

	/** 1 for {@link #COMPACT}, plus 2 for each tier above it. */
	@Override
	public int batchProcesses() {
		// Examples: COMPACT is 1, BASIC is 3, ULTIMATE (ordinal 4) is 9, INFINITE (ordinal 8) is
		// 17.
		return 1 + ordinal() * 2;
	}

	/** Base FE capacity at compression x1, scaled by the batch count. */
	@Override
	public long baseFeCapacity() {
		// Example: INFINITE gives 64,000 × 17 = 1,088,000 FE. multiplyExact throws on overflow
		// instead of wrapping.
		return Math.multiplyExact(64_000L, batchProcesses());
	}

	@Override
	public AbsoluteInteger fluidSlotCapacity() {
		return slotCapacity(16_000L);
	}

	@Override
	public AbsoluteInteger itemSlotCapacity() {
		return slotCapacity(64L);
	}

	@Override
	public String registryId() {
		// COMPACT's empty id yields the bare "compact_heat_exchanger".
		return id.isEmpty() ? "compact_heat_exchanger" : id + "_compact_heat_exchanger";
	}
}
