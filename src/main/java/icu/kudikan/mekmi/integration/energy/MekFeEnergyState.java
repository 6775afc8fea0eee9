/*
 * Tracks one block's Forge Energy (FE) buffer as arbitrary-size numbers and gives Mekanism-style
 * handlers insert, produce, consume and EU-extraction operations over it. Energy sits in two
 * pools: stored, which receive, produce and consume work on, and remainder, which only restore and
 * EU extraction set. EU extraction draws from both pools together and then splits what is left
 * back into stored and remainder. Every mutating path calls the change listener after the new
 * values are in place. Alongside stored, the state also keeps lastUsage and lastProduced counters
 * until resetLastUsage clears them. The public long and BigInteger entry points validate their
 * input and then delegate to the BigNumber forms.
 */
package icu.kudikan.mekmi.integration.energy;

import icu.kudikan.parallelapi.ParallelNumbers;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;
import java.util.Objects;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;
import sonar.fluxnetworks.api.energy.BigNumber;

/** Shared exact FE energy accounting for Mekanism strict energy handlers. */
public final class MekFeEnergyState {

    private static final BigInteger ZERO_INTEGER = BigInteger.ZERO;
    /**
     * Capacity as configured; callers see effectiveCapacity instead, which never reports less than
     * stored.
     */
    private BigNumber requestedCapacity;
    private BigNumber maxInput;
    private BigNumber stored = BigNumberValues.zero();
    /**
     * FE above effective capacity that an EU extraction left over; it still counts toward
     * availableNumber.
     */
    private BigNumber remainder = BigNumberValues.zero();
    /**
     * Grows with produced, consumed and EU-extracted FE, so it mixes both directions until
     * resetLastUsage zeroes it.
     */
    private BigNumber lastUsage = BigNumberValues.zero();
    private BigNumber lastProduced = BigNumberValues.zero();
    private long cachedCompression = Long.MIN_VALUE;
    private long cachedForgeEnergyPerEu = Long.MIN_VALUE;
    private BigNumber cachedFePerCompressedEu;
    /**
     * Single-entry cache for requestedFe, keyed by unit count and FE per unit; Long.MIN_VALUE
     * marks it empty.
     */
    private long cachedRequestedEu = Long.MIN_VALUE;
    private BigNumber cachedRequestedFePerUnit;
    private BigNumber cachedRequestedFe;
    private final Runnable changeListener;

    public MekFeEnergyState(final long capacity, final long maxInput) {
        this(capacity, maxInput, () -> {});
    }

    /**
     * The long and BigInteger constructors turn negative or null values into zero instead of
     * throwing, unlike the BigNumber constructor, which rejects them.
     */
    public MekFeEnergyState(final long capacity, final long maxInput, final Runnable changeListener) {
        this(BigNumberValues.of(nonNegative(capacity)), BigNumberValues.of(nonNegative(maxInput)), changeListener);
    }

    public MekFeEnergyState(final BigInteger capacity, final BigInteger maxInput) {
        this(capacity, maxInput, () -> {});
    }

    public MekFeEnergyState(final BigInteger capacity, final BigInteger maxInput, final Runnable changeListener) {
        this(BigNumberValues.of(nonNegative(capacity)), BigNumberValues.of(nonNegative(maxInput)), changeListener);
    }

    public MekFeEnergyState(final BigNumber capacity, final BigNumber maxInput) {
        this(capacity, maxInput, () -> {});
    }

    public MekFeEnergyState(final BigNumber capacity, final BigNumber maxInput, final Runnable changeListener) {
        this.requestedCapacity = requireNonNegative(capacity, "Energy capacity");
        this.maxInput = requireNonNegative(maxInput, "Energy input limit");
        this.changeListener = Objects.requireNonNull(changeListener, "changeListener");
    }

    /**
     * The Number getters return copies from deepCopy or a freshly computed value, so callers
     * cannot change internal state through them; the long and BigInteger forms pass through the
     * BigNumberValues converters.
     */
    public BigNumber capacityNumber() { return effectiveCapacity(); }

    public long capacity() { return BigNumberValues.toLongSaturated(effectiveCapacity()); }

    public BigInteger capacityBig() { return BigNumberValues.toBigIntegerSaturated(effectiveCapacity()); }

    public BigNumber maxInputNumber() { return maxInput.deepCopy(); }

    public long maxInput() { return BigNumberValues.toLongSaturated(maxInput); }

    public BigInteger maxInputBig() { return BigNumberValues.toBigIntegerSaturated(maxInput); }

    public BigNumber storedNumber() { return stored.deepCopy(); }

    public long stored() { return BigNumberValues.toLongSaturated(stored); }

    public BigInteger storedBig() { return BigNumberValues.toBigIntegerSaturated(stored); }

