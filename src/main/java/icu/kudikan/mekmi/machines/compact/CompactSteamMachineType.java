/*
 * Lists the compact machine kinds. Each one carries a base registry id, a boiler flag, a
 * high-pressure-water flag, a base EU per tick and a consumer flag, which the four-argument
 * constructor sets to false. Most family predicates test identity against specific constants.
 * producesEnergy comes from the flags instead, so every kind that is neither a boiler nor a
 * consumer counts as a generator, including the turbines, diesel generators and both reactors.
 */
package icu.kudikan.mekmi.machines.compact;

import java.util.Locale;

/**
 * Compact steam family roster.
 */
public enum CompactSteamMachineType {
    /**
     * Only the five boilers set the boiler flag, and of those only the two high-pressure ones use
     * high-pressure water.
     */
    BOILER("compact_boiler", true, false, 256),
    LARGE_STEAM_BOILER("compact_large_steam_boiler", true, false, 256),
    ADVANCED_LARGE_STEAM_BOILER("compact_advanced_large_steam_boiler", true, false, 1024),
    HIGH_PRESSURE_LARGE_STEAM_BOILER("compact_high_pressure_large_steam_boiler", true, true, 2048),
    HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER("compact_high_pressure_advanced_large_steam_boiler", true, true, 8_192),
    TURBINE("compact_large_steam_turbine", false, false, 1_024 * 16),
    PLASMA_TURBINE("compact_plasma_turbine", false, false, 1_048_576),
    /**
     * Passing false explicitly gives the same result as the four-argument constructor.
     */
    DIESEL_GENERATOR("compact_diesel_generator", false, false, 4_000, false),
    LARGE_DIESEL_GENERATOR("compact_large_diesel_generator", false, false, 1_024 * 16),
    NUCLEAR_REACTOR("compact_nuclear_reactor", false, false, 8_192),
    EXTREME_REACTOR("compact_extreme_reactor", false, false, 5_000),
    /**
     * These last three are the only kinds built with the consumer flag set.
     */
    WATER_PUMP("compact_water_pump", false, false, 64, true),
    REPLICATOR("compact_replicator", false, false, 256, true),
    FORGE_HAMMER("compact_forge_hammer", false, false, 128, true);

    /** EU per mB of plasma. */
    public static final long PLASMA_EU_PER_MB = 100_000L;

    private final String baseRegistryId;
    private final boolean boiler;
    private final boolean highPressureWater;
    private final long baseEuPerTick;
    private final boolean energyConsumer;

    CompactSteamMachineType(String baseRegistryId, boolean boiler, boolean highPressureWater, long baseEuPerTick) {
        this(baseRegistryId, boiler, highPressureWater, baseEuPerTick, false);
    }

    CompactSteamMachineType(String baseRegistryId, boolean boiler, boolean highPressureWater, long baseEuPerTick, boolean energyConsumer) {
        this.baseRegistryId = baseRegistryId;
        this.boiler = boiler;
        this.highPressureWater = highPressureWater;
        this.baseEuPerTick = baseEuPerTick;
        this.energyConsumer = energyConsumer;
    }

    public String baseRegistryId() { return this.baseRegistryId; }
    public boolean isBoiler() { return this.boiler; }
    /**
     * Covers both the steam and the plasma turbine. isPlasmaTurbine matches only the latter.
     */
    public boolean isTurbine() { return this == TURBINE || this == PLASMA_TURBINE; }
    public boolean isDieselGenerator() { return this == DIESEL_GENERATOR || this == LARGE_DIESEL_GENERATOR; }
    public boolean isWaterPump() { return this == WATER_PUMP; }
    public boolean isReplicator() { return this == REPLICATOR; }
    public boolean isForgeHammer() { return this == FORGE_HAMMER; }
    /**
     * Matches both reactors, while isMiNuclearReactor and isExtremeReactor each match one.
     */
    public boolean isNuclearReactor() { return this == NUCLEAR_REACTOR || this == EXTREME_REACTOR; }
    public boolean isMiNuclearReactor() { return this == NUCLEAR_REACTOR; }
    public boolean isExtremeReactor() { return this == EXTREME_REACTOR; }
    /** Produces EU (generator family) as opposed to boilers and EU consumers. */
    public boolean producesEnergy() { return !boiler && !energyConsumer; }
    /**
     * Same answer as producesEnergy.
     */
    public boolean isGenerator() { return producesEnergy(); }
    /** Consumes EU instead of producing it (Water Pump/Replicator/Forge Hammer). */
    public boolean consumesEnergy() { return energyConsumer; }
    public boolean isPlasmaTurbine() { return this == PLASMA_TURBINE; }
    public boolean usesHighPressureWater() { return this.highPressureWater; }
    public long baseEuPerTick() { return this.baseEuPerTick; }
    /**
     * Derived from the constant name, not the registry id. For example, LARGE_STEAM_BOILER gives
     * "large_steam_boiler". Locale.ROOT keeps the lowercasing the same in every default locale.
     */
    public String translationKey() { return name().toLowerCase(Locale.ROOT); }
}
