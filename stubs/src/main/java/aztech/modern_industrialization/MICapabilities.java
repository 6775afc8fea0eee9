// Stand-in for Modern Industrialization (aztech.modern_industrialization.MICapabilities): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class MICapabilities {
    private static final List<Consumer<RegisterCapabilitiesEvent>> LISTENERS = new ArrayList<>();

    private MICapabilities() {
    }

    public static void onEvent(Consumer<RegisterCapabilitiesEvent> listener) {
        LISTENERS.add(listener);
    }

    static void init(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, MICapabilities::fire);
    }

    public static void fire(RegisterCapabilitiesEvent event) {
        for (Consumer<RegisterCapabilitiesEvent> listener : List.copyOf(LISTENERS)) {
            listener.accept(event);
        }
    }
}
