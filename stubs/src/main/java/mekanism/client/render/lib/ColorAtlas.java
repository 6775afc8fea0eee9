// Stand-in for Mekanism (mekanism.client.render.lib.ColorAtlas): only what mekmi calls; written from mekmi's callers.
package mekanism.client.render.lib;

public final class ColorAtlas {
    private ColorAtlas() {
    }

    public static ColorRegistryObject register(String name, int argb) {
        // The colour stays fixed at argb here; Mekanism reloads atlas colours from a texture.
        return new ColorRegistryObject(name, argb);
    }

    public static final class ColorRegistryObject {
        private final String name;
        private final int argb;

        ColorRegistryObject(String name, int argb) {
            this.name = name;
            this.argb = argb;
        }

        public float r() {
            return ((argb >> 16) & 0xFF) / 255F;
        }

        public float g() {
            return ((argb >> 8) & 0xFF) / 255F;
        }

        public float b() {
            return (argb & 0xFF) / 255F;
        }

        public float a() {
            return ((argb >>> 24) & 0xFF) / 255F;
        }
    }
}