    public BigNumber remainderNumber() { return remainder.deepCopy(); }

    public long remainder() { return BigNumberValues.toLongSaturated(remainder); }

    public BigInteger remainderBig() { return BigNumberValues.toBigIntegerSaturated(remainder); }

    public BigNumber lastUsageNumber() { return lastUsage.deepCopy(); }

    public long lastUsage() { return BigNumberValues.toLongSaturated(lastUsage); }

    public BigInteger lastUsageBig() { return BigNumberValues.toBigIntegerSaturated(lastUsage); }

    public BigNumber lastProducedNumber() { return lastProduced.deepCopy(); }

    public BigInteger lastProducedBig() { return BigNumberValues.toBigIntegerSaturated(lastProduced); }

    public BigNumber availableNumber() { return BigNumberValues.add(stored, remainder); }

    public BigInteger availableBig() { return BigNumberValues.toBigIntegerSaturated(availableNumber()); }

    public void resetLastUsage() {
        // The listener fires only if a counter was nonzero, so repeated resets of an idle state
        // cause no notification.
        boolean displayStateChanged = lastUsage.signum() != 0 || lastProduced.signum() != 0;
        lastUsage = BigNumberValues.zero();
        lastProduced = BigNumberValues.zero();
        if (displayStateChanged) changed();
    }

    public void setCapacity(final long capacity, final long maxInput) {
        setCapacity(BigNumberValues.of(nonNegative(capacity)), BigNumberValues.of(nonNegative(maxInput)));
    }

    public void setCapacity(final BigInteger capacity, final BigInteger maxInput) {
        setCapacity(BigNumberValues.of(nonNegative(capacity)), BigNumberValues.of(nonNegative(maxInput)));
    }

    public void setCapacity(final BigNumber capacity, final BigNumber maxInput) {
        BigNumber nextCapacity = requireNonNegative(capacity, "Energy capacity");
        BigNumber nextMaxInput = requireNonNegative(maxInput, "Energy input limit");
        // Compares by value, so setting the same limits again does not notify the listener.
        boolean stateChanged = requestedCapacity.compareTo(nextCapacity) != 0 || this.maxInput.compareTo(nextMaxInput) != 0;
        this.requestedCapacity = nextCapacity;
        this.maxInput = nextMaxInput;
        if (stateChanged) changed();
    }

