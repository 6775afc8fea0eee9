/*
 * Registers one recipe-box factory for every MI machine recipe type and for the universal factory
 * type. Each box places item inputs in a grid up to three slots wide and shows non-empty item
 * outputs in a single row. Its bottom text holds the duration, the energy per tick formatted with
 * MekEnergyDisplay, and the counts of special inputs and fluids.
 */
package icu.kudikan.mekmi.guidebook;

import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;

import guideme.compiler.tags.RecipeTypeMappingSupplier;
import guideme.document.block.LytBlock;
import guideme.document.block.LytParagraph;
import guideme.document.block.LytSlotGrid;
import guideme.document.block.recipes.LytStandardRecipeBox;

import icu.kudikan.mekmi.client.gui.MekEnergyDisplay;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * 使用 GuideME 的配方盒展示 MI 配方。
 *
 * <p>MI {@code MachineRecipeType} 本身就是 {@link RecipeType}，因此可以直接注册为配方类型映射。
 * 概率/非消耗输入与流体只在配方盒底部的说明中计数。</p>
 */
public final class MekmiGuideRecipeMappings implements RecipeTypeMappingSupplier {
    @Override
    public void collect(RecipeTypeMappings mappings) {
        for (var type : MIMachineRecipeTypes.getRecipeTypes())
            mappings.add(type, MekmiGuideRecipeMappings::createRecipeBox);
        mappings.add(MekmiRecipeTypes.UNIVERSAL_FACTORY, MekmiGuideRecipeMappings::createRecipeBox);
    }

    private static LytBlock createRecipeBox(RecipeHolder<MachineRecipe> holder) {
        var recipe = holder.value();
        var input = createInputGrid(recipe.itemInputs);
        // Empty output stacks are dropped. If nothing remains, the box shows a blank 1×1 grid and
        // uses a crafting table as its icon instead of the first output.
        var outputStacks = recipe.itemOutputs.stream()
                .map(MachineRecipe.ItemOutput::getStack)
                .filter(stack -> !stack.isEmpty())
                .toList();
        var output = outputStacks.isEmpty() ? new LytSlotGrid(1, 1) : LytSlotGrid.rowFromStacks(outputStacks, true);
        var icon = outputStacks.isEmpty() ? new ItemStack(Items.CRAFTING_TABLE) : outputStacks.get(0);
        // The cast relies on every mapped type being an MI MachineRecipeType; the title uses its
        // registry path.
        var recipeType = (MachineRecipeType) recipe.getType();
        var title = "MI · " + recipeType.getPath();

        String details = recipe.duration + " tick · " + MekEnergyDisplay.format(BigInteger.valueOf(recipe.eu), "FE/t");
        // Counts inputs whose probability is anything but exactly 1, such as the boiler fuel tag
        // input, which has probability 0.
        long specialSlots = recipe.itemInputs.stream().filter(item -> item.probability() != 1f).count();
        if (specialSlots > 0)
            details += " · " + specialSlots + " 个概率/非消耗输入按 MI 原生规则处理";
        if (!recipe.fluidInputs.isEmpty() || !recipe.fluidOutputs.isEmpty())
            details += " · 流体输入 " + recipe.fluidInputs.size() + " / 输出 " + recipe.fluidOutputs.size();

        return LytStandardRecipeBox.builder()
                .title(title)
                .icon(icon)
                .input(input)
                .output(output)
                .addBottom(LytParagraph.of(details))
                .build(holder);
    }

    /**
     * The width is min(3, count) and the height is ceil(count / 3), filled row by row. Example: 5
     * inputs give a 3×2 grid with input 4 at column 1, row 1. No inputs give an empty 1×1 grid.
     */
    private static LytSlotGrid createInputGrid(List<MachineRecipe.ItemInput> inputs) {
        int count = inputs.size();
        int width = count == 0 ? 1 : Math.min(3, count);
        int height = count == 0 ? 1 : (count + 2) / 3;
        var grid = new LytSlotGrid(width, height);
        for (int i = 0; i < count; i++) {
            var input = inputs.get(i);
            grid.setIngredient(i % 3, i / 3, scaledIngredient(input));
        }
        return grid;
    }

    /**
     * Copies each matching stack at the recipe's required amount, so the slot shows how many items
     * are needed rather than one.
     */
    private static Ingredient scaledIngredient(MachineRecipe.ItemInput input) {
        var scaled = Arrays.stream(input.ingredient().getItems())
                .map(stack -> stack.copyWithCount(input.amount()))
                .toArray(ItemStack[]::new);
        return Ingredient.of(scaled);
    }

}
