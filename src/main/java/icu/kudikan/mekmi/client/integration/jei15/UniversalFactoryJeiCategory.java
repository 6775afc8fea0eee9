/*
 * JEI category that lays out one MachineRecipe on a blank 260 by 190 panel. Item inputs go on the
 * left and item outputs on the right, up to 24 of each; fluid inputs and outputs sit below them,
 * up to 16 of each; EU/t and duration are drawn as text beside an arrow. setRecipe places every
 * slot through the slot helper, which gives each slot the standard background and a name built by
 * label. addItemSlot and addFluidSlot then fill the slots with stacks whose shown amounts are
 * clamped. The icon uses the COMPACT universal factory item, so that registry entry must resolve
 * when the category is constructed.
 */
package icu.kudikan.mekmi.client.integration.jei15;

import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

public final class UniversalFactoryJeiCategory implements IRecipeCategory<MachineRecipe> {
    public static final RecipeType<MachineRecipe> TYPE = RecipeType.create("mekmi", "universal_factory",
            MachineRecipe.class);

    private static final int WIDTH = 260;
    private static final int HEIGHT = 190;

    private final IDrawable background;
    private final IDrawable slotBackground;
    private final IDrawable arrow;
    private final IDrawable icon;

    public UniversalFactoryJeiCategory(IJeiHelpers helpers) {
        IGuiHelper guiHelper = helpers.getGuiHelper();
        this.background = guiHelper.createBlankDrawable(WIDTH, HEIGHT);
        this.slotBackground = guiHelper.getSlotDrawable();
        this.arrow = guiHelper.createDrawable(
                new ResourceLocation("modern_industrialization", "textures/gui/jei/arrow.png"),
                0, 0, 24, 17);
        this.icon = guiHelper.createDrawableItemStack(new ItemStack(
                (ItemLike) MekmiUniversalFactoryRegistry.item(CompactUniversalFactoryVariant.COMPACT).get()));
    }

    @Override
    public RecipeType<MachineRecipe> getRecipeType() {
        return TYPE;
    }

    @Override
    public Component getTitle() {
        return Component.m_237115_("rei_categories.mekmi.universal_factory");
    }

    @Override
    public IDrawable getBackground() {
        return background;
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
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
        // Item inputs fill a six-wide grid of 18-pixel cells starting at (6,18). Index 7 is column
        // 1, row 1, so x = 6 + 18 = 24 and y = 18 + 18 = 36. Index 23 reaches y = 72, and inputs
        // past the 24th are not placed.
        for (int index = 0; index < recipe.itemInputs.size() && index < 24; index++) {
            MachineRecipe.ItemInput input = recipe.itemInputs.get(index);
            int x = 6 + index % 6 * 18;
            int y = 18 + index / 6 * 18;
            addItemSlot(builder, RecipeIngredientRole.INPUT, x, y, input.ingredient, input.amount,
                    input.probability, "Input");
        }

        // Same six-wide grid starting at x = 146, so the last column starts at 146 + 5*18 = 236,
        // inside the 260-pixel width.
        for (int index = 0; index < recipe.itemOutputs.size() && index < 24; index++) {
            MachineRecipe.ItemOutput output = recipe.itemOutputs.get(index);
            int x = 146 + index % 6 * 18;
            int y = 18 + index / 6 * 18;
            // Sets the count on a copy, so the recipe's own output stack keeps its amount.
            ItemStack stack = output.getStack().m_41777_();
            // The shown count is clamped to 1..64: an amount of 0 shows 1 and 200 shows 64. The
            // slot name from label still carries the true amount, for example "Output x200".
            stack.m_41764_(Math.max(1, Math.min(64, output.amount)));
            IRecipeSlotBuilder slot = slot(builder, RecipeIngredientRole.OUTPUT, x, y,
                    label("Output", output.amount, output.probability));
            slot.addItemStack(stack);
        }

        // Fluid inputs use a four-wide grid starting at (6,98). Index 5 lands at x = 6 + 18 = 24
        // and y = 98 + 18 = 116. Only the first 16 are placed.
        for (int index = 0; index < recipe.fluidInputs.size() && index < 16; index++) {
            MachineRecipe.FluidInput input = recipe.fluidInputs.get(index);
            int x = 6 + index % 4 * 18;
            int y = 98 + index / 4 * 18;
            addFluidSlot(builder, RecipeIngredientRole.INPUT, x, y, input.fluid, input.amount,
                    input.probability, "Fluid input");
        }

        // Fluid outputs mirror that grid starting at x = 180, so index 3 sits at x = 180 + 54 =
        // 234.
        for (int index = 0; index < recipe.fluidOutputs.size() && index < 16; index++) {
            MachineRecipe.FluidOutput output = recipe.fluidOutputs.get(index);
            int x = 180 + index % 4 * 18;
            int y = 98 + index / 4 * 18;
            addFluidSlot(builder, RecipeIngredientRole.OUTPUT, x, y, output.fluid, output.amount,
                    output.probability, "Fluid output");
        }
    }

