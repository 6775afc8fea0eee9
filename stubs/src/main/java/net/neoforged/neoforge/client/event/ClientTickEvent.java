// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.event.ClientTickEvent): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Fired on the game bus at the start (Pre) and end (Post) of each client tick. */
public abstract class ClientTickEvent extends Event {
    public static class Pre extends ClientTickEvent {
    }

    public static class Post extends ClientTickEvent {
    }
}
