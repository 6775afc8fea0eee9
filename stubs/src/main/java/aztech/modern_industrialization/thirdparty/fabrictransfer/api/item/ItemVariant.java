// Stand-in for Modern Industrialization (aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.thirdparty.fabrictransfer.api.item;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage.TransferVariant;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/** An item together with its components; amount-free. */
public final class ItemVariant implements TransferVariant<Item> {
    private static final ItemVariant BLANK = new ItemVariant(ItemStack.EMPTY);

    private final ItemStack template;

    private ItemVariant(ItemStack template) {
        this.template = template;
    }

    public static ItemVariant blank() {
        return BLANK;
    }

    public static ItemVariant of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? BLANK : new ItemVariant(stack.copyWithCount(1));
    }

    public static ItemVariant of(ItemLike item) {
        return item == null || item.asItem() == Items.AIR ? BLANK : new ItemVariant(new ItemStack(item));
    }

    public static ItemVariant fromNbt(CompoundTag tag) {
        if (tag == null || !tag.contains("item")) {
            return BLANK;
        }
        return of(BuiltInRegistries.ITEM.get(ResourceLocation.parse(tag.getString("item"))));
    }

    @Override
    public boolean isBlank() {
        return template.isEmpty();
    }

    @Override
    public Item getObject() {
        return getItem();
    }

    public Item getItem() {
        return template.isEmpty() ? Items.AIR : template.getItem();
    }

    public boolean matches(ItemStack stack) {
        return isBlank() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(template, stack);
    }

    public boolean test(Ingredient ingredient) {
        return !isBlank() && ingredient.test(template);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return isBlank() ? ItemStack.EMPTY : template.copyWithCount(count);
    }

    /**
     * Writes only the item id, so the template's components are lost when read back through
     * fromNbt, unlike the library's variant, which saves them too.
     */
    @Override
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        if (!isBlank()) {
            tag.putString("item", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        }
        return tag;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemVariant other && (isBlank() ? other.isBlank()
                : !other.isBlank() && ItemStack.isSameItemSameComponents(template, other.template));
    }

    @Override
    public int hashCode() {
        return isBlank() ? 0 : ItemStack.hashItemAndComponents(template);
    }

    @Override
    public String toString() {
        return "ItemVariant{" + (isBlank() ? "blank" : BuiltInRegistries.ITEM.getKey(getItem())) + "}";
    }
}
