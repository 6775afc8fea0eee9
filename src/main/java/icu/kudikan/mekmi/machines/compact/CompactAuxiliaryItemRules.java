/*
 * Classifies items for template slots by registry id: the registered universal template item, or
 * any item whose path contains "template" or ends in "_press" or "_mold".
 */
package icu.kudikan.mekmi.machines.compact;

import icu.kudikan.mekmi.init.MekmiAuxiliaryRegistry;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public final class CompactAuxiliaryItemRules {
    private CompactAuxiliaryItemRules() {
    }

    public static boolean isUniversalTemplate(ItemStack stack) {
        return !stack.isEmpty() && stack.is(MekmiAuxiliaryRegistry.UNIVERSAL_TEMPLATE.get());
    }

    public static boolean isTemplateItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (isUniversalTemplate(stack)) {
            return true;
        }
        var id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }
        var path = id.getPath();
        // Example: a path ending in "_press" qualifies even without "template" anywhere in it.
        return path.contains("template") || path.endsWith("_press") || path.endsWith("_mold");
    }

    public static boolean isTemplateIngredient(Ingredient ingredient) {
        if (ingredient == null) {
            return false;
        }
        // Only a regular template item among the listed items makes the ingredient qualify. The
        // universal template item alone never does.
        for (var candidate : ingredient.getItems()) {
            if (isTemplateItem(candidate) && !isUniversalTemplate(candidate)) return true;
        }
        return false;
    }
}
