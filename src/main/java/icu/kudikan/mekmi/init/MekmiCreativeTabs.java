/*
 * Registers a single "mekmi" creative tab. Its title comes from the itemGroup.mekmi translation
 * key, it has a search bar, and its icon is the BASIC compact furnace item. Its contents come from
 * MekmiMachineRegistry.addCreativeItems.
 */
package icu.kudikan.mekmi.init;

import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;
import icu.kudikan.mekmi.machines.init.MekmiMachineRegistry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MekmiCreativeTabs {

    private MekmiCreativeTabs() {
    }

    public static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "mekmi"
    );

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MEKMI_TAB = TABS.register(
            "mekmi",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mekmi"))
                    .icon(() -> new ItemStack(MekmiCompactRegistry.ITEMS_BY_VARIANT.get(CompactEbfVariant.BASIC).get()))
                    .withSearchBar()
                    .displayItems((parameters, output) -> MekmiMachineRegistry.addCreativeItems(output))
                    .build()
    );
}
