// Stand-in for Modern Industrialization (aztech.modern_industrialization.client.machines.GuiComponentsClient): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.client.machines;

import aztech.modern_industrialization.client.machines.gui.GuiComponentClient;
import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Pairs each GUI component type with the factory of its client half. */
public final class GuiComponentsClient {
    private static final Map<ResourceLocation, Factory<?, ?>> FACTORIES = new HashMap<>();

    private GuiComponentsClient() {
    }

    public static <P, D> void register(GuiComponentServer.Type<P, D> type, Factory<P, D> factory) {
        if (FACTORIES.putIfAbsent(type.id(), factory) != null) {
            throw new IllegalArgumentException("Duplicate client GUI component " + type.id());
        }
    }

    @SuppressWarnings("unchecked")
    public static <P, D> Factory<P, D> get(ResourceLocation id) {
        return (Factory<P, D>) FACTORIES.get(id);
    }

    public static <P, D> GuiComponentClient<P, D> create(GuiComponentServer.Type<P, D> type, P params, D data) {
        Factory<P, D> factory = get(type.id());
        return factory == null ? null : factory.create(params, data);
    }

    @FunctionalInterface
    public interface Factory<P, D> {
        GuiComponentClient<P, D> create(P params, D data);
    }
}
