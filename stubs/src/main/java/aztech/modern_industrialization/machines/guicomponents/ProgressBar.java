// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.guicomponents.ProgressBar): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.guicomponents;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;
import aztech.modern_industrialization.util.Rectangle;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

/** Recipe progress, synced as a Float from 0 to 1. */
public final class ProgressBar implements GuiComponentServer<ProgressBar.Params, Float> {
    public static final Type<Params, Float> TYPE = new Type<>(MI.id("progress_bar"),
            new StreamCodec<RegistryFriendlyByteBuf, Params>() {
                @Override
                public Params decode(RegistryFriendlyByteBuf buf) {
                    return new Params(buf.readVarInt(), buf.readVarInt(), buf.readUtf());
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Params params) {
                    buf.writeVarInt(params.renderX());
                    buf.writeVarInt(params.renderY());
                    buf.writeUtf(params.progressBarType());
                }
            },
            new StreamCodec<RegistryFriendlyByteBuf, Float>() {
                @Override
                public Float decode(RegistryFriendlyByteBuf buf) {
                    return buf.readFloat();
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, Float progress) {
                    buf.writeFloat(progress);
                }
            });

    private final Params params;
    private final Supplier<Float> progress;

    public ProgressBar(Params params, Supplier<Float> progress) {
        this.params = params;
        this.progress = progress;
    }

    @Override
    public Params getParams() {
        return params;
    }

    @Override
    public Float extractData() {
        return progress.get();
    }

    @Override
    public Type<Params, Float> getType() {
        return TYPE;
    }

    public record Params(int renderX, int renderY, String progressBarType) {
        /** The 20x20 area of the bar, used as the recipe viewer's click area. */
        public Rectangle toRectangle() {
            return new Rectangle(renderX, renderY, 20, 20);
        }
    }
}
