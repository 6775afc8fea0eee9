/*
 * Builds the JEI category for the compact nuclear reactor: fuel and coolant go in, and steam and
 * depleted fuel come out. recipes() crosses every available nuclear fuel variant with four fixed
 * coolant-to-steam pairs, all at the compact variant and X1 compression, so N fuels give 4N
 * recipes. setRecipe places four slots, with the two inputs on the left and the two outputs on the
 * right. createRecipeExtras adds the arrow and four text lines that show output energy and the
 * parallel count. Every stack, fluid and number shown comes from the recipe record, and
 * getRegistryName returns its id.
 */
package icu.kudikan.mekmi.client.integration.jei;

import aztech.modern_industrialization.MIFluids;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;
import icu.kudikan.mekmi.machines.nuclear.NuclearFuelVariant;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public final class CompactNuclearJeiCategory implements IRecipeCategory<CompactNuclearJeiRecipe> {
    /**
     * Key that joins this category to its recipes; the recipes from recipes() must be registered
     * under this constant.
     */
    public static final RecipeType<CompactNuclearJeiRecipe> TYPE = RecipeType.create("mekmi", "compact_nuclear_operation", CompactNuclearJeiRecipe.class);
    private final IDrawable icon;

    public CompactNuclearJeiCategory(IJeiHelpers helpers) {
        // The icon is the compact nuclear reactor item, read once and reused by getIcon.
        this.icon = helpers.getGuiHelper().createDrawableItemStack(new ItemStack(MekmiSteamRegistry.item(CompactSteamMachineType.NUCLEAR_REACTOR, CompactSteamVariant.COMPACT).get()));
    }

    public static List<CompactNuclearJeiRecipe> recipes() {
        List<CompactNuclearJeiRecipe> recipes = new ArrayList<>();
        // Each coolant is paired with the steam it turns into. The recipe id includes the coolant
        // but not the steam, so each pair needs a distinct coolant to keep the ids unique for a
        // given fuel.
        List<FluidPair> pairs = List.of(
            new FluidPair(Fluids.WATER, MIFluids.STEAM.asFluid()),
            new FluidPair(MIFluids.HEAVY_WATER.asFluid(), MIFluids.HEAVY_WATER_STEAM.asFluid()),
            new FluidPair(MIFluids.HIGH_PRESSURE_WATER.asFluid(), MIFluids.HIGH_PRESSURE_STEAM.asFluid()),
            new FluidPair(MIFluids.HIGH_PRESSURE_HEAVY_WATER.asFluid(), MIFluids.HIGH_PRESSURE_HEAVY_WATER_STEAM.asFluid())
        );
        // The outer loop runs over fuels and the inner loop over pairs, so entries are grouped by
        // fuel. For example, 2 fuels give 8 recipes: the first fuel with water, heavy water,
        // high-pressure water and high-pressure heavy water, then the second fuel with the same
        // four.
        for (NuclearFuelVariant fuel : NuclearFuelVariant.available()) {
            for (FluidPair pair : pairs) {
                recipes.add(new CompactNuclearJeiRecipe(CompactSteamVariant.COMPACT, MekCompressionRatio.X1, fuel, pair.coolant(), pair.steam()));
            }
        }
        return recipes;
    }

    @Override
    public RecipeType<CompactNuclearJeiRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.category.mekmi.compact_nuclear_reactor");
    }

    @Override
    public int getWidth() {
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
    public void setRecipe(IRecipeLayoutBuilder builder, CompactNuclearJeiRecipe recipe, IFocusGroup focuses) {
        // The left column holds the fuel item at the top and the coolant below it at y=48.
        builder.addSlot(RecipeIngredientRole.INPUT, 12, 12).setStandardSlotBackground().addItemStack(recipe.fuel());
        // The coolant shows as 1000 mB, and the steam output below shows as 16 mB. Each gauge's
        // capacity equals its amount, so both draw full. These amounts are fixed here and do not
        // come from the recipe.
        IRecipeSlotBuilder coolant = builder.addSlot(RecipeIngredientRole.INPUT, 12, 48).setStandardSlotBackground().setFluidRenderer(1000L, true, 16, 16);
        coolant.addFluidStack(recipe.coolant(), 1000L);
        IRecipeSlotBuilder steam = builder.addSlot(RecipeIngredientRole.OUTPUT, 86, 12).setStandardSlotBackground().setFluidRenderer(16L, true, 16, 16);
        steam.addFluidStack(recipe.steam(), 16L);
        // The depleted fuel output sits under the steam, and its count is set by the recipe to the
        // fuel variant's size.
        builder.addSlot(RecipeIngredientRole.OUTPUT, 86, 48).setStandardSlotBackground().addItemStack(recipe.depletedFuel());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CompactNuclearJeiRecipe recipe, IFocusGroup focuses) {
        // The arrow sits between the input column at x=12 and the output column at x=86.
        builder.addRecipeArrow().setPosition(52, 31);

        // The text column starts at x=108 with a 135-pixel wrap width, to the right of the output
        // slots.
        builder.addText(Component.translatable("jei.mekmi.nuclear.continuous"), 135, 0x404040).setPosition(108, 5);
        builder.addText(Component.translatable("jei.mekmi.nuclear.coolant"), 135, 0x404040).setPosition(108, 22);
        builder.addText(Component.translatable("jei.mekmi.nuclear.output", number(recipe.outputEuPerTickBig())), 135, 0x404040).setPosition(108, 39);
        // The parallel count comes from the recipe's BigInteger parallel(), which is derived from
        // the variant's processing multiplier.
        builder.addText(Component.translatable("jei.mekmi.nuclear.parallel", MekEnergyDisplay.parallel(recipe.parallel())), 135, 0x404040).setPosition(108, 56);
    }

    @Override
    public ResourceLocation getRegistryName(CompactNuclearJeiRecipe recipe) {
        return recipe.id();
    }

    /**
     * Pairs a coolant with the steam it produces; it is used only to build the list in recipes().
     */
    private record FluidPair(Fluid coolant, Fluid steam) {
    }

    private static String number(long value) {
        return MekEnergyDisplay.number(value);
    }

    /**
     * Formats the BigInteger output energy through MekEnergyDisplay.
     */
    private static String number(BigInteger value) {
        return MekEnergyDisplay.number(value);
    }
}
