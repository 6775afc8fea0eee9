/*
 * Unit tests for FeEuConversion and the MekFeEnergyState buffer, with no world involved. They
 * cover the rounding direction of FE↔EU conversion, refusal of overflowing, negative or zero
 * input, the difference between the max-input limit on receive and the space-only limit on
 * produce, whole-unit EU extraction, exact BigInteger amounts past a long, and restoring more
 * energy than the capacity.
 */
package icu.kudikan.mekmi.integration.energy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigInteger;

import org.junit.jupiter.api.Test;

class MekEnergyRulesTest {
    /**
     * A ratio of 4 FE per EU, shared by the tests below.
     */
    private final FeEuConversion fourFePerEu = new FeEuConversion(4L);

    @Test
    void conversionRoundsAndRefusesBadInput() {
        // 9 FE at 4 FE/EU is 2.25 EU. feToEuCeil rounds it up to 3 and feToEuFloor rounds it down
        // to 2, while 9 EU converts to 36 FE.
        assertEquals(3L, fourFePerEu.feToEuCeil(9L));
        assertEquals(2L, fourFePerEu.feToEuFloor(9L));
        assertEquals(36L, fourFePerEu.euToFe(9L));
        // Long.MAX_VALUE times 4 does not fit in a long. euToFe reports this with an
        // ArithmeticException instead of wrapping around.
        assertThrows(ArithmeticException.class, () -> fourFePerEu.euToFe(Long.MAX_VALUE));
        assertThrows(IllegalArgumentException.class, () -> fourFePerEu.feToEuFloor(-1L));
        assertThrows(IllegalArgumentException.class, () -> new FeEuConversion(0L));
    }

    @Test
    void receiveIsLimitedByMaxInputAndFreeSpaceButProductionOnlyBySpace() {
        // A capacity of 100 with a max input of 40 per call.
        MekFeEnergyState state = new MekFeEnergyState(100L, 40L);
        assertEquals(40L, state.receive(100L, false));
        // The simulated receive reports 40 as well, but stored() is still 40 afterwards, so
        // simulating stores nothing.
        assertEquals(40L, state.receive(100L, true));
        assertEquals(40L, state.stored());
        // produce ignores the max input. Of the 500 offered, only the 60 of free space is taken.
        assertEquals(60L, state.produce(500L, false));
        assertEquals(0L, state.receive(10L, false));
        assertEquals(100L, state.stored());
    }

    @Test
    void euExtractionTakesWholeUnitsOnly() {
        MekFeEnergyState state = new MekFeEnergyState(100L, 100L);
        state.receive(25L, false);
        // 25 FE pays for 6 whole EU at 4 FE each (24 FE). The simulated call leaves all 25 stored
        // and the real one leaves 1 FE.
        assertEquals(6L, state.extractForEu(10L, fourFePerEu, true));
        assertEquals(25L, state.stored());
        assertEquals(6L, state.extractForEu(10L, fourFePerEu, false));
        assertEquals(1L, state.stored());
        // The 1 FE left cannot pay for a single EU, so nothing is taken.
        assertEquals(0L, state.extractForEu(1L, fourFePerEu, false));
        // A compressed unit costs FE per EU times the compression: 2 x 4 FE.
        state.receive(24L, false);
        // After receiving 24 FE the buffer holds 25. At 8 FE per unit that pays for 3 units (24
        // FE), which is under the limit of 5, and leaves 1 FE.
        assertEquals(3L, state.extractCompressedEu(5L, 2L, fourFePerEu, false));
        assertEquals(1L, state.stored());
    }

    @Test
    void capacityAndAmountsBeyondALongStayExact() {
        // huge is 8 × Long.MAX_VALUE. storedBig() keeps it exact, while stored() saturates at
        // Long.MAX_VALUE.
        BigInteger huge = BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.valueOf(8L));
        MekFeEnergyState state = new MekFeEnergyState(huge, huge);
        state.receiveBigInteger(huge, false);
        assertEquals(huge, state.storedBig());
        assertEquals(Long.MAX_VALUE, state.stored());
        // 2 × Long.MAX_VALUE EU at 4 FE/EU costs exactly 8 × Long.MAX_VALUE FE, so the buffer
        // empties to zero.
        assertEquals(BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.TWO),
                state.extractExactEu(BigInteger.valueOf(Long.MAX_VALUE).multiply(BigInteger.TWO), fourFePerEu, false));
        assertEquals(BigInteger.ZERO, state.storedBig());
    }

    @Test
    void restoreAboveCapacityKeepsTheEnergy() {
        MekFeEnergyState state = new MekFeEnergyState(10L, 10L);
        // Restoring 30 into a capacity of 10 raises the reported capacity to 30 instead of
        // clipping the energy. A full buffer then refuses new input, draining it lets 30 out of
        // the 50 asked, and the capacity falls back to 10.
        state.restore(30L, 0L);
        assertEquals(30L, state.capacity());
        assertEquals(0L, state.receive(5L, false));
        assertEquals(30L, state.consume(50L, false));
        assertEquals(10L, state.capacity());
    }
}
