/*
 * Defines the fluid type for mekmi fluids on top of Modern Industrialization's MIFluidType. Each
 * instance has a translation key built from its fluid id and fixed density, viscosity and
 * temperature. The client extension gives every fluid the same still and flowing textures, so only
 * the per-instance tint tells fluids apart.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.fluid.MIFluidBlock;
import aztech.modern_industrialization.fluid.MIFluidType;

import icu.kudikan.mekmi.machines.compact.ParadoxInfiniteColor;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;

public final class MekmiFluidType extends MIFluidType {
    private static final ResourceLocation STILL_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "modern_industrialization",
            "fluid/template/plasma_like"
    );

    private static final ResourceLocation FLOWING_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "block/water_flow");

    /**
     * Tint handed unchanged to the client renderer through getTintColor.
     */
    private final int tint;
    private final boolean rainbowName;

    public MekmiFluidType(DeferredBlock<MIFluidBlock> fluidBlock, String fluidId, int tint, boolean rainbowName) {
        // With fluidId "x", the description id becomes "block.mekmi.x"; the physical values are
        // the same for every instance.
        super(fluidBlock, FluidType.Properties.create()
                .descriptionId("block.mekmi." + fluidId)
                .density(1500)
                .viscosity(2000)
                .temperature(300));
        this.tint = tint;
        this.rainbowName = rainbowName;
    }

    @Override
    public Component getDescription() {
        Component description = super.getDescription();
        // The description is copied before styling, so the component returned by super is left as
        // it was; ParadoxInfiniteColor supplies the color when rainbowName is set.
        return rainbowName
                ? description.copy().withStyle(style -> style.withColor(ParadoxInfiniteColor.textColor()))
                : description;
    }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        // A new extension object is created on each call; it captures this instance's tint, while
        // both textures are the shared static ones.
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return STILL_TEXTURE;
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return FLOWING_TEXTURE;
            }

            @Override
            public int getTintColor() {
                return tint;
            }
        });
    }
}
