// Stand-in for Minecraft 1.21.1 (net.minecraft.world.item.ItemStack): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

/**
 * Keeps only an item, a count, a damage value and one custom data tag, whereas Minecraft keeps a
 * full component map, so comparing, hashing and saving here see no other components.
 */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Void) null);
    /**
     * Writes the count, the item's registry name, the damage and an NBT tag, a different wire
     * format from Minecraft's, which writes the numeric item id and a component patch.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of((buf, stack) -> {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        buf.writeVarInt(stack.getCount());
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        buf.writeVarInt(stack.getDamageValue());
        buf.writeNbt(stack.customData);
    }, buf -> {
        int count = buf.readVarInt();
        if (count <= 0) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        stack.setDamageValue(buf.readVarInt());
        stack.customData = buf.readNbt();
        return stack;
    });

    private final Item item;
    private int count;
    private int damage;
    /** Stands in for the stack's custom data component. */
    private CompoundTag customData;

    private ItemStack(Void empty) {
        this.item = null;
    }

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack result = copyWithCount(taken);
        shrink(taken);
        return result;
    }

    public ItemStack copy() {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.customData = customData == null ? null : customData.copy();
        return copy;
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return BuiltInRegistries.ITEM.wrapAsHolder(getItem()).is(tag);
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize(this);
    }

    public boolean isDamageableItem() {
        return !isEmpty() && item.getMaxDamage(this) > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage(this);
    }

    public int getDamageValue() {
        return damage;
    }

    /**
     * Clamps only at zero; Minecraft also caps the value at the stack's max damage.
     */
    public void setDamageValue(int damage) {
        this.damage = Math.max(0, damage);
    }

    public int getBurnTime(RecipeType<?> type) {
        return isEmpty() ? 0 : item.getBurnTime(this, type);
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) {
            return false;
        }
        return a.isEmpty() && b.isEmpty() || a.damage == b.damage && Objects.equals(a.customData, b.customData);
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * System.identityHashCode(stack.getItem()) + Objects.hash(stack.damage, stack.customData);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    /**
     * Encodes an empty stack as well, with the air item's key and a count of 0, whereas Minecraft
     * throws on an empty stack.
     */
    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        tag.putInt("count", getCount());
        if (damage != 0 || customData != null) {
            CompoundTag components = new CompoundTag();
            if (damage != 0) {
                components.putInt("minecraft:damage", damage);
            }
            if (customData != null) {
                components.put("minecraft:custom_data", customData.copy());
            }
            tag.put("components", components);
        }
        return tag;
    }

    public Tag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        if (tag.isEmpty() || !tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return EMPTY;
        }
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        stack.damage = components.getInt("minecraft:damage");
        if (components.contains("minecraft:custom_data", Tag.TAG_COMPOUND)) {
            stack.customData = components.getCompound("minecraft:custom_data").copy();
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
