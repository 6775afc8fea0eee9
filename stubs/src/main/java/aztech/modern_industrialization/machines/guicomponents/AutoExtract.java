// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.guicomponents.AutoExtract): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.guicomponents;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.components.OrientationComponent;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Auto-extract toggles of a machine's output side. */
public final class AutoExtract implements GuiComponentServer<AutoExtract.Params, AutoExtract.Data> {
    public static final Type<Params, Data> TYPE = new Type<>(MI.id("auto_extract"),
            new StreamCodec<RegistryFriendlyByteBuf, Params>() {
                @Override
                public Params decode(RegistryFriendlyByteBuf buf) {
                    return new Params(buf.readBoolean(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Params params) {
                    buf.writeBoolean(params.hasExtractItems());
                    buf.writeBoolean(params.hasExtractFluids());
                }
            },
            new StreamCodec<RegistryFriendlyByteBuf, Data>() {
                @Override
                public Data decode(RegistryFriendlyByteBuf buf) {
                    return new Data(buf.readBoolean(), buf.readBoolean());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Data data) {
                    buf.writeBoolean(data.extractItems());
                    buf.writeBoolean(data.extractFluids());
                }
            });

    private final OrientationComponent orientation;

    public AutoExtract(OrientationComponent orientation) {
        this.orientation = orientation;
    }

    @Override
    public Params getParams() {
        return new Params(orientation.params.hasExtractItems, orientation.params.hasExtractFluids);
    }

    @Override
    public Data extractData() {
        return new Data(orientation.extractItems, orientation.extractFluids);
    }

    @Override
    public Type<Params, Data> getType() {
        return TYPE;
    }

    public record Params(boolean hasExtractItems, boolean hasExtractFluids) {
    }

    public record Data(boolean extractItems, boolean extractFluids) {
    }
}
