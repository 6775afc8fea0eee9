// Stand-in for NeoForge 21.1 (net.neoforged.fml.event.IModBusEvent): only what mekmi calls; written from mekmi's callers.
package net.neoforged.fml.event;

/** Marker for events that are posted on a mod's own event bus. */
public interface IModBusEvent {
}
