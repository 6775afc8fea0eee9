package icu.kudikan.mekmi.start;

import aztech.modern_industrialization.compat.rei.machines.ReiMachineRecipes;
import aztech.modern_industrialization.machines.init.MIMachineRecipeTypes;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import guideme.Guide;
import guideme.compiler.tags.RecipeCompiler;
import guideme.document.block.LytParagraph;
import guideme.document.block.recipes.LytStandardRecipeBox;
import icu.kudikan.mekmi.guidebook.MekmiGuide;
import java.util.Arrays;
import java.util.stream.Collectors;
import mezz.jei.library.JeiRecorder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.fml.loading.StandInLoader;

/** Issue 14: the JEI categories with one laid-out recipe each, MI's viewer categories with their workstations, a guide recipe box. */
final class RecipeViewers {
    private RecipeViewers() {
    }

    static void print(StandInLoader loader) {
        System.out.println("== JEI categories (one recipe laid out each)");
        JeiRecorder jei = loader.jei();
        jei.categories().forEach((type, category) -> {
            System.out.println(type.uid() + " '" + text(category.getTitle()) + "': " + jei.recipes(type).size() + " recipes, "
                    + jei.catalysts().getOrDefault(type, java.util.List.of()).size() + " catalysts");
            JeiRecorder.Layout layout = jei.layouts(type).getFirst();
            System.out.println("  " + layout.id());
            layout.slots().forEach(s -> System.out.println("    " + s.role + " slot at " + s.x + "," + s.y + ": " + s.ingredients));
            layout.texts().forEach(t -> System.out.println("    text at " + t.x + "," + t.y + ": " + text(t.text)));
        });
        System.out.println("hidden from the ingredient list: " + jei.hiddenIngredients().size());

        System.out.println("== MI viewer categories: mekmi workstations");
        ReiMachineRecipes.categories.forEach((id, params) -> {
            var mekmi = params.workstations.stream().filter(w -> w.getNamespace().equals("mekmi")).toList();
            if (!mekmi.isEmpty()) {
                System.out.println(id + " '" + params.englishName + "': " + mekmi.size() + " (" + mekmi.getFirst() + ", ...)");
            }
        });

        System.out.println("== guide " + MekmiGuide.ID + ": a recipe box");
        MachineRecipe recipe = new MachineRecipe(MIMachineRecipeTypes.MACERATOR, 2, 100);
        recipe.itemInputs.add(new MachineRecipe.ItemInput(Ingredient.of(Items.COBBLESTONE), 1, 1f));
        recipe.itemOutputs.add(new MachineRecipe.ItemOutput(ItemVariant.of(Items.GRAVEL), 1, 1f));
        var box = (LytStandardRecipeBox) RecipeCompiler.createRecipeBox(Guide.byId(MekmiGuide.ID),
                new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "start/macerate"), recipe));
        System.out.println("'" + box.getTitle() + "' icon " + box.getIcon() + ", input " + box.getInput().getWidth() + "x"
                + box.getInput().getHeight() + " " + Arrays.toString(box.getInput().getIngredient(0, 0).getItems()) + ", output "
                + Arrays.toString(box.getOutput().getIngredient(0, 0).getItems()) + ", "
                + ((LytParagraph) box.getBottom().getFirst()).getTextContent());
    }

    private static String text(Component component) {
        if (component.getContents() instanceof TranslatableContents t && t.getArgs().length > 0) {
            return t.getKey() + Arrays.stream(t.getArgs()).map(a -> a instanceof Component c ? text(c) : String.valueOf(a))
                    .collect(Collectors.joining(", ", "(", ")"));
        }
        return component.getString();
    }
}
