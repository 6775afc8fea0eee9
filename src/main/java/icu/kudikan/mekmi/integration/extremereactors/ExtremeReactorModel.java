/*
 * Simulates one tick of a fixed-size reactor: fission from the fuel amount, radiation that heats
 * the fuel and the surrounding air, heat moving from fuel to reactor to a passive coolant, and the
 * FE that coolant produces. simulate takes a fuel profile, fuel and waste amounts, both
 * temperatures and two multipliers, and returns the fuel used, the new temperatures and the FE.
 * cool runs the same heat path with no fuel. The ray-share table is computed once at class load,
 * and all other members are stateless.
 */
package icu.kudikan.mekmi.integration.extremereactors;

/** Compact facsimile of Extreme Reactors Basic reactor physics. */
public final class ExtremeReactorModel {
    public static final int MAX_XZ = 32;
    public static final int MAX_HEIGHT = 48;
    public static final int INNER_XZ = MAX_XZ - 2;
    public static final int INNER_HEIGHT = MAX_HEIGHT - 2;
    /**
     * Inner volume is 30 * 46 * 30 = 41,400 blocks, and it sets the reactor heat capacity in
     * simulate.
     */
    public static final int REACTOR_VOLUME = INNER_XZ * INNER_HEIGHT * INNER_XZ;

    public static final int MAX_FUEL_RODS = 900;
    public static final int MAX_CONTROL_RODS = 900;
    public static final int FUEL_ROD_CAPACITY = 4_000;
    public static final long FUEL_UNITS_PER_SOLID_ITEM = 1_000L;
    /**
     * 900 rods * 4,000 units gives 3,600,000 units, which is 3,600 solid items at 1,000 units
     * each.
     */
    public static final long MAX_FUEL_UNITS = (long) MAX_FUEL_RODS * FUEL_ROD_CAPACITY;
    public static final long MAX_FUEL_ITEMS = MAX_FUEL_UNITS / FUEL_UNITS_PER_SOLID_ITEM;

    /**
     * Inner faces: 30*46*4 + 30*30*2 = 7,320; outer faces: 32*48*4 + 32*32*2 = 8,192.
     */
    public static final int INTERNAL_SURFACE_AREA = INNER_XZ * INNER_HEIGHT * 4 + INNER_XZ * INNER_XZ * 2;
    public static final int EXTERNAL_SURFACE_AREA = MAX_XZ * MAX_HEIGHT * 4 + MAX_XZ * MAX_XZ * 2;

    public static final double REACTOR_TO_COOLANT_COEFFICIENT = 4_392.0;
    public static final double REACTOR_HEAT_LOSS_COEFFICIENT = 8.192;
    public static final double PASSIVE_COOLANT_TEMPERATURE = 20.0;
    public static final double PASSIVE_TRANSFER_EFFICIENCY = 0.2;
    public static final double PASSIVE_POWER_EFFICIENCY = 0.5;

    public static final int RADIATION_DIRECTIONS = 4;
    public static final int MAX_RADIATION_STEPS = 4;
    public static final double AIR_ABSORPTION = 0.1;
    public static final double AIR_HEAT_EFFICIENCY = 0.25;
    public static final double FUEL_HEAT_TRANSFER_PER_RADIAL_FACE = 0.05;
    /**
     * 0.05 * 900 * 4 = 180 energy units moved per kelvin of fuel-over-reactor difference.
     */
    public static final double FUEL_TO_REACTOR_HEAT_TRANSFER_COEFFICIENT =
            FUEL_HEAT_TRANSFER_PER_RADIAL_FACE * MAX_FUEL_RODS * 4.0;

    private static final double[] AVERAGE_FUEL_MODERATOR_RAY_SHARES = averageFuelModeratorRayShares();

    private ExtremeReactorModel() {}

    /**
     * Piecewise linear and continuous at its bounds: 1.0 below 200, 0.95 at 600, 0.90 at 1,000,
     * 0.62 at 1,500, then 0.34 from 2,000 up; NaN or negative heat counts as 0 and gives 1.0.
     */
    public static double temperatureEfficiency(double heat) {
        heat = finiteNonNegative(heat);
        if (heat < 200.0) return 1.0;
        if (heat < 1_000.0) return 1.0 - 0.10 * (heat - 200.0) / 800.0;
        if (heat < 2_000.0) return 0.90 - 0.56 * (heat - 1_000.0) / 1_000.0;
        return 0.34;
    }

