package icu.kudikan.mekmi.machines.upgrade;

/**
 * Upgrade grades. Names must match {@code MekTier}, since {@code MekUpgradeTarget} converts with
 * {@code MekUpgradeGrade.valueOf(tier.name())}.
 */
public enum MekUpgradeGrade {
    /**
     * Order matters: MekUpgradeProgress compares ordinals, so grades must stay listed from lowest
     * to highest.
     */
    BASIC,
    ADVANCED,
    ELITE,
    ULTIMATE,
    ABSOLUTE,
    SUPREME,
    COSMIC,
    INFINITE
}
