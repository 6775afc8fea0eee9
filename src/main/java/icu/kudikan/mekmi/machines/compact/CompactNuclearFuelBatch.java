/*
 * Works out how many nuclear fuel rods a compact reactor can finish in one batch and how much EU
 * that yields. A rod takes regularOperations operations at euPerOperation EU each; the first rod
 * may already be partly used and needs only firstRodOperations. The rod count is the smallest of
 * the rods available, the free output rod room, the rods needed to cover eligibleEu (rounded up)
 * and the rods whose energy fits in euThatFits (rounded down). The long and BigInteger variants
 * share this logic and return a shared empty result for invalid or zero-rod cases.
 */
package icu.kudikan.mekmi.machines.compact;

import java.math.BigInteger;

public final class CompactNuclearFuelBatch {
    private static final BigInteger LONG_MAX = BigInteger.valueOf(Long.MAX_VALUE);

    private CompactNuclearFuelBatch() {
    }

    /**
     * Result of plan: completed rod count as a long, with the EU those rods produce.
     */
    public record Result(long completedRods, BigInteger generatedEu) {
        private static final Result EMPTY = new Result(0L, BigInteger.ZERO);
    }

    /**
     * Result of planExact: completed rod count and EU, both unbounded.
     */
    public record ExactResult(BigInteger completedRods, BigInteger generatedEu) {
        private static final ExactResult EMPTY = new ExactResult(BigInteger.ZERO, BigInteger.ZERO);
    }

    public static Result plan(BigInteger eligibleEu, BigInteger euThatFits, long rodElements,
                              int firstRodOperations, int regularOperations, long euPerOperation,
                              long freeOutputRodCapacity) {
        if (eligibleEu == null || eligibleEu.signum() <= 0 || euThatFits == null || euThatFits.signum() <= 0
                || rodElements <= 0L || regularOperations <= 0 || euPerOperation <= 0L) {
            return Result.EMPTY;
        }
        // A non-positive or too-large first-rod count is treated as a fresh rod; energyFor repeats
        // this clamp, so passing the raw value later stays consistent.
        long firstRodOperationsLeft = firstRodOperations <= 0 || firstRodOperations > regularOperations
                ? regularOperations : firstRodOperations;
        BigInteger euPerOperationBig = BigInteger.valueOf(euPerOperation);
        BigInteger firstRodEu = BigInteger.valueOf(firstRodOperationsLeft).multiply(euPerOperationBig);
        BigInteger regularRodEu = BigInteger.valueOf(regularOperations).multiply(euPerOperationBig);
        // Worked example: first 30 ops, regular 100, 10 EU/op gives 300 and 1000 EU per rod;
        // eligible 2500 needs ceil(2200/1000)+1 = 4 rods.
        long rodsNeededForEligibleEu = rodsToReach(eligibleEu, firstRodEu, regularRodEu);
        // With 2500 EU of room, floor(2200/1000)+1 = 3 rods fit; with 10 rods and 5 output slots
        // the result is 3 rods producing (30+2×100)×10 = 2300 EU.
        long rodsFittingInOutput = rodsThatFit(euThatFits, firstRodEu, regularRodEu);
        // A negative free capacity is clamped to zero, which then yields EMPTY.
        long completedRods = Math.min(rodElements, Math.max(0L, freeOutputRodCapacity));
        completedRods = Math.min(completedRods, rodsNeededForEligibleEu);
        completedRods = Math.min(completedRods, rodsFittingInOutput);
        if (completedRods <= 0L) {
            return Result.EMPTY;
        }
        return new Result(completedRods, energyFor(completedRods, firstRodOperations, regularOperations, euPerOperation));
    }

