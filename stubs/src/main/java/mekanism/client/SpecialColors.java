// Stand-in for Mekanism (mekanism.client.SpecialColors): only what mekmi calls; written from mekmi's callers.
package mekanism.client;

import mekanism.client.render.lib.ColorAtlas;
import mekanism.client.render.lib.ColorAtlas.ColorRegistryObject;

public final class SpecialColors {
    public static final ColorRegistryObject TAB_CONFIGURATION = ColorAtlas.register("tab_configuration", 0xFF3C8BBA);
    public static final ColorRegistryObject TAB_ENERGY_CONFIG = ColorAtlas.register("tab_energy_config", 0xFF00D100);
    public static final ColorRegistryObject TAB_FACTORY_SORT = ColorAtlas.register("tab_factory_sort", 0xFF9B59B6);
    public static final ColorRegistryObject TAB_FLUID_CONFIG = ColorAtlas.register("tab_fluid_config", 0xFF2C6DD6);
    public static final ColorRegistryObject TAB_ITEM_CONFIG = ColorAtlas.register("tab_item_config", 0xFFB0B0B0);
    public static final ColorRegistryObject TAB_REDSTONE_CONTROL = ColorAtlas.register("tab_redstone_control", 0xFFC80000);
    public static final ColorRegistryObject TAB_SECURITY = ColorAtlas.register("tab_security", 0xFFE0A020);
    public static final ColorRegistryObject TAB_TRANSPORTER = ColorAtlas.register("tab_transporter", 0xFF7A3FB0);
    public static final ColorRegistryObject TAB_UPGRADE = ColorAtlas.register("tab_upgrade", 0xFF00A0A0);

    private SpecialColors() {
    }
}
