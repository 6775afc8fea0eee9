// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Ingredient): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of(), null);
    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(List.of(stacks), null);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(), tag);
    }

    public ItemStack[] getItems() {
        if (tag == null) {
            return stacks.toArray(ItemStack[]::new);
        }
        List<ItemStack> items = new ArrayList<>();
        BuiltInRegistries.ITEM.getTag(tag).ifPresent(set -> set.forEach(h -> items.add(new ItemStack(h.value()))));
        return items.toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (tag != null) {
            return stack.is(tag);
        }
        if (stacks.isEmpty()) {
            return stack.isEmpty();
        }
        return stacks.stream().anyMatch(s -> s.is(stack.getItem()));
    }

    public boolean isEmpty() {
        return tag == null && stacks.isEmpty();
    }
}
