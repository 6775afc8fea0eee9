// Stand-in for Mekanism (mekanism.common.Mekanism): only what mekmi calls; written from mekmi's callers.
package mekanism.common;

import mekanism.common.registries.MekanismItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

@Mod(Mekanism.MODID)
public class Mekanism {
    public static final String MODID = "mekanism";

    public Mekanism(IEventBus modEventBus) {
        MekanismItems.ITEMS.register(modEventBus);
    }
}