    public static Simulation simulate(
            ExtremeReactorsIntegration.FuelProfile fuel,
            double fuelUnits,
            double wasteUnits,
            double fuelTemperature,
            double reactorTemperature,
            double basicEnergyGenerationEfficiency,
            double adjustedPowerProductionMultiplier) {
        fuelTemperature = finiteNonNegative(fuelTemperature);
        reactorTemperature = finiteNonNegative(reactorTemperature);

        double reactionFe = 0.0;
        double fuelAbsorptionFe = 0.0;
        double fuelUsed = 0.0;
        // Fission and radiation run only for a fuel with a waste item and a positive amount;
        // otherwise only heat moves.
        if (fuel != null && fuel.valid() && fuelUnits > 0.0) {
            double reactivity = positive(fuel.reactivity(), 1.05);
            // Waste adds a hundredth of its amount: 1,500 fuel and 250 waste give floor(1,502.5) =
            // 1,502.
            double fuelPower = Math.floor(Math.max(0.0, fuelUnits + Math.max(0.0, wasteUnits) / 100.0));
            double fissionEvents = fuelPower * positive(fuel.fissionEventsPerFuelUnit(), 0.01);
            double fuelFissionRate = finitePower(fissionEvents, reactivity);
            // Reactivity is applied a second time to the per-rod average and scaled back up; at
            // reactivity 1.0, 900 events stay 900.
            fuelFissionRate = fuelFissionRate <= 0.0 ? 0.0 : finitePower(fuelFissionRate / MAX_FUEL_RODS, reactivity) * MAX_FUEL_RODS;

            double radiation = fuelFissionRate * fuelRadiationFactor(fuelTemperature) * AIR_HEAT_EFFICIENCY;
            double rayCoefficient = fuelPacketHardness(fuelTemperature);
            double fuelHardness = nativeFuelHardness(fuelTemperature, rayCoefficient, positive(fuel.hardnessDivisor(), 1.0));
            double fuelAbsorption = clamp(fuelHardness * positive(fuel.absorptionCoefficient(), 0.5), 0.0, 1.0);
            double moderation = positive(fuel.moderationFactor(), 1.5);

            // Each step count is weighted by its share of rays; a ray crossing fewer than
            // MAX_RADIATION_STEPS rods escapes into the air.
            for (int step = 0; step <= MAX_RADIATION_STEPS; step++) {
                double share = AVERAGE_FUEL_MODERATOR_RAY_SHARES[step];
                if (share <= 0.0) continue;
                double moving = radiation;
                double coefficient = rayCoefficient;
                double consumed = 0.0;
                // Each rod crossed takes fuelAbsorption of what is left and softens the ray by the
                // moderation factor; rays under 0.0001 stop early.
                for (int insertedFuels = 0; insertedFuels < step && moving > 0.0001; insertedFuels++) {
                    double absorbed = moving * fuelAbsorption;
                    consumed += absorbed;
                    moving = Math.max(0.0, moving - absorbed);
                    coefficient /= moderation;
                }
                fuelAbsorptionFe += share * consumed * 10.0;
                // Rays stopped by the full four rods leave no air heat, and neither does a nearly
                // spent ray.
                if (step < MAX_RADIATION_STEPS && moving > 0.0001) {
                    reactionFe += share * passiveAirEnergyAbsorption(moving, coefficient);
                }
            }
            fuelUsed = positive(fuel.fuelUnitsPerFissionEvent(), 0.0007) * fuelFissionRate;
        }

        // Stored energy is temperature times heat capacity (10 per rod or per block) plus this
        // tick's deposits.
        double fuelEnergy = fuelTemperature * MAX_FUEL_RODS * 10.0 + fuelAbsorptionFe;
        double reactorEnergy = reactorTemperature * REACTOR_VOLUME * 10.0 + reactionFe;
        double fuelHeatCapacity = MAX_FUEL_RODS * 10.0;
        double reactorHeatCapacity = REACTOR_VOLUME * 10.0;
        double deltaTemperature = (fuelEnergy / fuelHeatCapacity) - (reactorEnergy / reactorHeatCapacity);
        // Heat flows only from hotter fuel to the reactor; a fuel 10 K above the reactor moves
        // 1,800 units.
        if (deltaTemperature > 0.01) {
            double transfer = deltaTemperature * FUEL_TO_REACTOR_HEAT_TRANSFER_COEFFICIENT;
            fuelEnergy = Math.max(0, fuelEnergy - transfer);
            reactorEnergy += transfer;
        }

        // Kept from before cooling, so the efficiency factor at the end uses the pre-cooling
        // temperature.
        double reactorKelvin = Math.max(0.0, reactorEnergy / reactorHeatCapacity);
        deltaTemperature = reactorKelvin - PASSIVE_COOLANT_TEMPERATURE;
        double generatedFe = 0.0;
        if (deltaTemperature > 0.01) {
            // At 120 K the 100 K difference takes 439,200 units out; 20% reaches the coolant and
            // half of that, 43,920, becomes FE before the multipliers.
            double heatToCoolant = deltaTemperature * REACTOR_TO_COOLANT_COEFFICIENT;
            double passiveTransfer = heatToCoolant * PASSIVE_TRANSFER_EFFICIENCY;
            generatedFe = passiveTransfer * PASSIVE_POWER_EFFICIENCY;
            reactorEnergy = Math.max(0, reactorEnergy - heatToCoolant);
            double cooledKelvin = Math.max(0.0, reactorEnergy / reactorHeatCapacity);
            deltaTemperature = cooledKelvin - PASSIVE_COOLANT_TEMPERATURE;
            double heatLoss = Math.max(0.0, deltaTemperature) * REACTOR_HEAT_LOSS_COEFFICIENT;
            // At least 1 unit is lost whenever the reactor was above coolant temperature.
            reactorEnergy = Math.max(0, reactorEnergy - Math.max(1.0, heatLoss));
        }

        fuelTemperature = Math.max(0.0, fuelEnergy / fuelHeatCapacity);
        reactorTemperature = Math.max(0.0, reactorEnergy / reactorHeatCapacity);
        // Non-positive or non-finite multipliers fall back to 0.8 and 1.0.
        generatedFe = generatedFe * positive(basicEnergyGenerationEfficiency, 0.8)
                * positive(adjustedPowerProductionMultiplier, 1.0)
                * temperatureEfficiency(reactorKelvin);
        return new Simulation(finiteNonNegative(fuelUsed), fuelTemperature, reactorTemperature, finiteNonNegative(generatedFe));
    }

