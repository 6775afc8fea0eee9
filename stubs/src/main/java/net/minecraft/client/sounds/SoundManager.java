// Stand-in for Minecraft 1.21.1 (net.minecraft.client.sounds.SoundManager): only what mekmi calls; written from mekmi's callers.
package net.minecraft.client.sounds;

public class SoundManager {
    /** Sounds played so far (by name). */
    public final java.util.List<String> played = new java.util.ArrayList<>();

    public void play(String sound) {
        played.add(sound);
    }
}
