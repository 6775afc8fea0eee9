/*
 * Lists the compact multiblock machine kinds, each mapped to a fixed path string that starts with
 * "compact_". The path is stored verbatim and returned unchanged.
 */
package icu.kudikan.mekmi.machines.compact;

public enum CompactMachineKind {
    ELECTRIC_BLAST_FURNACE("compact_electric_blast_furnace"),
    COKE_OVEN("compact_coke_oven"),
    OIL_DRILLING_RIG("compact_oil_drilling_rig"),
    LARGE_STEAM_BOILER("compact_large_steam_boiler"),
    ADVANCED_LARGE_STEAM_BOILER("compact_advanced_large_steam_boiler"),
    HIGH_PRESSURE_LARGE_STEAM_BOILER("compact_high_pressure_large_steam_boiler"),
    HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER("compact_high_pressure_advanced_large_steam_boiler"),
    LARGE_STEAM_TURBINE("compact_large_steam_turbine"),
    DISTILLATION_TOWER("compact_distillation_tower"),
    VACUUM_FREEZER("compact_vacuum_freezer"),
    HEAT_EXCHANGER("compact_heat_exchanger"),
    PRESSURIZER("compact_pressurizer"),
    IMPLOSION_COMPRESSOR("compact_implosion_compressor"),
    NUCLEAR_REACTOR("compact_nuclear_reactor"),
    FUSION_REACTOR("compact_fusion_reactor"),
    PLASMA_TURBINE("compact_plasma_turbine");

    private final String path;

    CompactMachineKind(String path) {
        this.path = path;
    }

    /**
     * Returned as stored; no tier prefix is applied here, unlike the processing variants' registry
     * ids.
     */
    public String path() {
        return path;
    }
}