    public static ExactResult planExact(BigInteger eligibleEu, BigInteger euThatFits, BigInteger rodElements,
                                        int firstRodOperations, int regularOperations, long euPerOperation,
                                        BigInteger freeOutputRodCapacity) {
        if (eligibleEu == null || eligibleEu.signum() <= 0 || euThatFits == null || euThatFits.signum() <= 0
                || rodElements == null || rodElements.signum() <= 0 || regularOperations <= 0
                || euPerOperation <= 0L || (freeOutputRodCapacity != null && freeOutputRodCapacity.signum() <= 0)) {
            return ExactResult.EMPTY;
        }
        int firstRodOperationsLeft = firstRodOperations <= 0 || firstRodOperations > regularOperations
                ? regularOperations : firstRodOperations;
        BigInteger euPerOperationBig = BigInteger.valueOf(euPerOperation);
        BigInteger firstRodEu = BigInteger.valueOf(firstRodOperationsLeft).multiply(euPerOperationBig);
        BigInteger regularRodEu = BigInteger.valueOf(regularOperations).multiply(euPerOperationBig);
        BigInteger rodsNeededForEligibleEu = rodsToReachExact(eligibleEu, firstRodEu, regularRodEu);
        BigInteger rodsFittingInOutput = rodsThatFitExact(euThatFits, firstRodEu, regularRodEu);
        // A null free capacity means the output imposes no rod limit; a non-positive one was
        // already rejected above.
        BigInteger completedRods = rodElements.min(freeOutputRodCapacity == null ? rodElements : freeOutputRodCapacity);
        completedRods = completedRods.min(rodsNeededForEligibleEu);
        completedRods = completedRods.min(rodsFittingInOutput);
        if (completedRods.signum() <= 0) {
            return ExactResult.EMPTY;
        }
        return new ExactResult(completedRods, energyFor(completedRods, firstRodOperations, regularOperations, euPerOperation));
    }

    public static BigInteger energyFor(long rodElements, int firstRodOperations, int regularOperations,
                                       long euPerOperation) {
        if (rodElements <= 0L || regularOperations <= 0 || euPerOperation <= 0L) {
            return BigInteger.ZERO;
        }
        long firstRodOperationsLeft = firstRodOperations <= 0 || firstRodOperations > regularOperations
                ? regularOperations : firstRodOperations;
        BigInteger operations = BigInteger.valueOf(firstRodOperationsLeft)
                .add(BigInteger.valueOf(rodElements - 1L).multiply(BigInteger.valueOf(regularOperations)));
        return operations.multiply(BigInteger.valueOf(euPerOperation));
    }

    public static BigInteger energyFor(BigInteger rodElements, int firstRodOperations, int regularOperations,
                                       long euPerOperation) {
        if (rodElements == null || rodElements.signum() <= 0 || regularOperations <= 0 || euPerOperation <= 0L) {
            return BigInteger.ZERO;
        }
        int firstRodOperationsLeft = firstRodOperations <= 0 || firstRodOperations > regularOperations
                ? regularOperations : firstRodOperations;
        BigInteger operations = BigInteger.valueOf(firstRodOperationsLeft)
                .add(rodElements.subtract(BigInteger.ONE).multiply(BigInteger.valueOf(regularOperations)));
        return operations.multiply(BigInteger.valueOf(euPerOperation));
    }

    private static long rodsToReach(BigInteger target, BigInteger firstRodEu, BigInteger regularRodEu) {
        // A target no larger than the first rod's energy still needs one rod.
        if (target.compareTo(firstRodEu) <= 0) {
            return 1L;
        }
        return saturatedLong(ceilDivide(target.subtract(firstRodEu), regularRodEu).add(BigInteger.ONE));
    }

    private static long rodsThatFit(BigInteger capacity, BigInteger firstRodEu, BigInteger regularRodEu) {
        // If even the partly used first rod does not fit, no rod can complete.
        if (capacity.compareTo(firstRodEu) < 0) {
            return 0L;
        }
        return saturatedLong(capacity.subtract(firstRodEu).divide(regularRodEu).add(BigInteger.ONE));
    }

    private static BigInteger rodsToReachExact(BigInteger target, BigInteger firstRodEu, BigInteger regularRodEu) {
        if (target.compareTo(firstRodEu) <= 0) {
            return BigInteger.ONE;
        }
        return ceilDivide(target.subtract(firstRodEu), regularRodEu).add(BigInteger.ONE);
    }

    private static BigInteger rodsThatFitExact(BigInteger capacity, BigInteger firstRodEu, BigInteger regularRodEu) {
        if (capacity.compareTo(firstRodEu) < 0) {
            return BigInteger.ZERO;
        }
        return capacity.subtract(firstRodEu).divide(regularRodEu).add(BigInteger.ONE);
    }

    private static BigInteger ceilDivide(BigInteger dividend, BigInteger divisor) {
        BigInteger[] division = dividend.divideAndRemainder(divisor);
        // Rounds up: 2200/1000 gives quotient 2 with remainder 200, so 3. The divisor is positive
        // because both operation count and EU per operation passed the validity checks.
        return division[1].signum() == 0 ? division[0] : division[0].add(BigInteger.ONE);
    }

    private static long saturatedLong(BigInteger value) {
        // Caps at Long.MAX_VALUE so huge rod counts still compare correctly in the min() chain
        // instead of wrapping.
        return value.compareTo(LONG_MAX) > 0 ? Long.MAX_VALUE : value.longValue();
    }
}
