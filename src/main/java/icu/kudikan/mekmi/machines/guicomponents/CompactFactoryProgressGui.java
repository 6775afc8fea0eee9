/*
 * Sends the blast furnace's progress values to the client as a length-prefixed float array each
 * time extractData is called. The array length is whatever machine.factoryProgresses returns. For
 * that reason the decoder sizes its array from the VarInt prefix instead of using a fixed count.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

public final class CompactFactoryProgressGui implements GuiComponentServer<Unit, CompactFactoryProgressGui.Data> {
    /**
     * One float per entry of machine.factoryProgresses(), in the same order.
     */
    public record Data(float[] progress) {}

    public static final Type<Unit, Data> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_factory_progress"), StreamCodec.unit(Unit.INSTANCE),
        new StreamCodec<RegistryFriendlyByteBuf, Data>() {
            @Override
            public Data decode(RegistryFriendlyByteBuf buffer) {
                // The prefix written by encode tells how many floats follow; an empty array sends
                // only a 0 prefix and decodes to an empty array.
                int size = buffer.readVarInt();
                float[] progress = new float[size];
                for (int index = 0; index < size; index++) {
                    progress[index] = buffer.readFloat();
                }
                return new Data(progress);
            }

            @Override
            public void encode(RegistryFriendlyByteBuf buffer, Data value) {
                buffer.writeVarInt(value.progress().length);
                for (float progress : value.progress()) {
                    buffer.writeFloat(progress);
                }
            }
        });

    private final CompactElectricBlastFurnaceBlockEntity machine;

    public CompactFactoryProgressGui(CompactElectricBlastFurnaceBlockEntity machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        return new Data(machine.factoryProgresses());
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }
}
