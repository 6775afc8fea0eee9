// Stand-in for GuideME (guideme.extensions.ExtensionPoint): only what mekmi calls; written from mekmi's callers.
package guideme.extensions;

public record ExtensionPoint<T>(Class<T> extensionClass) {
}
