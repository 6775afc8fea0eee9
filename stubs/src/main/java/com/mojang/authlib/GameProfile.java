// Stand-in for Minecraft 1.21.1 (com.mojang.authlib.GameProfile): only what mekmi calls; written from mekmi's callers.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
