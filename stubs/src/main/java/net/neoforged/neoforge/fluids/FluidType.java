// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.fluids.FluidType): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.fluids;

import net.minecraft.network.chat.Component;

public class FluidType {
    public static final FluidType DEFAULT = new FluidType(Properties.create());
    private final String descriptionId;
    private final int density;
    private final int viscosity;
    private final int temperature;
    private final int lightLevel;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
        this.density = properties.density;
        this.viscosity = properties.viscosity;
        this.temperature = properties.temperature;
        this.lightLevel = properties.lightLevel;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public static final class Properties {
        /**
         * A type that never sets a description id falls back to the water block's key here, while
         * NeoForge derives one from the fluid type's registry name.
         */
        private String descriptionId = "block.minecraft.water";
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;
        private int lightLevel;

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String id) {
            this.descriptionId = id;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
