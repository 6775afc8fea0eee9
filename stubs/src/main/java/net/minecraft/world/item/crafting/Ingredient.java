// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.crafting.Ingredient): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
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
    private final List<ItemStack> stacks;
    private final TagKey<Item> tag;

    private Ingredient(List<ItemStack> stacks, TagKey<Item> tag) {
        this.stacks = stacks;
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return of(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    /**
     * Empty stacks are kept in the list here, whereas Minecraft's Ingredient.of filters them out
     * before building its values.
     */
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

    /** {"tag": id} or {"item": id}; an ingredient of no item has no JSON form. */
    public JsonObject toJson() {
        // Minecraft 1.21.1's Ingredient has no toJson and is written through its codec instead, so
        // this method exists only in the stub.
        JsonObject json = new JsonObject();
        if (tag != null) {
            json.addProperty("tag", tag.location().toString());
        } else if (stacks.size() == 1 && !stacks.getFirst().isEmpty()) {
            json.addProperty("item", BuiltInRegistries.ITEM.getKey(stacks.getFirst().getItem()).toString());
        } else {
            throw new IllegalStateException("Ingredient has no single item: " + stacks);
        }
        return json;
    }
}
