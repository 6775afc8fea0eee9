/*
 * Registers six fluids in the "mekmi" namespace. Each has a fluid block, a fluid, a bucket item
 * and a NeoForge fluid type, all sharing one id and one tint color. Definition's constructor wires
 * the four registrations together through suppliers that read each other's holders only when the
 * registries invoke them. Only the ultimate fluid uses the rainbow-name bucket subclass. The
 * public holders expose only the fluids, and addCreativeItems lists the six buckets.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.fluid.MIBucketItem;
import aztech.modern_industrialization.fluid.MIFluid;
import aztech.modern_industrialization.fluid.MIFluidBlock;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class MekmiCompressionFluidRegistry {
    public static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "mekmi");
    public static final DeferredRegister<FluidType> FLUID_TYPES = DeferredRegister.create(
        NeoForgeRegistries.FLUID_TYPES,
        "mekmi"
    );
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("mekmi");
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mekmi");

    /**
     * Static initializers run in declaration order, so the fluids are registered alpha through
     * epsilon, then ultimate. The number is the color passed to the block, fluid, bucket and type.
     */
    private static final Definition ALPHA = register("compression_mixture_alpha", 0x7B2CBF);
    private static final Definition BETA = register("compression_mixture_beta", 0x277DA1);
    private static final Definition GAMMA = register("compression_mixture_gamma", 0x00A896);
    private static final Definition DELTA = register("compression_mixture_delta", 0xF77F00);
    private static final Definition EPSILON = register("compression_mixture_epsilon", 0xD62828);
    /**
     * This is the only definition with rainbowName set, so only its bucket is a
     * MekmiUltimateCompressionBucketItem.
     */
    private static final Definition ULTIMATE = register("ultimate_compression_fluid", 0xF5C542, true);

    public static final DeferredHolder<Fluid, MIFluid> COMPRESSION_MIXTURE_ALPHA = ALPHA.fluid;
    public static final DeferredHolder<Fluid, MIFluid> COMPRESSION_MIXTURE_BETA = BETA.fluid;
    public static final DeferredHolder<Fluid, MIFluid> COMPRESSION_MIXTURE_GAMMA = GAMMA.fluid;
    public static final DeferredHolder<Fluid, MIFluid> COMPRESSION_MIXTURE_DELTA = DELTA.fluid;
    public static final DeferredHolder<Fluid, MIFluid> COMPRESSION_MIXTURE_EPSILON = EPSILON.fluid;
    public static final DeferredHolder<Fluid, MIFluid> ULTIMATE_COMPRESSION_FLUID = ULTIMATE.fluid;

    private MekmiCompressionFluidRegistry() {
    }

    /**
     * The two-argument overload sets rainbowName to false.
     */
    private static Definition register(String id, int color) {
        return new Definition(id, color, false);
    }

    private static Definition register(String id, int color, boolean rainbowName) {
        return new Definition(id, color, rainbowName);
    }

    /**
     * The bucket holders are passed in the same order the fluids are registered.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        output.accept(ALPHA.bucket);
        output.accept(BETA.bucket);
        output.accept(GAMMA.bucket);
        output.accept(DELTA.bucket);
        output.accept(EPSILON.bucket);
        output.accept(ULTIMATE.bucket);
    }

    /**
     * Holds one fluid's four registrations and the values they share.
     */
    private static final class Definition {
        private final String id;
        private final int color;
        private final boolean rainbowName;
        private final DeferredBlock<MIFluidBlock> block;
        private final DeferredHolder<Fluid, MIFluid> fluid;
        /**
         * Not final, because the fluid supplier written above their assignments refers to them.
         * They hold the registered holders by the time that supplier runs.
         */
        private DeferredItem<MIBucketItem> bucket;
        private DeferredHolder<FluidType, MekmiFluidType> type;

        private Definition(String id, int color, boolean rainbowName) {
            this.id = id;
            this.color = color;
            this.rainbowName = rainbowName;
            this.block = BLOCKS.register(id, () -> new MIFluidBlock(this.color));
            // MIFluid receives the block and bucket holders, plus a supplier for the fluid type,
            // so the type is looked up only on demand.
            this.fluid = FLUIDS.register(
                id,
                () -> new MIFluid(block, bucket, () -> this.type.get(), this.color)
            );
            // The bucket id appends "_bucket" to the fluid id, and both bucket kinds get epic
            // rarity.
            this.bucket = ITEMS.register(
                id + "_bucket",
                () -> this.rainbowName
                    ? new MekmiUltimateCompressionBucketItem(this.fluid.get(), this.color, new Item.Properties().rarity(Rarity.EPIC))
                    : new MIBucketItem(this.fluid.get(), this.color, new Item.Properties().rarity(Rarity.EPIC))
            );
            // The type shares the fluid's id and receives the block holder together with the same
            // color and rainbow flag.
            this.type = FLUID_TYPES.register(
                id,
                () -> new MekmiFluidType(block, this.id, this.color, this.rainbowName)
            );
        }
    }
}
