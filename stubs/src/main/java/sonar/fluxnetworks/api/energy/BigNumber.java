// Stand-in for Flux Networks (sonar.fluxnetworks.api.energy.BigNumber): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.energy;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

/** An exact, mutable energy amount of any size. */
public final class BigNumber implements Comparable<BigNumber> {
    private BigInteger value;

    public BigNumber(long value) {
        this.value = BigInteger.valueOf(value);
    }

    public BigNumber(String value) {
        this.value = new BigInteger(value.trim());
    }

    public BigNumber(BigInteger value) {
        this.value = value;
    }

    public BigInteger value() {
        return value;
    }

    public void add(BigNumber other) {
        value = value.add(other.value);
    }

    public void addEnergy(BigNumber other) {
        add(other);
    }

    public void subtract(BigNumber other) {
        value = value.subtract(other.value);
    }

    /** The part of this amount that the other one can cover: the smaller of the two. */
    public BigNumber quote(BigNumber limit) {
        return new BigNumber(value.min(limit.value));
    }

    public int signum() {
        return value.signum();
    }

    public boolean isEmpty() {
        return value.signum() <= 0;
    }

    public long getEnergyStoredLong() {
        if (value.signum() <= 0) {
            return 0L;
        }
        return value.bitLength() < 64 ? value.longValue() : Long.MAX_VALUE;
    }

    public BigNumber deepCopy() {
        return new BigNumber(value);
    }

    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.putString("value", value.toString());
        return tag;
    }

    public static BigNumber fromNBT(CompoundTag tag) {
        String text = tag.getString("value");
        return new BigNumber(text.isEmpty() ? BigInteger.ZERO : new BigInteger(text));
    }

    public String toCalculationString() {
        return value.toString();
    }

    public String toDisplayString() {
        return String.format("%,d", value);
    }

    @Override
    public int compareTo(BigNumber other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BigNumber number && value.equals(number.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
