/*
 * Lays out one JEI category for compact turbines. It serves both the steam and the plasma turbine,
 * taking its type, title and icon from the machine type passed to the constructor. setRecipe fills
 * one input slot with every accepted fluid at the per-tick use, so JEI cycles through them.
 * createRecipeExtras adds the arrow and text for input rate, output energy, parallel count and EU
 * per mB. The recipes come from the steam and plasma factories of CompactTurbineJeiRecipe, and
 * getRegistryName returns their ids.
 */
package icu.kudikan.mekmi.client.integration.jei;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.init.MekmiSteamRegistry;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;

import java.math.BigInteger;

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

public final class CompactTurbineJeiCategory implements IRecipeCategory<CompactTurbineJeiRecipe> {
    /**
     * Two type keys; each instance reports one of them, so showing both turbines takes two
     * instances.
     */
    public static final RecipeType<CompactTurbineJeiRecipe> STEAM_TURBINE_TYPE = RecipeType.create("mekmi", "compact_steam_turbine", CompactTurbineJeiRecipe.class);
    public static final RecipeType<CompactTurbineJeiRecipe> PLASMA_TURBINE_TYPE = RecipeType.create("mekmi", "compact_plasma_turbine", CompactTurbineJeiRecipe.class);
    private static final int WIDTH = 235;
    private static final int HEIGHT = 78;
    private final RecipeType<CompactTurbineJeiRecipe> recipeType;
    private final Component title;
    private final IDrawable icon;

    public CompactTurbineJeiCategory(IJeiHelpers helpers, CompactSteamMachineType machineType) {
        // Any machine type for which isPlasmaTurbine() is false gets the steam type and title.
        this.recipeType = machineType.isPlasmaTurbine() ? PLASMA_TURBINE_TYPE : STEAM_TURBINE_TYPE;
        // The category name matches the path of the chosen recipe type, so the title key and the
        // type stay in step.
        String categoryName = machineType.isPlasmaTurbine() ? "compact_plasma_turbine" : "compact_steam_turbine";
        this.title = Component.translatable("jei.category.mekmi." + categoryName);
        this.icon = helpers.getGuiHelper().createDrawableItemStack(new ItemStack(MekmiSteamRegistry.item(machineType, CompactSteamVariant.COMPACT).get()));
    }

    @Override
    public RecipeType<CompactTurbineJeiRecipe> getRecipeType() {
        return this.recipeType;
    }

    @Override
    public Component getTitle() {
        return this.title;
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return this.icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, CompactTurbineJeiRecipe recipe, IFocusGroup focuses) {
        // The gauge capacity equals the amount shown, so it always draws full. The amount is the
        // recipe's per-tick input: for example, 1000 EU/t at 8 EU per mB gives 125 mB.
        IRecipeSlotBuilder input = builder.addSlot(RecipeIngredientRole.INPUT, 12, 31).setStandardSlotBackground().setFluidRenderer(recipe.inputMbPerTick(), true, 16, 16);
        // Every listed fluid goes into the same slot, such as steam and heavy-water steam, so JEI
        // rotates them and either fluid finds this recipe.
        for (Fluid fluid : recipe.inputFluids()) {
            input.addFluidStack(fluid, recipe.inputMbPerTick());
        }
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, CompactTurbineJeiRecipe recipe, IFocusGroup focuses) {
        builder.addRecipeArrow().setPosition(53, 33);
        // The input rate sits top left with a narrow 82-pixel wrap; the other lines form a column
        // at x=86.
        builder.addText(Component.translatable("jei.mekmi.turbine.input", number(recipe.inputMbPerTick())), 82, 0x404040).setPosition(5, 6);
        // The output uses the variant's BigInteger form, while the input rate was derived from the
        // long output stored in the recipe.
        builder.addText(Component.translatable("jei.mekmi.turbine.output", number(recipe.outputEuPerTickBig())), 144, 0x404040).setPosition(86, 6);
        builder.addText(Component.translatable("jei.mekmi.turbine.parallel", MekEnergyDisplay.parallel(recipe.compressionRatio().value())), 144, 0x404040).setPosition(86, 32);
        // Shows the fixed EU per mB that the recipe factory chose for this fluid group.
        builder.addText(Component.translatable("jei.mekmi.turbine.conversion", number(recipe.euPerMb())), 144, 0x404040).setPosition(86, 53);
    }

    @Override
    public ResourceLocation getRegistryName(CompactTurbineJeiRecipe recipe) {
        return recipe.id();
    }

    private static String number(long value) {
        return MekEnergyDisplay.number(value);
    }

    private static String number(BigInteger value) {
        return MekEnergyDisplay.number(value);
    }
}