    @Override
    public void draw(MachineRecipe recipe, IRecipeSlotsView recipeSlots, GuiGraphics guiGraphics, double mouseX,
                     double mouseY) {
        // The arrow and both text lines sit in the gap between the input and output columns.
        // number groups digits, so a duration of 12345 prints "Time 12,345".
        arrow.draw(guiGraphics, 117, 124);
        Font font = Minecraft.m_91087_().f_91062_;
        guiGraphics.m_280056_(font, "EU/t " + number(recipe.eu), 94, 105, 0x404040, false);
        guiGraphics.m_280056_(font, "Time " + number(recipe.duration), 94, 145, 0x404040, false);
    }

    @Override
    public ResourceLocation getRegistryName(MachineRecipe recipe) {
        // Uses the recipe's own id, the same key the manager plugin uses to drop duplicate
        // recipes.
        return recipe.m_6423_();
    }

    private IRecipeSlotBuilder slot(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, int y,
                                    String label) {
        return builder.addSlot(role, x, y)
                .setBackground(slotBackground, 0, 0)
                .setSlotName(label);
    }

    /**
     * Every stack the ingredient lists is copied and given the clamped count, so a single slot
     * offers all matching items.
     */
    private void addItemSlot(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, int y,
                             Ingredient ingredient, int amount, float probability,
                             String name) {
        IRecipeSlotBuilder slot = slot(builder, role, x, y, label(name, amount, probability));
        List<ItemStack> stacks = new ArrayList<>();
        int displayAmount = Math.max(1, Math.min(64, amount));
        for (ItemStack ingredientStack : ingredient.m_43908_()) {
            ItemStack display = ingredientStack.m_41777_();
            display.m_41764_(displayAmount);
            stacks.add(display);
        }
        // An ingredient that lists no stacks leaves the slot empty, but the slot still has its
        // background and name.
        if (!stacks.isEmpty()) {
            slot.addItemStacks(stacks);
        }
    }

    private void addFluidSlot(IRecipeLayoutBuilder builder, RecipeIngredientRole role, int x, int y,
                              Fluid fluid, long amount, float probability,
                              String name) {
        // The renderer capacity equals the shown amount, so the gauge always draws full. An amount
        // of 0 or less becomes 1, keeping both the capacity and the stack positive.
        long displayAmount = Math.max(1L, amount);
        slot(builder, role, x, y, label(name, amount, probability))
                .setFluidRenderer(displayAmount, true, 16, 16)
                .addFluidStack(fluid, displayAmount);
    }

    private static String label(String name, long amount, float probability) {
        // A probability at or above 0.9999 counts as certain and adds no suffix. With 0.25,
        // label("Output", 3, 0.25f) gives "Output x3 25.0%".
        String chance = probability >= 0.9999f ? "" : String.format(Locale.ROOT, " %.1f%%", probability * 100f);
        return name + " x" + amount + chance;
    }

    private static String number(long value) {
        // Locale.ROOT keeps comma grouping whatever the user's locale, for example 1,024.
        return String.format(Locale.ROOT, "%,d", value);
    }
}
