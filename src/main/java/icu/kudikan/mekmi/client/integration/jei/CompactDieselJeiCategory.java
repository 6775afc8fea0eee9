/*
 * Builds the JEI category that lists the fluids the compact diesel generators can burn and the
 * energy each one gives. The static recipes() scans the fluid registry for fluids with a positive
 * fuel value. It pairs each of them with both diesel generator types, at the compact variant and
 * X1 compression. JEI then calls setRecipe to place the single fuel slot, and createRecipeExtras
 * to draw the arrow and four lines of text. getRegistryName passes through the id that each recipe
 * record builds. Numbers are formatted by MekEnergyDisplay through two small overloads.
 */
package icu.kudikan.mekmi.client.integration.jei;

import aztech.modern_industrialization.MIFluids;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public final class CompactDieselJeiCategory implements IRecipeCategory<CompactDieselJeiRecipe> {
    /**
     * Key that joins this category to its recipes; the recipes from recipes() must be registered
     * under this same constant to appear here.
     */
    public static final RecipeType<CompactDieselJeiRecipe> TYPE = RecipeType.create("mekmi", "compact_diesel_operation", CompactDieselJeiRecipe.class);
    private final IDrawable icon;

    public CompactDieselJeiCategory(IJeiHelpers helpers) {
        // The icon is the compact diesel generator item, read once here and returned by every
        // later getIcon call.
        this.icon = helpers.getGuiHelper().createDrawableItemStack(new ItemStack(MekmiSteamRegistry.item(CompactSteamMachineType.DIESEL_GENERATOR, CompactSteamVariant.COMPACT).get()));
    }

    public static List<CompactDieselJeiRecipe> recipes() {
        List<Fluid> fuels = new ArrayList<>();
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            // Any fluid whose fuel value is above zero counts as fuel; fluids at zero or below are
            // skipped.
            if (CompactDieselJeiRecipe.fuelEuPerMb(fluid) > 0) {
                fuels.add(fluid);
            }
        }
        // Keeps the category from being empty. If the scan found no fuel, diesel is listed anyway,
        // and its recipe carries whatever fuelEuPerMb returns for it, which may be zero.
        if (fuels.isEmpty()) {
            fuels.add(MIFluids.DIESEL.asFluid());
        }
        List<CompactDieselJeiRecipe> recipes = new ArrayList<>();
        // Each fuel gives one recipe per generator type, so the list holds twice as many entries
        // as there are fuels. For example, 3 fuels give 6 recipes, with all small-generator
        // entries first.
        for (CompactSteamMachineType machineType : new CompactSteamMachineType[] {CompactSteamMachineType.DIESEL_GENERATOR, CompactSteamMachineType.LARGE_DIESEL_GENERATOR}) {
            for (Fluid fuel : fuels) {
                // Only the COMPACT variant at X1 compression is listed; the fuel value is looked
                // up again here rather than kept from the scan.
                recipes.add(new CompactDieselJeiRecipe(machineType, CompactSteamVariant.COMPACT, MekCompressionRatio.X1, fuel, CompactDieselJeiRecipe.fuelEuPerMb(fuel)));
            }
        }
        return recipes;
    }

    @Override
    public RecipeType<CompactDieselJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.category.mekmi.compact_diesel_fuel");
    }

    @Override
    public int getWidth() {
        // Fixed canvas size; the slot, arrow and text positions below are placed within this 235
        // by 82 area.
        return 235;
    }

    @Override
    public int getHeight() {
        return 82;
    }

    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CompactDieselJeiRecipe recipe, IFocusGroup focuses) {
        // One fluid input slot holding a 1000 mB stack; the gauge capacity matches the amount, so
        // the 16 by 16 gauge draws full.
        builder.addSlot(RecipeIngredientRole.INPUT, 12, 33).setStandardSlotBackground().setFluidRenderer(1000L, true, 16, 16).addFluidStack(recipe.fuel(), 1000L);
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CompactDieselJeiRecipe recipe, IFocusGroup focuses) {
        builder.addRecipeArrow().setPosition(53, 35);

        // The machine name is a translation key built from the variant's registry id for this
        // machine type, so it shows as text only if a matching block.mekmi entry exists.
        builder.addText(Component.translatable("jei.mekmi.diesel.machine", Component.translatable("block.mekmi." + recipe.variant().registryId(recipe.machineType()))), 220, 0x404040).setPosition(78, 6);
        // Fuel energy is the int value widened to long, while the output line uses the variant's
        // BigInteger form.
        builder.addText(Component.translatable("jei.mekmi.diesel.fuel_energy", number(recipe.fuelEuPerMb())), 220, 0x404040).setPosition(78, 24);
        builder.addText(Component.translatable("jei.mekmi.diesel.output", number(recipe.outputEuPerTickBig())), 220, 0x404040).setPosition(78, 42);
        // The parallel count comes from the compression ratio value, which is always X1 for the
        // recipes built above.
        builder.addText(Component.translatable("jei.mekmi.diesel.parallel", MekEnergyDisplay.parallel(recipe.compressionRatio().value())), 220, 0x404040).setPosition(78, 60);
    }

    @Override
    public ResourceLocation getRegistryName(CompactDieselJeiRecipe recipe) {
        return recipe.id();
    }

    /**
     * The int fuelEuPerMb value widens to long and selects this overload.
     */
    private static String number(long value) {
        return MekEnergyDisplay.number(value);
    }

    private static String number(BigInteger value) {
        return MekEnergyDisplay.number(value);
    }
}