    public long receive(final long amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toLongSaturated(receiveEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigInteger receiveBigInteger(final BigInteger amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toBigIntegerSaturated(receiveEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigNumber receiveEnergy(final BigNumber amount, final boolean simulate) {
        BigNumber offered = requireNonNegative(amount, "FE amount");
        // Worked case: capacity 1000, stored 900, maxInput 50, offer 200 accepts min(200, min(50,
        // 100)) = 50.
        BigNumber available = BigNumberValues.subtractFloor(effectiveCapacity(), stored);
        BigNumber accepted = BigNumberValues.min(offered, BigNumberValues.min(maxInput, available));
        // Simulated or zero-sized offers return the figure without touching stored or firing the
        // listener.
        if (!simulate && accepted.signum() > 0) {
            stored.add(accepted);
            changed();
        }
        return accepted;
    }

    public long produce(final long amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toLongSaturated(produceEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigInteger produceBigInteger(final BigInteger amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toBigIntegerSaturated(produceEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigNumber produceEnergy(final BigNumber amount, final boolean simulate) {
        BigNumber produced = requireNonNegative(amount, "FE amount");
        // Unlike receiveEnergy, production ignores maxInput and is bounded only by free capacity;
        // it also feeds both lastUsage and lastProduced.
        BigNumber accepted = BigNumberValues.min(produced, BigNumberValues.subtractFloor(effectiveCapacity(), stored));
        if (!simulate && accepted.signum() > 0) {
            stored.add(accepted);
            lastUsage.add(accepted);
            lastProduced.add(accepted);
            changed();
        }
        return accepted;
    }

    public long consume(final long amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toLongSaturated(consumeEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigInteger consumeBigInteger(final BigInteger amount, final boolean simulate) {
        validateNonNegative(amount, "FE amount");
        return BigNumberValues.toBigIntegerSaturated(consumeEnergy(BigNumberValues.of(amount), simulate));
    }

    public BigNumber consumeEnergy(final BigNumber amount, final boolean simulate) {
        BigNumber requested = requireNonNegative(amount, "FE amount");
        // Draws only from stored, never from remainder, so it can return less than
        // availableNumber.
        BigNumber consumed = BigNumberValues.min(requested, stored);
        if (!simulate && consumed.signum() > 0) {
            stored.subtract(consumed);
            lastUsage.add(consumed);
            changed();
        }
        return consumed;
    }
    public long extractForEu(final long requestedEu, final FeEuConversion conversion, final boolean simulate) {
        if (requestedEu < 0L) throw new IllegalArgumentException("EU amount cannot be negative");
        return extractWholeEuUnits(requestedEu, BigNumberValues.of(conversion.forgeEnergyPerEu()), simulate);
    }

    public BigInteger extractExactEu(final BigInteger requestedEu, final FeEuConversion conversion, final boolean simulate) {
        if (requestedEu == null || requestedEu.signum() < 0) throw new IllegalArgumentException("EU amount cannot be negative");
        // A zero request returns at once, before conversion is read.
        if (requestedEu.signum() == 0) return ZERO_INTEGER;

        BigNumber fePerUnit = BigNumberValues.of(conversion.forgeEnergyPerEu());
        BigNumber requestedFe = BigNumberValues.multiply(BigNumberValues.of(requestedEu), fePerUnit);
        BigNumber available = availableNumber();
        BigInteger extractedUnits;
        BigNumber usedFe;
        // Sufficient energy grants the full request; otherwise it rounds down to whole EU: with 4
        // FE/EU and 10 FE available, 2 EU are extracted for 8 FE.
        if (available.compareTo(requestedFe) >= 0) {
            extractedUnits = requestedEu;
            usedFe = requestedFe;
        } else {
            BigNumber availableUnits = BigNumberValues.divideFloor(available, conversion.forgeEnergyPerEu());
            // Uses the exact BigInteger if exactBigInteger yields one, otherwise falls back to
            // toBigIntegerSaturated.
            extractedUnits = BigNumberValues.exactBigInteger(availableUnits).orElseGet(() -> BigNumberValues.toBigIntegerSaturated(availableUnits));
            if (extractedUnits.signum() <= 0) return ZERO_INTEGER;
            // Keeps the result within the request whatever the division produced.
            if (extractedUnits.compareTo(requestedEu) > 0) extractedUnits = requestedEu;
            usedFe = BigNumberValues.multiply(BigNumberValues.of(extractedUnits), fePerUnit);
        }

        if (!simulate) {
            BigNumber remaining = available.deepCopy();
            remaining.subtract(usedFe);
            // Energy left over is split again: the part up to effective capacity goes to stored
            // and any excess becomes the new remainder.
            this.stored = BigNumberValues.min(remaining, effectiveCapacity());
            this.remainder = BigNumberValues.subtractFloor(remaining, stored);
            lastUsage.add(usedFe);
            changed();
        }
        return extractedUnits;
    }

    public long extractCompressedEu(
        final long requestedEu,
        final long compression,
        final FeEuConversion conversion,
        final boolean simulate
    ) {
        return extractCompressedEu(requestedEu, ParallelNumbers.valueOf(compression), conversion, simulate);
    }

    public long extractCompressedEu(
        final long requestedEu,
        final AbsoluteInteger compression,
        final FeEuConversion conversion,
        final boolean simulate
    ) {
        // Rejects a negative request and a null or zero compression before anything else.
        if (requestedEu < 0L || compression == null || compression.isZero()) {
            throw new IllegalArgumentException("Requested EU and compression must be positive");
        }
        if (requestedEu == 0L) return 0L;
        // One compressed unit costs forgeEnergyPerEu times compression FE, for example 4 FE/EU at
        // compression 8 gives 32 FE per unit.
        BigNumber fePerUnit = BigNumberValues.multiply(
            BigNumberValues.of(conversion.forgeEnergyPerEu()),
            BigNumberValues.of(compression)
        );
        return extractWholeEuUnits(requestedEu, fePerUnit, simulate);
    }

    /**
     * Shared by extractForEu and extractCompressedEu. Worked case: available 100 FE, 4 FE per
     * unit, request 30 needs 120 FE, so maxWholeUnits finds 25 units costing 100 FE and both pools
     * end at zero.
     */
    private long extractWholeEuUnits(final long requestedEu, final BigNumber fePerUnit, final boolean simulate) {
        if (requestedEu == 0L) return 0L;
        BigNumber available = availableNumber();
        BigNumber requestedFe = requestedFe(requestedEu, fePerUnit);
        long extractedUnits;
        BigNumber usedFe;
        if (available.compareTo(requestedFe) >= 0) {
            extractedUnits = requestedEu;
            usedFe = requestedFe;
        } else {
            extractedUnits = maxWholeUnits(available, fePerUnit, requestedEu);
            if (extractedUnits == 0L) return 0L;
            usedFe = BigNumberValues.multiplySmall(fePerUnit, extractedUnits);
        }

        // Simulation returns the same unit count a real call would, but leaves both pools and the
        // listener untouched.
        if (simulate) return extractedUnits;

        BigNumber remaining = available.deepCopy();
        remaining.subtract(usedFe);
        this.stored = BigNumberValues.min(remaining, effectiveCapacity());
        this.remainder = BigNumberValues.subtractFloor(remaining, stored);
        lastUsage.add(usedFe);
        changed();
        return extractedUnits;
    }

    /**
     * Binary search for the largest n in [0, upperBound] with unit * n <= available, avoiding a
     * division of big numbers.
     */
    private static long maxWholeUnits(final BigNumber available, final BigNumber unit, final long upperBound) {
        if (available == null || unit == null || available.signum() <= 0 || unit.signum() <= 0 || upperBound <= 0L) {
            return 0L;
        }
        long low = 0L;
        long high = upperBound;
        while (low < high) {
            long span = high - low;
            // Rounds the midpoint up so that low = middle always makes progress, and adds half the
            // span to low rather than averaging, so low + high cannot overflow. Trace with
            // available 10, unit 4, bound 5: middle 3 gives 12, so high becomes 2; middle 1 gives
            // 4, so low becomes 1; middle 2 gives 8, so low becomes 2 and the result is 2.
            long middle = low + (span >>> 1) + (span & 1L);
            BigNumber candidate = BigNumberValues.multiplySmall(unit, middle);
            if (candidate.compareTo(available) <= 0) {
                low = middle;
            } else {
                high = middle - 1L;
            }
        }
        return low;
    }

    private BigNumber requestedFe(final long units, final BigNumber fePerUnit) {
        // A single unit skips the cache and just copies the per-unit cost.
        if (units == 1L) {
            return fePerUnit.deepCopy();
        }
        if (cachedRequestedFe == null
            || cachedRequestedEu != units
            || cachedRequestedFePerUnit == null
            || cachedRequestedFePerUnit.compareTo(fePerUnit) != 0) {
            cachedRequestedEu = units;
            cachedRequestedFePerUnit = fePerUnit.deepCopy();
            cachedRequestedFe = BigNumberValues.multiplySmall(fePerUnit, units);
        }
        // Returns a copy because callers may mutate the result and would otherwise corrupt the
        // cached value.
        return cachedRequestedFe.deepCopy();
    }

    private BigNumber fePerCompressedEu(final long compression, final long forgeEnergyPerEu) {
        if (cachedFePerCompressedEu == null
            || cachedCompression != compression
            || cachedForgeEnergyPerEu != forgeEnergyPerEu) {
            cachedCompression = compression;
            cachedForgeEnergyPerEu = forgeEnergyPerEu;
            cachedFePerCompressedEu = BigNumberValues.multiplySmall(BigNumberValues.of(forgeEnergyPerEu), compression);
        }
        return cachedFePerCompressedEu.deepCopy();
    }

    public void restore(final long stored, final long remainder) {
        restore(BigNumberValues.of(nonNegative(stored)), BigNumberValues.of(nonNegative(remainder)));
    }

    public void restore(final BigInteger stored, final BigInteger remainder) {
        restore(BigNumberValues.of(nonNegative(stored)), BigNumberValues.of(nonNegative(remainder)));
    }

    /**
     * Replaces both pools without checking them against capacity; a stored value above the
     * configured capacity raises effectiveCapacity to match.
     */
    public void restore(final BigNumber stored, final BigNumber remainder) {
        BigNumber nextStored = requireNonNegative(stored, "Stored FE");
        BigNumber nextRemainder = requireNonNegative(remainder, "FE remainder");
        this.stored = nextStored;
        this.remainder = nextRemainder;
        // Unlike the other setters, always notifies, even when the values are unchanged.
        changed();
    }

    /**
     * Reports capacity as at least stored, so free space (capacity minus stored) is not negative
     * when stored exceeds the configured capacity.
     */
    private BigNumber effectiveCapacity() { return BigNumberValues.max(requestedCapacity, stored); }

    private void changed() { changeListener.run(); }

    private static long nonNegative(final long value) { return Math.max(0L, value); }

    private static BigInteger nonNegative(final BigInteger value) {
        return value != null && value.signum() >= 0 ? value : ZERO_INTEGER;
    }

    private static BigNumber requireNonNegative(final BigNumber value, final String name) {
        if (value == null || value.signum() < 0) throw new IllegalArgumentException(name + " cannot be negative");
        // Keeps a private copy so the caller's object cannot alter this state later.
        return value.deepCopy();
    }

    private static void validateNonNegative(final long value, final String name) {
        if (value < 0L) throw new IllegalArgumentException(name + " cannot be negative");
    }

    private static void validateNonNegative(final BigInteger value, final String name) {
        if (value == null || value.signum() < 0) throw new IllegalArgumentException(name + " cannot be negative");
    }
}
