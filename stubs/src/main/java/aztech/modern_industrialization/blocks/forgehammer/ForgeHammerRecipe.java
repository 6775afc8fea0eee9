// Stand-in for Modern Industrialization (aztech.modern_industrialization.blocks.forgehammer.ForgeHammerRecipe): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.blocks.forgehammer;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

/** Forge hammer: count of the ingredient becomes the result, costing hammerDamage tool durability. */
public record ForgeHammerRecipe(Ingredient ingredient, int count, ItemStack result, int hammerDamage)
        implements Recipe<SingleRecipeInput> {
    public static final RecipeSerializer<ForgeHammerRecipe> SERIALIZER = () -> new StreamCodec<>() {
        @Override
        public ForgeHammerRecipe decode(RegistryFriendlyByteBuf buf) {
            List<ItemStack> items = new ArrayList<>();
            for (int i = buf.readVarInt(); i > 0; i--) {
                items.add(new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation())));
            }
            int count = buf.readVarInt();
            ItemStack result = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), buf.readVarInt());
            return new ForgeHammerRecipe(Ingredient.of(items.toArray(ItemStack[]::new)), count, result, buf.readVarInt());
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buf, ForgeHammerRecipe recipe) {
            ItemStack[] items = recipe.ingredient().getItems();
            buf.writeVarInt(items.length);
            for (ItemStack item : items) {
                buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(item.getItem()));
            }
            buf.writeVarInt(recipe.count());
            buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(recipe.result().getItem()));
            buf.writeVarInt(recipe.result().getCount());
            buf.writeVarInt(recipe.hammerDamage());
        }
    };

    /** MI's forge hammer recipes on vanilla items. */
    public static List<RecipeHolder<ForgeHammerRecipe>> defaults() {
        return List.of(
                new RecipeHolder<>(MI.id("forge_hammer/gravel"), new ForgeHammerRecipe(Ingredient.of(Items.COBBLESTONE), 1, new ItemStack(Items.GRAVEL), 0)),
                new RecipeHolder<>(MI.id("forge_hammer/sand"), new ForgeHammerRecipe(Ingredient.of(Items.GRAVEL), 1, new ItemStack(Items.SAND), 0)));
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return ingredient.test(input.item()) && input.item().getCount() >= count;
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input, HolderLookup.Provider registries) {
        return result.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    @Override
    public RecipeType<?> getType() {
        return MIRegistries.FORGE_HAMMER_RECIPE_TYPE.get();
    }
}
