/*
 * Sends a compact machine's side configuration to the client as a GUI component. extractData reads
 * the item, fluid and energy side settings, the fluid auto-eject flag and one item stack per
 * relative side from the machine into a Data record, and TYPE's codec writes and reads that record
 * field by field. No parameters are needed, so the parameter codec carries only Unit.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.compact.CompactFluidMachine;
import icu.kudikan.mekmi.machines.compact.CompactPortType;

import java.util.Arrays;

import mekanism.api.RelativeSide;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;
import net.minecraft.world.item.ItemStack;

public final class CompactPortConfigGui
        implements GuiComponentServer<Unit, CompactPortConfigGui.Data> {
    public static final GuiComponentServer.Type<Unit, Data> TYPE =
            new GuiComponentServer.Type<>(
                    ResourceLocation.fromNamespaceAndPath("mekmi", "compact_port_configuration"),
                    StreamCodec.unit(Unit.INSTANCE),
                    new StreamCodec<RegistryFriendlyByteBuf, Data>() {
                        @Override
                        public Data decode(RegistryFriendlyByteBuf buffer) {
                            byte[] items = buffer.readByteArray();
                            byte[] fluids = buffer.readByteArray();
                            byte[] energy = buffer.readByteArray();
                            boolean fluidAutoEject = buffer.readBoolean();
                            // The stack count is not written to the buffer; decode assumes one per
                            // RelativeSide value, so encode must be given an array of exactly that
                            // length or the stream falls out of step.
                            ItemStack[] adjacentBlocks = new ItemStack[RelativeSide.values().length];
                            for (int i = 0; i < adjacentBlocks.length; i++) {
                                // The optional codec lets an empty stack stand for a side with
                                // nothing next to it.
                                adjacentBlocks[i] = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
                            }
                            return new Data(items, fluids, energy, fluidAutoEject, adjacentBlocks);
                        }

                        @Override
                        public void encode(RegistryFriendlyByteBuf buffer, Data value) {
                            buffer.writeByteArray(value.items());
                            buffer.writeByteArray(value.fluids());
                            buffer.writeByteArray(value.energy());
                            buffer.writeBoolean(value.fluidAutoEject());
                            // Writes every entry in the array, so the array length must equal
                            // RelativeSide.values().length to match decode.
                            for (ItemStack stack : value.adjacentBlocks()) {
                                ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
                            }
                        }
                    });

    /**
     * The machine the data is read from on each extractData call.
     */
    private final CompactFluidMachine machine;

    public CompactPortConfigGui(CompactFluidMachine machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        // Called again for each snapshot, so the values always reflect the machine's current
        // state.
        return new Data(
                machine.sideConfiguration().serialize(CompactPortType.ITEM),
                machine.sideConfiguration().serialize(CompactPortType.FLUID),
                machine.sideConfiguration().serialize(CompactPortType.ENERGY),
                machine.isFluidAutoEject(),
                Arrays.stream(RelativeSide.values())
                        .map(machine::adjacentBlockStack)
                        .toArray(ItemStack[]::new));
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    /**
     * Snapshot sent to the client: one serialized byte array per port type, the auto-eject flag,
     * and the adjacent-block stacks indexed by RelativeSide ordinal.
     */
    public record Data(
            byte[] items, byte[] fluids, byte[] energy, boolean fluidAutoEject,
            ItemStack[] adjacentBlocks) {
    }
}
