/*
 * Links to Extreme Reactors through reflection at class initialization, only when that mod is
 * loaded, and caches the found methods with three Basic-variant numbers. profile turns an item
 * stack into a FuelProfile: it checks that the item is a fuel source, maps it to a reactant and
 * its reaction, resolves a waste item and reads the numeric fuel data, using a fallback for any
 * missing or non-positive number. Any failure or missing piece yields NONE, whose empty waste
 * makes it invalid. The profiles and numbers feed ExtremeReactorModel.simulate.
 */
package icu.kudikan.mekmi.integration.extremereactors;

import icu.kudikan.mekmi.Mekmi;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

/** Optional read-only bridge to Extreme Reactors' fuel mappings. */
public final class ExtremeReactorsIntegration {
    /**
     * Checked against the loaded mod list and used as the namespace for the ingot fallback in
     * resolveWaste.
     */
    public static final String MOD_ID = "bigreactors";
    private static final BigInteger FALLBACK_BASIC_MAX_OUTPUT_FE = BigInteger.valueOf(50_000L);

    /**
     * Empty waste makes valid() false, so simulate skips fission for it.
     */
    private static final FuelProfile NONE = new FuelProfile(ItemStack.EMPTY, 0.0, 1.05, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0);
    private static final boolean AVAILABLE;
    private static final BigInteger BASIC_MAX_OUTPUT_FE;
    private static final double BASIC_ENERGY_GENERATION_EFFICIENCY;
    private static final double ADJUSTED_POWER_PRODUCTION_MULTIPLIER;
    private static final Object FUEL_TYPE;
    private static final Method IS_VALID_SOURCE;
    private static final Method GET_FROM_SOLID;
    private static final Method GET_TO_SOLID;
    private static final Method GET_SOLID_STACK_FROM;
    private static final Method GET_REACTION;
    private static final Method GET_NAME;
    /**
     * One-element array used as a mutable flag so logFailureOnce warns a single time.
     */
    private static final boolean[] FAILURE_LOGGED = new boolean[1];

    static {
        // Locals let each static final be assigned exactly once after the try, whatever it
        // reaches.
        boolean available = false;
        Object fuelType = null;
        Method isValidSource = null;
        Method getFromSolid = null;
        Method getToSolid = null;
        Method getSolidStackFrom = null;
        Method getReaction = null;
        Method getName = null;

        if (ModList.get().isLoaded(MOD_ID)) {
            try {
                Class<?> reactantType = Class.forName("it.zerono.mods.extremereactors.api.reactor.ReactantType");
                // Read from a static field, hence the null receiver.
                fuelType = reactantType.getField("Fuel").get(null);
                Class<?> helper = Class.forName(
                        "it.zerono.mods.extremereactors.gamecontent.multiblock.reactor.ReactantHelper");
                Class<?> reactant = Class.forName("it.zerono.mods.extremereactors.api.reactor.Reactant");
                Class<?> mappings = Class.forName("it.zerono.mods.extremereactors.api.reactor.ReactantMappingsRegistry");
                Class<?> reactions = Class.forName("it.zerono.mods.extremereactors.api.reactor.ReactionsRegistry");
                isValidSource = findMethod(helper, "isValidSource", 2, ItemStack.class);
                getFromSolid = findMethod(mappings, "getFromSolid", 1, ItemStack.class);
                getToSolid = findMethod(mappings, "getToSolid", 1, reactant);
                // A null preferred type accepts the first two-argument method with this name.
                getSolidStackFrom = findMethod(mappings, "getSolidStackFrom", 2, null);
                getReaction = findMethod(reactions, "get", 1, reactant);
                getName = findMethod(reactant, "getName", 0, null);
                // getSolidStackFrom and getName may stay null; resolveWaste checks them before
                // use.
                available = fuelType != null && isValidSource != null && getFromSolid != null
                        && getToSolid != null && getReaction != null;
            } catch (ReflectiveOperationException | LinkageError e) {
                Mekmi.LOGGER.warn("Extreme Reactors API was present but could not be linked; compact ER disabled", e);
            }
        }
        AVAILABLE = available;
        // Resolved even when linking failed, because each resolver checks the mod itself and has
        // its own fallback.
        BASIC_MAX_OUTPUT_FE = resolveBasicMaxOutputFe();
        BASIC_ENERGY_GENERATION_EFFICIENCY = resolveBasicEnergyGenerationEfficiency();
        ADJUSTED_POWER_PRODUCTION_MULTIPLIER = resolveAdjustedPowerProductionMultiplier();
        FUEL_TYPE = fuelType;
        IS_VALID_SOURCE = isValidSource;
        GET_FROM_SOLID = getFromSolid;
        GET_TO_SOLID = getToSolid;
        GET_SOLID_STACK_FROM = getSolidStackFrom;
        GET_REACTION = getReaction;
        GET_NAME = getName;
    }

    private ExtremeReactorsIntegration() {}

    public static boolean isAvailable() {
        return AVAILABLE;
    }

    /** Maximum FE/t extraction rate of the Extreme Reactors Basic reactor variant. */
    public static BigInteger maxBasicOutputFe() {
        return BASIC_MAX_OUTPUT_FE;
    }

