// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.gui.GuiComponentServer): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.gui;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Server half of a machine GUI component: fixed params plus data synced to the client. */
public interface GuiComponentServer<P, D> {
    P getParams();

    D extractData();

    Type<P, D> getType();

    default void setupMenu(GuiComponent.MenuFacade menu) {
    }

    record Type<P, D>(ResourceLocation id, StreamCodec<? super RegistryFriendlyByteBuf, P> paramsCodec,
            StreamCodec<? super RegistryFriendlyByteBuf, D> dataCodec) {
    }
}
