// Stand-in for Modern Industrialization (aztech.modern_industrialization.compat.rei.machines.SteamMode): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.compat.rei.machines;

public enum SteamMode {
    BOTH,
    STEAM_ONLY,
    ELECTRIC_ONLY
}
