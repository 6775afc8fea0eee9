// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.client.model.generators.ItemModelBuilder): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.client.model.generators;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class ItemModelBuilder {
    private final ResourceLocation location;
    private ResourceLocation parent;
    private final Map<String, ResourceLocation> textures = new LinkedHashMap<>();

    public ItemModelBuilder(ResourceLocation location) {
        this.location = location;
    }

    public ItemModelBuilder parent(ResourceLocation parent) {
        this.parent = parent;
        return this;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    public String toJson() {
        // With no parent set this writes the text null as the parent, where NeoForge's model
        // builder leaves the parent key out.
        StringBuilder sb = new StringBuilder("{\n  \"parent\": \"" + parent + "\"");
        if (!textures.isEmpty()) {
            sb.append(",\n  \"textures\": {");
            StringBuilder inner = new StringBuilder();
            textures.forEach((k, v) -> inner.append(inner.length() > 0 ? "," : "").append("\n    \"").append(k).append("\": \"").append(v).append('"'));
            sb.append(inner).append("\n  }");
        }
        return sb.append("\n}\n").toString();
    }
}