    /** Extreme Reactors' Basic power-production efficiency. */
    public static double basicEnergyGenerationEfficiency() {
        return BASIC_ENERGY_GENERATION_EFFICIENCY;
    }

    /** Extreme Reactors' adjusted power production multiplier. */
    public static double adjustedPowerProductionMultiplier() {
        return ADJUSTED_POWER_PRODUCTION_MULTIPLIER;
    }

    public static FuelProfile profile(ItemStack input) {
        if (!AVAILABLE || input == null || input.isEmpty()) return NONE;
        try {
            // Called statically with the Fuel reactant type; any non-Boolean result counts as not
            // a fuel.
            Object valid = IS_VALID_SOURCE.invoke(null, FUEL_TYPE, input);
            if (!(valid instanceof Boolean) || !(Boolean) valid) return NONE;

            // Registry lookups may return Optional or a raw value, so both are unwrapped to a
            // value or null.
            Object mapping = optionalValue(GET_FROM_SOLID.invoke(null, input));
            if (mapping == null) return NONE;
            Object reactant = invokeNoArg(mapping, "getProduct");
            Object reaction = optionalValue(GET_REACTION.invoke(null, reactant));
            if (reactant == null || reaction == null) return NONE;

            Object wasteReactant = invokeNoArg(reaction, "getProduct");
            ItemStack waste = resolveWaste(wasteReactant);
            // Without a waste item the profile would be invalid anyway, so it returns NONE at
            // once.
            if (waste.isEmpty()) return NONE;

            // Each getter that is missing, non-numeric, zero or negative takes its fallback, e.g.
            // fission rate 1.0.
            double fissionRate = positiveFinite(number(invokeNoArg(reaction, "getFissionRate")), 1.0);
            Object fuel = invokeNoArg(reactant, "getFuelData");
            double fissionEventsPerFuelUnit = positiveFinite(
                    number(invokeNoArg(fuel, "getFissionEventsPerFuelUnit")), 1.0);
            double fuelUnitsPerFissionEvent = positiveFinite(
                    number(invokeNoArg(fuel, "getFuelUnitsPerFissionEvent")), 1.0);
            double reactionSourceAmount = positiveFinite(number(invokeNoArg(reaction, "getSourceAmount")), 1.0);
            double reactionProductAmount = positiveFinite(number(invokeNoArg(reaction, "getProductAmount")), 1.0);
            // Source 2 and product 1 give 0.5 waste units per fuel unit; both default to 1.0.
            double wasteUnitsPerFuelUnit = reactionProductAmount / reactionSourceAmount;
            double reactivity = positiveFinite(number(invokeNoArg(reaction, "getReactivity")), 1.05);
            // Every field is made positive here, so simulate's own fallbacks only matter for
            // profiles built elsewhere.
            double moderation = positiveFinite(number(invokeNoArg(fuel, "getModerationFactor")), 1.0);
            double absorption = positiveFinite(number(invokeNoArg(fuel, "getAbsorptionCoefficient")), 0.5);
            double hardnessDivisor = positiveFinite(number(invokeNoArg(fuel, "getHardnessDivisor")), 1.0);
            return new FuelProfile(waste.copyWithCount(1), wasteUnitsPerFuelUnit, reactivity, fissionRate,
                    fissionEventsPerFuelUnit, fuelUnitsPerFissionEvent, moderation, absorption, hardnessDivisor);
        } catch (ReflectiveOperationException | RuntimeException e) {
            logFailureOnce(e);
            return NONE;
        }
    }

