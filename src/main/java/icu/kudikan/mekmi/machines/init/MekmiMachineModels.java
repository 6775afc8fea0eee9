/*
 * Registers a generated block model for one machine id, built on the given casing and always
 * carrying the side overlay.
 */
package icu.kudikan.mekmi.machines.init;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.datagen.model.MachineModelProperties;
import aztech.modern_industrialization.datagen.model.MachineModelsToGenerate;
import aztech.modern_industrialization.machines.models.MachineCasing;

public final class MekmiMachineModels {
    private MekmiMachineModels() {
    }

    public static void register(String id, MachineCasing casing, MekmiMachineLayouts.Family family) {
        var model = new MachineModelProperties.Builder(casing)
            .addOverlay("side", MI.id("block/machines/overlay_side"));
        // A family with any fluid slot, such as PURIFYING_CHAMBER but not CRUSHER, also gets the
        // pipe front overlay.
        if (family.fluidInputs > 0 || family.fluidOutputs > 0) {
            model.addOverlay("front", MI.id("block/machines/pipe/overlay_front"));
        }
        MachineModelsToGenerate.register(id, model.build());
    }
}
