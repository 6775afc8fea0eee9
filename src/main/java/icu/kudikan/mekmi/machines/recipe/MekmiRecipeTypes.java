/*
 * Creates and registers the mod's recipe types as static fields, so every one is registered the
 * first time the class is touched. Each type object serves as both its own serializer and its
 * recipe type under one path. The slot kinds each type accepts are set at registration: generic
 * machine and reactor types take items and fluids both ways, the diesel generator takes fluids
 * only, and boilers take item and fluid inputs with fluid outputs only. steamBoiler() maps a
 * compact machine kind to its boiler type.
 */
package icu.kudikan.mekmi.machines.recipe;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;

import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;

public final class MekmiRecipeTypes {
    public static final MekmiRecipeType MACHINE = register("mek_machine", true);
    public static final UniversalFactoryRecipeType UNIVERSAL_FACTORY = registerUniversalFactory();
    public static final MekmiRecipeType STEAM_BOILER = registerSteamBoiler("steam_boiler");
    public static final MekmiRecipeType STEAM_BOILER_LARGE = registerSteamBoiler("steam_boiler_large");
    public static final MekmiRecipeType STEAM_BOILER_ADVANCED = registerSteamBoiler("steam_boiler_advanced");
    public static final MekmiRecipeType STEAM_BOILER_HIGH_PRESSURE = registerSteamBoiler("steam_boiler_high_pressure");
    public static final MekmiRecipeType STEAM_BOILER_HIGH_PRESSURE_ADVANCED = registerSteamBoiler("steam_boiler_high_pressure_advanced");
    public static final MekmiRecipeType DIESEL_GENERATOR = register("compact_diesel_generator", false);
    public static final MekmiRecipeType NUCLEAR_REACTOR = register("compact_nuclear_reactor", true);

    private MekmiRecipeTypes() {}

    /**
     * Reading any field forces class initialization, which runs every registration above,
     * including the boiler types not read here.
     */
    public static void init() {
        MACHINE.getId();
        UNIVERSAL_FACTORY.getId();
        STEAM_BOILER.getId();
        DIESEL_GENERATOR.getId();
        NUCLEAR_REACTOR.getId();
    }

    public static MekmiRecipeType steamBoiler(CompactSteamMachineType machine) {
        return switch (machine) {
            case BOILER -> STEAM_BOILER;
            case LARGE_STEAM_BOILER -> STEAM_BOILER_LARGE;
            case ADVANCED_LARGE_STEAM_BOILER -> STEAM_BOILER_ADVANCED;
            case HIGH_PRESSURE_LARGE_STEAM_BOILER -> STEAM_BOILER_HIGH_PRESSURE;
            case HIGH_PRESSURE_ADVANCED_LARGE_STEAM_BOILER -> STEAM_BOILER_HIGH_PRESSURE_ADVANCED;
            // Every non-boiler kind is listed so the switch stays exhaustive; a new enum constant
            // will not compile until it is mapped here.
            case TURBINE, PLASMA_TURBINE, DIESEL_GENERATOR, LARGE_DIESEL_GENERATOR, NUCLEAR_REACTOR, EXTREME_REACTOR, WATER_PUMP,
                    REPLICATOR, FORGE_HAMMER -> throw new IllegalArgumentException("A turbine has no boiler recipe type");
        };
    }

    /**
     * The same instance is handed to both suppliers, so the serializer and the type registry
     * resolve to one object.
     */
    private static MekmiRecipeType register(String path, boolean allSlots) {
        MekmiRecipeType type = new MekmiRecipeType(MI.id(path));
        MIRegistries.RECIPE_SERIALIZERS.register(path, () -> type);
        MIRegistries.RECIPE_TYPES.register(path, () -> type);
        if (allSlots) {
            type.withItemInputs().withFluidInputs().withItemOutputs().withFluidOutputs();
        } else {
            type.withFluidInputs().withFluidOutputs();
        }
        return type;
    }

    /**
     * No slot calls here because the UniversalFactoryRecipeType constructor already enables all
     * four slot kinds.
     */
    private static UniversalFactoryRecipeType registerUniversalFactory() {
        UniversalFactoryRecipeType type = new UniversalFactoryRecipeType(MI.id("universal_factory"));
        MIRegistries.RECIPE_SERIALIZERS.register("universal_factory", () -> type);
        MIRegistries.RECIPE_TYPES.register("universal_factory", () -> type);
        return type;
    }

    private static MekmiRecipeType registerSteamBoiler(String path) {
        MekmiRecipeType type = new MekmiRecipeType(MI.id(path));
        MIRegistries.RECIPE_SERIALIZERS.register(path, () -> type);
        MIRegistries.RECIPE_TYPES.register(path, () -> type);
        type.withItemInputs().withFluidInputs().withFluidOutputs();
        return type;
    }
}
