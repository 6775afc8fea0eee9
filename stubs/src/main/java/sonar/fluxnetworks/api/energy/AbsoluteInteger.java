// Stand-in for Flux Networks (sonar.fluxnetworks.api.energy.AbsoluteInteger): only what mekmi calls; written from mekmi's callers.
package sonar.fluxnetworks.api.energy;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;

/** An exact, never negative, mutable integer of any size. Subtracting past zero stops at zero. */
public final class AbsoluteInteger implements Comparable<AbsoluteInteger> {
    private BigInteger value;

    public AbsoluteInteger(BigInteger value) {
        this.value = value.signum() < 0 ? BigInteger.ZERO : value;
    }

    public BigInteger value() {
        return value;
    }

    public void add(AbsoluteInteger other) {
        value = value.add(other.value);
    }

    public void subtract(AbsoluteInteger other) {
        value = value.subtract(other.value).max(BigInteger.ZERO);
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public AbsoluteInteger copy() {
        return new AbsoluteInteger(value);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.putString("value", value.toString());
        return tag;
    }

    public static AbsoluteInteger fromTag(CompoundTag tag) {
        String text = tag.getString("value");
        return new AbsoluteInteger(text.isEmpty() ? BigInteger.ZERO : new BigInteger(text));
    }

    public long toLongSaturated() {
        return value.bitLength() < 64 ? value.longValue() : Long.MAX_VALUE;
    }

    @Override
    public int compareTo(AbsoluteInteger other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AbsoluteInteger absolute && value.equals(absolute.value);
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
