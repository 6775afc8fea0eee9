// Stand-in for Modern Industrialization (aztech.modern_industrialization.datagen.model.MachineModelProperties): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.datagen.model;

import aztech.modern_industrialization.machines.models.MachineCasing;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** A machine model: default casing and overlay textures by face name. */
public record MachineModelProperties(MachineCasing defaultCasing, Map<String, ResourceLocation> overlays) {
    public static final class Builder {
        private final MachineCasing defaultCasing;
        private final Map<String, ResourceLocation> overlays = new LinkedHashMap<>();

        public Builder(MachineCasing defaultCasing) {
            this.defaultCasing = defaultCasing;
        }

        public Builder addOverlay(String face, ResourceLocation texture) {
            overlays.put(face, texture);
            return this;
        }

        public MachineModelProperties build() {
            return new MachineModelProperties(defaultCasing, Map.copyOf(overlays));
        }
    }
}
