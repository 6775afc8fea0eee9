/*
 * Defines a compact universal factory that runs the mod's own universal factory recipe type across
 * 24 item and 16 fluid slots on each side. Recipes are blocked unless a universal template sits in
 * the template inventory. A player can pin one recipe from a candidate list built from the kinds
 * of input currently present. The candidate list is cached and keyed on a hash of the input kinds
 * and template stacks, so banRecipe, the selection queries and cycleRecipeSelection all rebuild it
 * lazily through ensureSelectionCandidates. Only the selected recipe id is saved to NBT, and its
 * holder is resolved again from the candidates after loading.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.inventory.SlotPositions;
import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.components.MachineInventoryComponent;
import aztech.modern_industrialization.machines.gui.MachineGuiParameters;
import aztech.modern_industrialization.machines.guicomponents.ProgressBar;
import aztech.modern_industrialization.machines.guicomponents.RecipeEfficiencyBar;
import aztech.modern_industrialization.machines.init.MachineTier;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import icu.kudikan.mekmi.init.MekmiUniversalFactoryRegistry;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryInventory;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryItemRules;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;
import icu.kudikan.mekmi.machines.guicomponents.CompactUniversalFactoryGuiLayout;
import icu.kudikan.mekmi.machines.recipe.MekmiRecipeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.FluidIngredient;
import org.jetbrains.annotations.Nullable;

public final class CompactUniversalFactoryBlockEntity extends CompactMIProcessingMachineBlockEntity<CompactUniversalFactoryVariant> {
    private static final int ITEM_INPUTS = 24;
    private static final int ITEM_OUTPUTS = 24;
    private static final int FLUID_INPUTS = 16;
    private static final int FLUID_OUTPUTS = 16;

    /**
     * NBT key under which the selected recipe id is stored as a string.
     */
    private static final String SELECTED_RECIPE_KEY = "mekmi_universal_factory_selected_recipe";

    @Nullable
    private ResourceLocation selectedRecipeId;
    @Nullable
    private RecipeHolder<MachineRecipe> selectedRecipeHolder;
    /**
     * The hash the cached candidates were built for. MIN_VALUE marks the cache as stale, so the
     * first lookup rebuilds it.
     */
    private int selectionInputHash = Integer.MIN_VALUE;
    /**
     * Immutable list of candidates sorted by id. It starts empty until a level is available.
     */
    private List<RecipeHolder<MachineRecipe>> selectionCandidates = List.of();

    public CompactUniversalFactoryBlockEntity(BEP bep, CompactUniversalFactoryVariant variant) {
        super(
                bep,
                MekmiRecipeTypes.UNIVERSAL_FACTORY,
                inventory(variant),
                guiParameters(variant),
                new ProgressBar.Params(CompactUniversalFactoryGuiLayout.PROGRESS_X, CompactUniversalFactoryGuiLayout.PROGRESS_Y, "arrow"),
                new RecipeEfficiencyBar.Params(CompactUniversalFactoryGuiLayout.EFFICIENCY_X,
                        CompactUniversalFactoryGuiLayout.EFFICIENCY_Y),
                variant,
                "universal_factory",
                "gui.mekmi.compact_universal_factory.batch",
                ITEM_INPUTS,
                ITEM_OUTPUTS,
                FLUID_INPUTS,
                FLUID_OUTPUTS,
                MachineTier.UNLIMITED
        );
    }

    @Override
    public boolean needsOptionalFluidRecipeCandidates() {
        return true;
    }

    @Override
    public boolean banRecipe(MachineRecipe recipe) {
        // Without a universal template nothing runs; with one, only the selected recipe (if any) is allowed.
        if (super.banRecipe(recipe) || !hasUniversalTemplate()) {
            return true;
        }

        if (selectedRecipeId == null) {
            return false;
        }

        // Refreshes the holder first. If the pinned id is no longer a candidate, the refresh
        // clears the id and leaves the holder null, so this call bans the recipe and later calls
        // allow everything. The check is by reference: the recipe must be the same object as the
        // holder's value.
        ensureSelectionCandidates();
        return selectedRecipeHolder == null || selectedRecipeHolder.value() != recipe;
    }

    public List<RecipeHolder<MachineRecipe>> recipeSelectionCandidates() {
        ensureSelectionCandidates();
        return selectionCandidates;
    }

    public int recipeSelectionCount() {
        return recipeSelectionCandidates().size();
    }

    /**
     * Returns the pinned recipe's position in the candidate list. With no pin it returns 0, and it
     * returns -1 when there are no candidates or the pinned id is absent.
     */
    public int recipeSelectionIndex() {
        List<RecipeHolder<MachineRecipe>> candidates = recipeSelectionCandidates();
        if (candidates.isEmpty()) {
            return -1;
        }

        if (selectedRecipeId == null) {
            return 0;
        }

        for (int i = 0; i < candidates.size(); ++i) {
            if (candidates.get(i).id().equals(selectedRecipeId)) {
                return i;
            }
        }

        return -1;
    }

    @Nullable
    public RecipeHolder<MachineRecipe> recipeSelectionAt(int index) {
        List<RecipeHolder<MachineRecipe>> candidates = recipeSelectionCandidates();
        if (candidates.isEmpty()) {
            return null;
        }

        // Clamps instead of failing. With 3 candidates, index 7 gives 2 and index -4 gives 0.
        int safeIndex = Math.max(0, Math.min(index, candidates.size() - 1));
        return candidates.get(safeIndex);
    }

    public boolean hasExplicitRecipeSelection() {
        return selectedRecipeId != null;
    }

    public void cycleRecipeSelection(boolean backwards) {
        // Selection changes only on the server. The client learns the result through the sync
        // below.
        if (getLevel() == null || getLevel().isClientSide()) {
            return;
        }

        List<RecipeHolder<MachineRecipe>> candidates = recipeSelectionCandidates();
        if (candidates.isEmpty()) {
            return;
        }

        int current = -1;
        if (selectedRecipeId != null) {
            for (int i = 0; i < candidates.size(); ++i) {
                if (candidates.get(i).id().equals(selectedRecipeId)) {
                    current = i;
                    break;
                }
            }
        }

        int next;
        // With no pin (or a pin no longer listed), forward starts at the first candidate and
        // backwards starts at the last. Otherwise the index wraps: with 4 candidates, backwards
        // from 0 gives floorMod(-1, 4) = 3, and forward from 3 gives 0.
        if (current < 0) {
            next = backwards ? candidates.size() - 1 : 0;
        } else {
            next = Math.floorMod(current + (backwards ? -1 : 1), candidates.size());
        }

        selectedRecipeHolder = candidates.get(next);
        selectedRecipeId = selectedRecipeHolder.id();
        // Marks the block entity dirty so the new id is saved, then syncs it to clients.
        setChanged();
        sync(false);
    }

    private void ensureSelectionCandidates() {
        // With no level, nothing can be read, so the cache and selection stay as they are.
        if (getLevel() == null) {
            return;
        }

        int inputHash = selectionInputHash();
        // The list is rebuilt only when the set of input kinds or the template contents change.
        // Amount changes alone keep the cached list.
        if (selectionInputHash == inputHash) {
            return;
        }

        selectionInputHash = inputHash;
        List<RecipeHolder<MachineRecipe>> rebuilt = new ArrayList<>();
        for (RecipeHolder<MachineRecipe> holder : allRecipeHolders()) {
            if (matchesSelectionInputs(holder.value())) {
                rebuilt.add(holder);
            }
        }

        // Sorting by the id string keeps the order stable across rebuilds, so cycling indices stay
        // consistent for the same inputs.
        rebuilt.sort(Comparator.comparing(holder -> holder.id().toString()));
        selectionCandidates = List.copyOf(rebuilt);

        // Re-resolves the pinned holder against the fresh list, and drops the pin if its recipe no
        // longer qualifies.
        if (selectedRecipeId != null) {
            selectedRecipeHolder = null;
            for (RecipeHolder<MachineRecipe> holder : selectionCandidates) {
                if (holder.id().equals(selectedRecipeId)) {
                    selectedRecipeHolder = holder;
                    break;
                }
            }

            if (selectedRecipeHolder == null) {
                selectedRecipeId = null;
            }
        }
    }

    private List<RecipeHolder<MachineRecipe>> allRecipeHolders() {
        Level level = getLevel();
        if (level == null) {
            return List.of();
        }

        // Server levels use the recipe type's cache. Other levels, such as the client, read the
        // recipes without it.
        Collection<RecipeHolder<MachineRecipe>> recipes = level instanceof ServerLevel server
                ? MekmiRecipeTypes.UNIVERSAL_FACTORY.getRecipesWithCache(server)
                : MekmiRecipeTypes.UNIVERSAL_FACTORY.getRecipesWithoutCache(level);
        return new ArrayList<>(recipes);
    }

    /**
     * Mixes the identity of each non-empty input variant in slot order with 31 * hash. Empty or
     * zero-amount slots are skipped, and amounts never take part. The template stacks are mixed in
     * as well, since template ingredients can be satisfied from there.
     */
    private int selectionInputHash() {
        int hash = 1;
        // The first ITEM_INPUTS item stacks and the first FLUID_INPUTS fluid stacks are the input
        // slots, because inventory() lists inputs before outputs.
        for (ConfigurableItemStack item : getInventory().getItemStacks().subList(0, ITEM_INPUTS)) {
            if (!item.getVariant().isBlank() && !CompactExactStackAmount.get(item).isZero()) {
                hash = 31 * hash + item.getVariant().hashCode();
            }
        }

        for (ConfigurableFluidStack fluid : getInventory().getFluidStacks().subList(0, FLUID_INPUTS)) {
            if (!fluid.getVariant().isBlank() && !CompactExactStackAmount.get(fluid).isZero()) {
                hash = 31 * hash + fluid.getVariant().hashCode();
            }
        }

        for (int i = 0; i < CompactAuxiliaryInventory.SLOT_COUNT; ++i) {
            hash = 31 * hash + ItemVariant.of(templateInventory().stack(i)).hashCode();
        }

        return hash;
    }

    private boolean matchesSelectionInputs(MachineRecipe recipe) {
        // Recipes with no inputs at all are never offered for selection.
        if (recipe.itemInputs.isEmpty() && recipe.fluidInputs.isEmpty()) {
            return false;
        }

        boolean hasInput = false;
        for (ConfigurableItemStack item : getInventory().getItemStacks().subList(0, ITEM_INPUTS)) {
            if (!item.getVariant().isBlank() && !CompactExactStackAmount.get(item).isZero()) {
                hasInput = true;
                break;
            }
        }

        if (!hasInput) {
            for (ConfigurableFluidStack fluid : getInventory().getFluidStacks().subList(0, FLUID_INPUTS)) {
                if (!fluid.getVariant().isBlank() && !CompactExactStackAmount.get(fluid).isZero()) {
                    hasInput = true;
                    break;
                }
            }
        }

        // An empty machine has no candidates, even though every recipe's requirements would
        // trivially fail anyway.
        if (!hasInput) {
            return false;
        }

        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            // A zero-probability template ingredient counts as present when the template inventory
            // satisfies it. Otherwise, like any other item input, it needs a matching item in an
            // input slot.
            if (input.probability() <= 0.0F && CompactAuxiliaryItemRules.isTemplateIngredient(input.ingredient())) {
                if (templateInventory().satisfies(input.ingredient())) {
                    continue;
                }
            }

            if (!hasItemIngredient(input.ingredient())) {
                return false;
            }
        }

        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            if (!hasFluidIngredient(input.fluid())) {
                return false;
            }
        }

        // Only presence is checked, never amounts. A recipe needing 2 ingots and 100 mB of water
        // qualifies when the slots hold 1 ingot and any amount of water.
        return true;
    }

    private boolean hasItemIngredient(Ingredient ingredient) {
        for (ConfigurableItemStack item : getInventory().getItemStacks().subList(0, ITEM_INPUTS)) {
            if (!item.getVariant().isBlank() && !CompactExactStackAmount.get(item).isZero() && item.getVariant().test(ingredient)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasFluidIngredient(FluidIngredient ingredient) {
        for (ConfigurableFluidStack fluid : getInventory().getFluidStacks().subList(0, FLUID_INPUTS)) {
            if (!fluid.getVariant().isBlank() && !CompactExactStackAmount.get(fluid).isZero()) {
                // Simple fluid ingredients match by comparing the fluid against each listed stack.
                // Other ingredients are tested against a one-unit stack of the slot's fluid.
                if (ingredient.isSimple()) {
                    for (FluidStack stack : ingredient.getStacks()) {
                        if (fluid.getVariant().getFluid() == stack.getFluid()) {
                            return true;
                        }
                    }
                } else if (ingredient.test(fluid.getVariant().toStack(1))) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void writeAdditionalCompactState(CompoundTag tag, HolderLookup.Provider registries) {
        if (selectedRecipeId != null) {
            tag.putString(SELECTED_RECIPE_KEY, selectedRecipeId.toString());
        }
    }

    @Override
    protected void readAdditionalCompactState(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        // Clears every cached selection field so the next lookup rebuilds the candidates and
        // resolves the holder again from the loaded id.
        selectedRecipeId = null;
        selectedRecipeHolder = null;
        selectionInputHash = Integer.MIN_VALUE;
        selectionCandidates = List.of();

        // An unparsable id makes tryParse return null, which leaves no selection.
        if (tag.contains(SELECTED_RECIPE_KEY, Tag.TAG_STRING)) {
            String serialized = tag.getString(SELECTED_RECIPE_KEY);
            if (!serialized.isEmpty()) {
                selectedRecipeId = ResourceLocation.tryParse(serialized);
            }
        }
    }

    /**
     * Returns true once any template slot holds a universal template. banRecipe depends on this to
     * let recipes run.
     */
    public boolean hasUniversalTemplate() {
        for (int i = 0; i < CompactAuxiliaryInventory.SLOT_COUNT; ++i) {
            if (CompactAuxiliaryItemRules.isUniversalTemplate(templateInventory().stack(i))) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int menuProgressX() {
        // Must stay equal to the x of the ProgressBar.Params passed to the constructor.
        return CompactUniversalFactoryGuiLayout.PROGRESS_X;
    }

    @Override
    public int menuProgressY() {
        // Paired with menuProgressX, this must stay equal to the y of the ProgressBar.Params
        // passed to the constructor.
        return CompactUniversalFactoryGuiLayout.PROGRESS_Y;
    }

    @Override
    protected Block blockForVariant(CompactUniversalFactoryVariant variant) {
        return MekmiUniversalFactoryRegistry.block(variant).get();
    }

    private static MachineGuiParameters guiParameters(CompactUniversalFactoryVariant variant) {
        MachineGuiParameters.Builder builder = new MachineGuiParameters.Builder(ResourceLocation.fromNamespaceAndPath("mekmi", variant.registryId()), false);
        builder.playerInventoryX = CompactUniversalFactoryGuiLayout.INVENTORY_X;
        return builder.build();
    }

    /**
     * Every item slot, input or output, gets the variant's item capacity, and every tank gets the
     * variant's fluid capacity. The counts must match the constants passed to the super
     * constructor and the grids in the position helpers.
     */
    private static MachineInventoryComponent inventory(CompactUniversalFactoryVariant variant) {
        List<ConfigurableItemStack> itemInputs = new ArrayList<>(ITEM_INPUTS);
        List<ConfigurableItemStack> itemOutputs = new ArrayList<>(ITEM_OUTPUTS);

        for (int i = 0; i < ITEM_INPUTS; ++i) {
            ConfigurableItemStack stack = ConfigurableItemStack.standardInputSlot();
            CompactFactorySlotCapacity.set(stack, variant.itemSlotCapacityLong());
            itemInputs.add(stack);
        }

        for (int i = 0; i < ITEM_OUTPUTS; ++i) {
            ConfigurableItemStack stack = ConfigurableItemStack.standardOutputSlot();
            CompactFactorySlotCapacity.set(stack, variant.itemSlotCapacityLong());
            itemOutputs.add(stack);
        }

        List<ConfigurableFluidStack> fluidInputs = new ArrayList<>(FLUID_INPUTS);
        List<ConfigurableFluidStack> fluidOutputs = new ArrayList<>(FLUID_OUTPUTS);

        for (int i = 0; i < FLUID_INPUTS; ++i) {
            fluidInputs.add(ConfigurableFluidStack.standardInputSlot(variant.fluidSlotCapacityLong()));
        }

        for (int i = 0; i < FLUID_OUTPUTS; ++i) {
            fluidOutputs.add(ConfigurableFluidStack.standardOutputSlot(variant.fluidSlotCapacityLong()));
        }

        return new MachineInventoryComponent(itemInputs, itemOutputs, fluidInputs, fluidOutputs, itemPositions(), fluidPositions());
    }

    private static SlotPositions itemPositions() {
        // Each 6 by 4 grid gives 24 positions. They are taken in order, so the first grid goes to
        // the item inputs and the second to the item outputs.
        return new SlotPositions.Builder()
                .addSlots(CompactUniversalFactoryGuiLayout.ITEM_INPUT_X, CompactUniversalFactoryGuiLayout.ITEM_Y, 6, 4)
                .addSlots(CompactUniversalFactoryGuiLayout.ITEM_OUTPUT_X, CompactUniversalFactoryGuiLayout.ITEM_Y, 6, 4)
                .build();
    }

    private static SlotPositions fluidPositions() {
        // Each 4 by 4 grid gives the 16 positions needed for the fluid inputs and then the fluid
        // outputs.
        return new SlotPositions.Builder()
                .addSlots(CompactUniversalFactoryGuiLayout.FLUID_INPUT_X, CompactUniversalFactoryGuiLayout.FLUID_Y, 4, 4)
                .addSlots(CompactUniversalFactoryGuiLayout.FLUID_OUTPUT_X, CompactUniversalFactoryGuiLayout.FLUID_Y, 4, 4)
                .build();
    }

}
