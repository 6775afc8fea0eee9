/*
 * Builds one multiblock shape template per coil tier for the compact blast furnace. `forTier`
 * stacks four 3x3 layers from layer 0 to layer 3. The bottom and top layers are heatproof casing
 * that accept item, fluid and energy hatches. The two middle layers are the tier's coil block and
 * take no hatch flags. `all()` fills an array in `CompactEbfTier.values()` order, so index i
 * always holds the template for the tier with ordinal i.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.machines.models.MachineCasings;
import aztech.modern_industrialization.machines.multiblocks.HatchFlags;
import aztech.modern_industrialization.machines.multiblocks.HatchTypes;
import aztech.modern_industrialization.machines.multiblocks.ShapeTemplate;
import aztech.modern_industrialization.machines.multiblocks.SimpleMember;

public final class CompactEbfShapes {
    private CompactEbfShapes() {
    }

    public static ShapeTemplate forTier(CompactEbfTier tier) {
        HatchFlags flags = new HatchFlags.Builder()
                .with(HatchTypes.ITEM_INPUT, HatchTypes.ITEM_OUTPUT, HatchTypes.FLUID_INPUT, HatchTypes.FLUID_OUTPUT,
                        HatchTypes.ENERGY_INPUT)
                .build();
        SimpleMember casing = SimpleMember.forBlockId(MI.id("heatproof_machine_casing"));
        // The coil block is the only part that varies by tier; the casing and the hatch flags are
        // the same for every tier.
        SimpleMember coil = SimpleMember.forBlockId(tier.coilId());

        return new ShapeTemplate.Builder(MachineCasings.HEATPROOF)
                .add3by3(0, casing, false, flags)
                .add3by3(1, coil, true, null)
                .add3by3(2, coil, true, null)
                .add3by3(3, casing, false, flags)
                .build();
    }

    public static ShapeTemplate[] all() {
        CompactEbfTier[] values = CompactEbfTier.values();
        // The array is sized from the enum, so adding a tier adds a template without further
        // edits.
        ShapeTemplate[] shapes = new ShapeTemplate[values.length];
        for (int i = 0; i < values.length; i++) {
            shapes[i] = forTier(values[i]);
        }
        return shapes;
    }
}
