// Stand-in for Modern Industrialization (aztech.modern_industrialization.MIFluids): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization;

import aztech.modern_industrialization.api.datamaps.FluidFuel;
import aztech.modern_industrialization.fluid.MIBucketItem;
import aztech.modern_industrialization.fluid.MIFluid;
import aztech.modern_industrialization.fluid.MIFluidBlock;
import aztech.modern_industrialization.fluid.MIFluidType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;

/** The MI fluids mekmi names by id, registered under MI's namespace. */
public final class MIFluids {
    /**
     * Only ten fluids are defined in this stub, unlike Modern Industrialization, which registers
     * many more fluids of its own.
     */
    public static final List<FluidDefinition> FLUIDS = new ArrayList<>();

    public static final FluidDefinition DIESEL = fluid("diesel", 0xe9bf2a, 200);
    public static final FluidDefinition HEAVY_WATER = fluid("heavy_water", 0x6e18da, 0);
    public static final FluidDefinition HEAVY_WATER_STEAM = fluid("heavy_water_steam", 0xd6d6d6, 0);
    public static final FluidDefinition HELIUM_PLASMA = fluid("helium_plasma", 0xfcff4d, 0);
    public static final FluidDefinition HIGH_PRESSURE_HEAVY_WATER = fluid("high_pressure_heavy_water", 0x4a0d91, 0);
    public static final FluidDefinition HIGH_PRESSURE_HEAVY_WATER_STEAM = fluid("high_pressure_heavy_water_steam", 0x9c9c9c, 0);
    public static final FluidDefinition HIGH_PRESSURE_STEAM = fluid("high_pressure_steam", 0x9c9c9c, 0);
    public static final FluidDefinition HIGH_PRESSURE_WATER = fluid("high_pressure_water", 0x144082, 0);
    public static final FluidDefinition STEAM = fluid("steam", 0xeeeeee, 0);
    public static final FluidDefinition UU_MATTER = fluid("uu_matter", 0xf2115a, 0);

    private MIFluids() {
    }

    @SuppressWarnings("unchecked")
    private static FluidDefinition fluid(String id, int color, int fuelEuPerMb) {
        DeferredBlock<MIFluidBlock> block = MIRegistries.BLOCKS.register(id, () -> new MIFluidBlock(color));
        Object[] refs = new Object[2];
        DeferredHolder<Fluid, MIFluid> fluid = MIRegistries.FLUIDS.register(id,
                () -> new MIFluid(block, (DeferredItem<MIBucketItem>) refs[0],
                        () -> ((DeferredHolder<FluidType, MIFluidType>) refs[1]).get(), color));
        refs[0] = MIRegistries.ITEMS.register(id + "_bucket", () -> new MIBucketItem(fluid.get(), color, new Item.Properties()));
        refs[1] = MIRegistries.FLUID_TYPES.register(id,
                () -> new MIFluidType(block, FluidType.Properties.create().descriptionId("block." + MI.ID + "." + id)));
        if (fuelEuPerMb > 0) {
            FluidFuel.register(MI.id(id), fuelEuPerMb);
        }
        FluidDefinition definition = new FluidDefinition(MI.id(id), fluid);
        FLUIDS.add(definition);
        return definition;
    }

    static void init() {
    }
}
