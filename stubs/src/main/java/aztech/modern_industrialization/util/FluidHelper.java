// Stand-in for Modern Industrialization (aztech.modern_industrialization.util.FluidHelper): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.util;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class FluidHelper {
    private FluidHelper() {
    }

    public static Component getFluidName(FluidVariant fluid, boolean grayIfEmpty) {
        if (fluid.isBlank()) {
            MutableComponent empty = Component.translatable("text.modern_industrialization.empty");
            return grayIfEmpty ? empty.withStyle(ChatFormatting.GRAY) : empty;
        }
        return fluid.getFluid().getFluidType().getDescription();
    }

    public static List<Component> getTooltip(FluidVariant fluid, boolean grayIfEmpty) {
        List<Component> tooltip = new ArrayList<>();
        tooltip.add(getFluidName(fluid, grayIfEmpty));
        return tooltip;
    }
}
