/*
 * Syncs a compact machine's FE energy figures to the client as decimal strings, so values beyond
 * the long range survive the trip. extractData turns the machine's stored, capacity and last-usage
 * BigNumbers into text. The codec sends the three strings, each capped at 4096 characters. On the
 * client, the Data accessors parse them back as BigNumber, saturated BigInteger or saturated long.
 * Parsing never throws: missing, blank or malformed text reads as zero.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.parallelapi.energy.BigNumberValues;

import java.math.BigInteger;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

import sonar.fluxnetworks.api.energy.BigNumber;

public final class CompactEnergyGui implements GuiComponentServer<Unit, CompactEnergyGui.Data> {
    public record Data(String storedValue, String capacityValue, String lastUsageValue) {
        /**
         * Convenience path for plain long sources; negatives are clamped to zero, so (-5, 100, 7)
         * becomes "0", "100", "7".
         */
        public Data(long stored, long capacity, long lastUsage) {
            this(Long.toString(Math.max(0L, stored)), Long.toString(Math.max(0L, capacity)), Long.toString(Math.max(0L, lastUsage)));
        }

        public BigNumber storedNumber() {
            return parseNumber(storedValue);
        }

        public BigNumber capacityNumber() {
            return parseNumber(capacityValue);
        }

        public BigNumber lastUsageNumber() {
            return parseNumber(lastUsageValue);
        }

        public BigInteger storedBig() {
            return BigNumberValues.toBigIntegerSaturated(storedNumber());
        }

        public BigInteger capacityBig() {
            return BigNumberValues.toBigIntegerSaturated(capacityNumber());
        }

        public BigInteger lastUsageBig() {
            return BigNumberValues.toBigIntegerSaturated(lastUsageNumber());
        }

        /**
         * Long views, clamped by BigNumberValues when the number does not fit in a long.
         */
        public long stored() {
            return BigNumberValues.toLongSaturated(storedNumber());
        }

        public long capacity() {
            return BigNumberValues.toLongSaturated(capacityNumber());
        }

        public long lastUsage() {
            return BigNumberValues.toLongSaturated(lastUsageNumber());
        }

        /**
         * Null or blank text becomes "0" before parsing. Any RuntimeException from the BigNumber
         * constructor falls back to zero, so a bad string from the wire yields 0 rather than an
         * error.
         */
        private static BigNumber parseNumber(String value) {
            try {
                return new BigNumber(value == null || value.isBlank() ? "0" : value);
            } catch (RuntimeException ignored) {
                return BigNumberValues.zero();
            }
        }
    }

    public static final Type<Unit, Data> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_energy"), StreamCodec.unit(Unit.INSTANCE),
        new StreamCodec<RegistryFriendlyByteBuf, Data>() {
            @Override
            public Data decode(RegistryFriendlyByteBuf buffer) {
                // MAX_NUMBER_STRING_LENGTH is declared further down, but it is a compile-time
                // constant, so using it here is legal and it already holds 4096.
                return new Data(buffer.readUtf(MAX_NUMBER_STRING_LENGTH), buffer.readUtf(MAX_NUMBER_STRING_LENGTH), buffer.readUtf(MAX_NUMBER_STRING_LENGTH));
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Data value) {
                buffer.writeUtf(value.storedValue(), MAX_NUMBER_STRING_LENGTH);
                buffer.writeUtf(value.capacityValue(), MAX_NUMBER_STRING_LENGTH);
                buffer.writeUtf(value.lastUsageValue(), MAX_NUMBER_STRING_LENGTH);
            }
        });

    private static final int MAX_NUMBER_STRING_LENGTH = 4096;

    private final CompactFluidMachine machine;

    public CompactEnergyGui(CompactFluidMachine machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        return new Data(numberText(machine.feEnergyState().storedNumber()), numberText(machine.feEnergyState().capacityNumber()),
            numberText(machine.feEnergyState().lastUsageNumber()));
    }

    private static String numberText(BigNumber value) {
        // A null number from the energy state is sent as "0"; otherwise its calculation string is
        // sent, to be parsed back by the BigNumber constructor on the receiving side.
        return value == null ? "0" : value.toCalculationString();
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }
}