    /**
     * With no fuel only stored heat moves, yet FE can still come out while the reactor is above 20
     * K.
     */
    public static Simulation cool(double fuelTemperature, double reactorTemperature) {
        return simulate(null, 0.0, 0.0, fuelTemperature, reactorTemperature, 1.0, 1.0);
    }

    /** Energy deposited in the surrounding air by a radiation packet that leaves the fuel. */
    private static double passiveAirEnergyAbsorption(double moving, double hardness) {
        double absorbed = Math.max(0.0, moving) * AIR_ABSORPTION * Math.max(0.0, 1.0 - hardness);
        return AIR_HEAT_EFFICIENCY * absorbed * 10.0;
    }

    private static double fuelRadiationFactor(double fuelTemperature) {
        // About 1.0 when cold and falling toward 0.05 as temperature rises.
        return clamp(1.0 - 0.95 * Math.exp(-10.0 * Math.exp(-1.2e-3 * fuelTemperature)), 0.0, 1.0);
    }

    private static double fuelPacketHardness(double fuelTemperature) {
        // Rises from about 0.2 when cold toward 1.0 when hot.
        return clamp(0.2 + 0.8 * Math.exp(-15.0 * Math.exp(-2.5e-3 * fuelTemperature)), 0.0, 1.0);
    }

    private static double nativeFuelHardness(double fuelTemperature, double rayCoefficient, double hardnessDivisor) {
        double fraction = 1.0 - 0.95 * Math.exp(-10.0 * Math.exp(-2.2e-3 * fuelTemperature));
        // Negative when the ray coefficient exceeds the divisor; simulate clamps the product into
        // 0..1.
        return fraction * (1.0 - rayCoefficient / hardnessDivisor);
    }

    /** Share of rays passing through 0..MAX_RADIATION_STEPS fuel rods, averaged over rod positions. */
    private static double[] averageFuelModeratorRayShares() {
        // Each of the 30 inner positions adds 60 per direction, 3,600 in all, so shares sum to 1:
        // steps 0 to 3 get 120/3,600 each, and step 4 gets 3,120/3,600.
        double[] shares = new double[MAX_RADIATION_STEPS + 1];
        for (int coordinate = 0; coordinate < INNER_XZ; coordinate++) {
            int positiveSteps = Math.min(MAX_RADIATION_STEPS, INNER_XZ - 1 - coordinate);
            int negativeSteps = Math.min(MAX_RADIATION_STEPS, coordinate);
            shares[positiveSteps] += 60.0;
            shares[negativeSteps] += 60.0;
        }
        double total = 3600.0;
        for (int i = 0; i < shares.length; i++) shares[i] /= total;
        return shares;
    }

    private static double finitePower(double base, double exponent) {
        // Non-positive bases give 0 and a non-finite power becomes Double.MAX_VALUE, so later
        // steps never see infinity or NaN.
        if (base <= 0.0) return 0.0;
        double result = Math.pow(base, exponent);
        return Double.isFinite(result) ? result : Double.MAX_VALUE;
    }

    private static double positive(double value, double fallback) {
        // NaN, infinities, zero and negatives all take the fallback.
        return Double.isFinite(value) && value > 0.0 ? value : fallback;
    }

    private static double finiteNonNegative(double value) {
        return Double.isFinite(value) && value > 0.0 ? value : 0.0;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Result of one simulate call; both FE and fuel usage are finite and not negative.
     */
    public record Simulation(
            double fuelUsageUnits,
            double fuelTemperature,
            double reactorTemperature,
            double generatedFePerLane) {}
}
