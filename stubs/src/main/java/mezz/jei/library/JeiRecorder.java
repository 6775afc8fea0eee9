// JEI's part: runs the @JeiPlugin classes in JEI's order and keeps what they register, as JEI does when it loads plugins; written from mekmi's callers.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IIngredientManager;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.material.Fluid;

/**
 * The host side of JEI: loads @JeiPlugin classes, runs their registration in JEI's order and
 * records what they register; lays out recipes through recording builders.
 */
public final class JeiRecorder implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IIngredientManager, IJeiHelpers, IGuiHelper {
    /**
     * Empty focus group passed to every setRecipe and createRecipeExtras call, so a category here
     * never sees a focus; JEI passes the focuses the user looked up.
     */
    public static final IFocusGroup NO_FOCUS = new IFocusGroup() {
    };

    private final List<IModPlugin> plugins = new ArrayList<>();
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final List<Object> hidden = new ArrayList<>();

    /** Instantiates the classes annotated with @JeiPlugin and runs categories, recipes, then catalysts. */
    public static JeiRecorder run(Collection<Class<?>> pluginClasses) throws ReflectiveOperationException {
        JeiRecorder recorder = new JeiRecorder();
        for (Class<?> type : pluginClasses) {
            if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                var constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                recorder.plugins.add((IModPlugin) constructor.newInstance());
            }
        }
        recorder.plugins.forEach(plugin -> plugin.registerCategories(recorder));
        recorder.plugins.forEach(plugin -> plugin.registerRecipes(recorder));
        recorder.plugins.forEach(plugin -> plugin.registerRecipeCatalysts(recorder));
        return recorder;
    }

    public Map<RecipeType<?>, IRecipeCategory<?>> categories() {
        return categories;
    }

    public List<Object> recipes(RecipeType<?> type) {
        return recipes.getOrDefault(type, List.of());
    }

    public Map<RecipeType<?>, List<ItemStack>> catalysts() {
        return catalysts;
    }

    public List<Object> hiddenIngredients() {
        return hidden;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Duplicate recipe category: " + category.getRecipeType().uid());
            }
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public IIngredientManager getIngredientManager() {
        return this;
    }

    @Override
    public void addRecipeCatalyst(ItemLike catalyst, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> type : recipeTypes) {
            catalysts.computeIfAbsent(type, key -> new ArrayList<>()).add(new ItemStack(catalyst));
        }
    }

    @Override
    public <V> void removeIngredientsAtRuntime(IIngredientType<V> ingredientType, Collection<V> ingredients) {
        // Only appends the ingredients, whatever their type, to one list; JEI's manager takes them
        // out of the shown ingredient list.
        hidden.addAll(ingredients);
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        // Gives a record holding a copy of the stack, where JEI gives a drawable that renders the
        // item.
        return new ItemDrawable(stack.copy());
    }

    /** Lays out every recipe of a registered category. */
    public List<Layout> layouts(RecipeType<?> type) {
        IRecipeCategory<?> category = categories.get(type);
        List<Layout> result = new ArrayList<>();
        if (category != null) {
            for (Object recipe : recipes(type)) {
                result.add(layout(category, recipe));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T> Layout layout(IRecipeCategory<T> category, Object recipe) {
        T typed = (T) recipe;
        Layout layout = new Layout(category.getRegistryName(typed), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        category.setRecipe(layout, typed, NO_FOCUS);
        category.createRecipeExtras(layout, typed, NO_FOCUS);
        return layout;
    }

    public record ItemDrawable(ItemStack stack) implements IDrawable {
    }

    public record FluidIngredient(Fluid fluid, long amount) {
    }

    public record Layout(ResourceLocation id, List<Slot> slots, List<Text> texts, List<Arrow> arrows)
            implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public IPlaceable<?> addRecipeArrow() {
            Arrow arrow = new Arrow();
            arrows.add(arrow);
            return arrow;
        }

        @Override
        public ITextWidget addText(Component text, int maxWidth, int maxHeight) {
            Text widget = new Text(text, maxWidth, maxHeight);
            texts.add(widget);
            return widget;
        }
    }

    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<Object> ingredients = new ArrayList<>();
        public boolean standardBackground;
        public long fluidCapacity;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            // Records a flag only; JEI draws the slot background.
            standardBackground = true;
            return this;
        }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Keeps only the capacity; showCapacity, width and height are dropped, where JEI
            // builds a sized fluid renderer from them.
            fluidCapacity = capacity;
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            ingredients.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addFluidStack(Fluid fluid, long amount) {
            ingredients.add(new FluidIngredient(fluid, amount));
            return this;
        }
    }

    public static final class Text implements ITextWidget {
        public final Component text;
        public final int maxWidth;
        public final int maxHeight;
        public int x;
        public int y;

        Text(Component text, int maxWidth, int maxHeight) {
            this.text = text;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        @Override
        public ITextWidget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    public static final class Arrow implements IPlaceable<Arrow> {
        public int x;
        public int y;

        @Override
        public Arrow setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }
}
