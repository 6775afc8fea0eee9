// Stand-in for NeoForge 21.1 (net.neoforged.fml.event.lifecycle.FMLClientSetupEvent): only what mekmi calls; written from mekmi's callers.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Client setup; work queued with enqueueWork runs when the host calls runQueuedWork after the event. */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        queued.add(() -> {
            work.run();
            future.complete(null);
        });
        return future;
    }

    public void runQueuedWork() {
        List<Runnable> work = new ArrayList<>(queued);
        queued.clear();
        work.forEach(Runnable::run);
    }
}