    /**
     * Tries in order: a stack from the first to-solid mapping, the first item of a mapped tag,
     * then an item named after the reactant with "_ingot" in the mod namespace.
     */
    private static ItemStack resolveWaste(Object reactant) throws ReflectiveOperationException {
        if (reactant == null) return ItemStack.EMPTY;
        Object mappings = optionalValue(GET_TO_SOLID.invoke(null, reactant));
        // Only the first mapping is used.
        if (mappings instanceof List<?> list && !list.isEmpty()) {
            Object mapping = list.getFirst();
            if (GET_SOLID_STACK_FROM != null) {
                Object stack = GET_SOLID_STACK_FROM.invoke(null, mapping, 1);
                if (stack instanceof ItemStack itemStack && !itemStack.isEmpty()) return itemStack;
            }
            Object product = invokeNoArg(mapping, "getProduct");
            // A tag result returns directly, giving EMPTY for an unknown or empty tag, and never
            // reaches the name fallback.
            if (product instanceof TagKey<?> tag) {
                @SuppressWarnings("unchecked")
                TagKey<Item> itemTag = (TagKey<Item>) tag;
                return BuiltInRegistries.ITEM.getTag(itemTag)
                        .flatMap(named -> named.stream().findFirst())
                        .map(holder -> new ItemStack(holder.value()))
                        .orElse(ItemStack.EMPTY);
            }
        }

        // Reached when there is no mapping list, or when the first mapping gives neither a stack
        // nor a tag.
        Object name = GET_NAME == null ? null : GET_NAME.invoke(reactant);
        if (name instanceof String reactantName && !reactantName.isBlank()) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(MOD_ID, reactantName + "_ingot"));
            return item == null ? ItemStack.EMPTY : new ItemStack(item);
        }
        return ItemStack.EMPTY;
    }

    /**
     * Returns the first public method, inherited ones included, in getMethods order whose name and
     * parameter count match and whose last parameter accepts preferredParameter; a null type or no
     * parameters skips that check, and no match gives null.
     */
    private static Method findMethod(Class<?> owner, String name, int parameterCount, Class<?> preferredParameter) {
        for (Method method : owner.getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != parameterCount) continue;
            if (preferredParameter == null || parameterCount == 0
                    || method.getParameterTypes()[parameterCount - 1].isAssignableFrom(preferredParameter)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A null target gives null, so a missing link in a getter chain turns into 0.0 via number and
     * then into the fallback.
     */
    private static Object invokeNoArg(Object target, String methodName) throws ReflectiveOperationException {
        if (target == null) return null;
        // Looked up on the runtime class on every call, so only public no-argument methods are
        // found.
        Method method = target.getClass().getMethod(methodName);
        return method.invoke(target);
    }

    private static Object optionalValue(Object value) {
        return value instanceof Optional<?> optional ? optional.orElse(null) : value;
    }

    private static double number(Object value) {
        // Null and non-numbers become 0.0, which positiveFinite then swaps for its fallback.
        return value instanceof Number number ? number.doubleValue() : 0.0;
    }

    private static int integer(Object value, int fallback) {
        // Non-numbers take the fallback; fractions are truncated toward zero.
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static double positiveFinite(double value, double fallback) {
        return Double.isFinite(value) && value > 0.0 ? value : fallback;
    }

    /**
     * Reads the Basic variant's extraction rate; a missing mod, failure, non-number or value that
     * truncates to zero or less gives 50,000.
     */
    private static BigInteger resolveBasicMaxOutputFe() {
        if (!ModList.get().isLoaded(MOD_ID)) return FALLBACK_BASIC_MAX_OUTPUT_FE;
        try {
            Class<?> variantType = Class.forName(
                    "it.zerono.mods.extremereactors.gamecontent.multiblock.reactor.variant.ReactorVariant");
            Object basicVariant = variantType.getField("Basic").get(null);
            Object maxFe = variantType.getMethod("getMaxEnergyExtractionRate").invoke(basicVariant);
            if (maxFe instanceof Number number && number.longValue() > 0L) {
                return BigInteger.valueOf(number.longValue());
            }
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Mekmi.LOGGER.warn("Extreme Reactors Basic output ceiling could not be resolved; using 50000 FE/t", e);
        }
        return FALLBACK_BASIC_MAX_OUTPUT_FE;
    }

    private static double resolveBasicEnergyGenerationEfficiency() {
        // 0.8 applies when the mod is absent, on any failure, and for a non-positive result.
        if (!ModList.get().isLoaded(MOD_ID)) return 0.8;
        try {
            Class<?> variantType = Class.forName(
                    "it.zerono.mods.extremereactors.gamecontent.multiblock.reactor.variant.ReactorVariant");
            Object basicVariant = variantType.getField("Basic").get(null);
            Object value = variantType.getMethod("getEnergyGenerationEfficiency").invoke(basicVariant);
            return positiveFinite(number(value), 0.8);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Mekmi.LOGGER.warn("Extreme Reactors Basic generation efficiency could not be resolved; using 0.8", e);
            return 0.8;
        }
    }

    private static double resolveAdjustedPowerProductionMultiplier() {
        if (!ModList.get().isLoaded(MOD_ID)) return 1.0;
        try {
            Class<?> reactorType = Class.forName(
                    "it.zerono.mods.extremereactors.gamecontent.multiblock.reactor.MultiblockReactor");
            // Static method, invoked with a null receiver; 1.0 is used if it cannot be read or is
            // not positive.
            Object value = reactorType.getMethod("getAdjustedPowerProductionMultiplier").invoke(null);
            return positiveFinite(number(value), 1.0);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            Mekmi.LOGGER.warn("Extreme Reactors power production multiplier could not be resolved; using 1.0", e);
            return 1.0;
        }
    }

    /**
     * Only the first profile failure is logged; later ones return NONE silently.
     */
    private static void logFailureOnce(Exception e) {
        if (!FAILURE_LOGGED[0]) {
            FAILURE_LOGGED[0] = true;
            Mekmi.LOGGER.warn("Compact Extreme Reactor fuel lookup failed; this fuel will be ignored", e);
        }
    }

    /**
     * Fuel data read by profile; valid() depends only on whether a waste item was found.
     */
    public record FuelProfile(ItemStack waste, double wasteUnitsPerFuelUnit,
                              double reactivity, double fissionRate, double fissionEventsPerFuelUnit,
                              double fuelUnitsPerFissionEvent, double moderationFactor,
                              double absorptionCoefficient, double hardnessDivisor) {
        public boolean valid() {
            return !waste.isEmpty();
        }
    }
}
