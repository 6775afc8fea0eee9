/*
 * Enumerates the supported compression ratios. Each constant stores its value as a long and as an
 * AbsoluteInteger process count that MekCompressionProfile.fromBase scales by. fromValue maps a
 * raw value back to its constant, and suffix gives the text used in registry paths and display
 * names.
 */
package icu.kudikan.mekmi.compression;

import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.Arrays;
import java.util.List;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

public enum MekCompressionRatio {
        X1(1L),
        X2(2L),
        X8(8L),
        X16(16L),
        X32(32L),
        X128(128L),
        X512(512L),
        X2048(2048L),
        X8192(8192L),
        X32768(32768L),
        X131072(131072L),
        X532480(532480L),
        X1064960(1064960L),
        X2129920(2129920L),
        X4259840(4259840L),
        X8519680(8519680L),
        X17039360(17039360L),
        X34078720(34078720L),
        X68157440(68157440L);

        private final long value;
        private final AbsoluteInteger parallelProcesses;

        MekCompressionRatio(long value) {
                this.value = value;
                this.parallelProcesses = ParallelNumbers.valueOf(value);
        }

        public long value() {
                return value;
        }

        /**
         * Returns copy() of the stored count, while parallelProcessesLong returns the raw long
         * directly.
         */
        public AbsoluteInteger parallelProcesses() {
                return parallelProcesses.copy();
        }

        public long parallelProcessesLong() {
                return value;
        }

        /**
         * For example, X2048 gives x2048.
         */
        public String suffix() {
                return "x" + value;
        }

        /**
         * Runs a linear search over the constants. A value that is not listed, such as 4, throws
         * IllegalArgumentException instead of returning null.
         */
        public static MekCompressionRatio fromValue(long value) {
                return Arrays.stream(values())
                                .filter(ratio -> ratio.value == value)
                                .findFirst()
                                .orElseThrow(() -> new IllegalArgumentException(
                                                "Unsupported compression ratio: " + value));
        }

        /**
         * Lists the raw values in declaration order, which ascends from 1 to 68157440.
         * Stream.toList returns an unmodifiable list.
         */
        public static List<Long> valuesList() {
                return Arrays.stream(values())
                                .map(MekCompressionRatio::value)
                                .toList();
        }
}
