/*
 * Sends a compact machine's redstone mode to the client as a GUI component. extractData takes the
 * mode's enum ordinal, and TYPE's codec carries it as a single var int. No parameters are needed,
 * so the parameter codec carries only Unit.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.compact.CompactRedstoneMachine;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

public final class CompactRedstoneGui
        implements GuiComponentServer<Unit, CompactRedstoneGui.Data> {
    public static final GuiComponentServer.Type<Unit, Data> TYPE =
            new GuiComponentServer.Type<>(
                    ResourceLocation.fromNamespaceAndPath("mekmi", "compact_redstone"),
                    StreamCodec.unit(Unit.INSTANCE),
                    new StreamCodec<RegistryFriendlyByteBuf, Data>() {
                        @Override
                        public Data decode(RegistryFriendlyByteBuf buffer) {
                            // The receiver gets only an integer, so it has to map it back through
                            // the same enum's constant order.
                            return new Data(buffer.readVarInt());
                        }

                        @Override
                        public void encode(RegistryFriendlyByteBuf buffer, Data data) {
                            buffer.writeVarInt(data.mode());
                        }
                    });

    private final CompactRedstoneMachine machine;

    public CompactRedstoneGui(CompactRedstoneMachine machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Data extractData() {
        // Sending the ordinal ties the wire value to the declaration order of the mode enum;
        // reordering its constants changes what each number means.
        return new Data(machine.redstoneMode().ordinal());
    }

    @Override
    public Type<Unit, Data> getType() {
        return TYPE;
    }

    /**
     * Holds the mode as the ordinal sent over the network.
     */
    public record Data(int mode) {
    }
}
