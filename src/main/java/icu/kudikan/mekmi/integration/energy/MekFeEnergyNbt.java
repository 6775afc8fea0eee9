/*
 * Saves and loads a state's stored amount and remainder under keys the caller chooses, in three
 * parallel forms: plain longs, BigNumber compounds under key plus "BigNumber", and decimal strings
 * under key plus "Big". Write emits every form, dropping a string when no exact BigInteger exists.
 * Read restores from the first complete pair that parses.
 */
package icu.kudikan.mekmi.integration.energy;

import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

import sonar.fluxnetworks.api.energy.BigNumber;

public final class MekFeEnergyNbt {
    private MekFeEnergyNbt() {
    }

    public static void write(CompoundTag tag, String storedKey, String remainderKey, MekFeEnergyState state) {
        tag.putLong(storedKey, state.stored());
        tag.putLong(remainderKey, state.remainder());
        tag.put(storedKey + "BigNumber", state.storedNumber().toNBT());
        tag.put(remainderKey + "BigNumber", state.remainderNumber().toNBT());
        // Removing the key when there is no exact value stops a string from an earlier save being
        // restored later if the BigNumber compounds fail to parse.
        BigNumberValues.exactBigInteger(state.storedNumber()).ifPresentOrElse(
            value -> tag.putString(storedKey + "Big", value.toString()),
            () -> tag.remove(storedKey + "Big")
        );
        BigNumberValues.exactBigInteger(state.remainderNumber()).ifPresentOrElse(
            value -> tag.putString(remainderKey + "Big", value.toString()),
            () -> tag.remove(remainderKey + "Big")
        );
    }

    // Tries BigNumber compounds first, then BigInteger strings, then plain longs.
    public static void read(CompoundTag tag, String storedKey, String remainderKey, MekFeEnergyState state) {
        String storedNumberKey = storedKey + "BigNumber";
        String remainderNumberKey = remainderKey + "BigNumber";
        // Both keys must be compounds, so stored and remainder always come from the same encoding.
        if (tag.contains(storedNumberKey, Tag.TAG_COMPOUND) && tag.contains(remainderNumberKey, Tag.TAG_COMPOUND)) {
            try {
                BigNumber stored = BigNumber.fromNBT(tag.getCompound(storedNumberKey));
                BigNumber remainder = BigNumber.fromNBT(tag.getCompound(remainderNumberKey));
                state.restore(stored, remainder);
                return;
            } catch (RuntimeException ignored) {
            }
        }

        String storedBigKey = storedKey + "Big";
        String remainderBigKey = remainderKey + "Big";
        if (tag.contains(storedBigKey) && tag.contains(remainderBigKey)) {
            try {
                // A malformed string makes the BigInteger constructor throw NumberFormatException,
                // which the catch below turns into a fall-through to the long keys.
                state.restore(new BigInteger(tag.getString(storedBigKey)), new BigInteger(tag.getString(remainderBigKey)));
                return;
            } catch (RuntimeException ignored) {
            }
        }

        // CompoundTag.getLong returns 0 for a missing key, so a tag with none of these keys
        // restores zero stored and zero remainder.
        long stored = tag.getLong(storedKey);
        long remainder = tag.getLong(remainderKey);
        // If either long is negative, the state is left unchanged.
        if (stored >= 0L && remainder >= 0L) {
            state.restore(stored, remainder);
        }
    }
}
