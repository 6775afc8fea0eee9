// Stand-in for Parallel API (icu.kudikan.parallelapi.energy.BigIntegerEnergyStorage): only what mekmi calls; written from mekmi's callers.
package icu.kudikan.parallelapi.energy;

import java.math.BigInteger;

/** BigInteger energy storage; mekmi implements it only through java.lang.reflect.Proxy. */
public interface BigIntegerEnergyStorage {
    BigInteger receiveEnergyBI(BigInteger maxReceive, boolean simulate);

    BigInteger extractEnergyBI(BigInteger maxExtract, boolean simulate);

    boolean canReceive();
}
