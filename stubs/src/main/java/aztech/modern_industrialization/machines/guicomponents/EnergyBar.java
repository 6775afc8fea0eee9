// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.guicomponents.EnergyBar): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.guicomponents;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import java.util.function.LongSupplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Stored and maximum EU of a machine. */
public final class EnergyBar implements GuiComponentServer<EnergyBar.Params, EnergyBar.Data> {
    public static final Type<Params, Data> TYPE = new Type<>(MI.id("energy_bar"),
            new StreamCodec<RegistryFriendlyByteBuf, Params>() {
                @Override
                public Params decode(RegistryFriendlyByteBuf buf) {
                    return new Params(buf.readVarInt(), buf.readVarInt());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Params params) {
                    buf.writeVarInt(params.renderX());
                    buf.writeVarInt(params.renderY());
                }
            },
            new StreamCodec<RegistryFriendlyByteBuf, Data>() {
                @Override
                public Data decode(RegistryFriendlyByteBuf buf) {
                    return new Data(buf.readLong(), buf.readLong());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Data data) {
                    buf.writeLong(data.eu());
                    buf.writeLong(data.maxEu());
                }
            });

    private final Params params;
    private final LongSupplier eu;
    private final LongSupplier maxEu;

    public EnergyBar(Params params, LongSupplier eu, LongSupplier maxEu) {
        this.params = params;
        this.eu = eu;
        this.maxEu = maxEu;
    }

    @Override
    public Params getParams() {
        return params;
    }

    @Override
    public Data extractData() {
        return new Data(eu.getAsLong(), maxEu.getAsLong());
    }

    @Override
    public Type<Params, Data> getType() {
        return TYPE;
    }

    public record Params(int renderX, int renderY) {
    }

    public record Data(long eu, long maxEu) {
    }
}
