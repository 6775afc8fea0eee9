/*
 * Syncs a single flag, whether the blast furnace is auto-sorting, to the client each time
 * extractData runs. No record is needed: the data type is Boolean, carried by the built-in BOOL
 * codec, and extractData autoboxes the machine's isAutoSorting result. Params stay Unit, so
 * nothing else is exchanged.
 */
package icu.kudikan.mekmi.machines.guicomponents;

import aztech.modern_industrialization.machines.gui.GuiComponentServer;

import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Unit;

public final class CompactFactorySettingsGui implements GuiComponentServer<Unit, Boolean> {
    public static final Type<Unit, Boolean> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("mekmi", "compact_factory_settings"), StreamCodec.unit(Unit.INSTANCE),
        ByteBufCodecs.BOOL);

    private final CompactElectricBlastFurnaceBlockEntity machine;

    public CompactFactorySettingsGui(CompactElectricBlastFurnaceBlockEntity machine) {
        this.machine = machine;
    }

    @Override
    public Unit getParams() {
        return Unit.INSTANCE;
    }

    @Override
    public Boolean extractData() {
        return machine.isAutoSorting();
    }

    @Override
    public Type<Unit, Boolean> getType() {
        return TYPE;
    }
}
