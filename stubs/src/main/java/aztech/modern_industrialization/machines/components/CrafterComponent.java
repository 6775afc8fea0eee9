// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.components.CrafterComponent): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.components;

import aztech.modern_industrialization.inventory.AbstractConfigurableStack;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.IComponent;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.machines.recipe.MachineRecipeType;
import aztech.modern_industrialization.stats.PlayerStatistics;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage.TransferVariant;
import aztech.modern_industrialization.util.Simulation;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * Runs machine recipes: starts the first recipe whose inputs are present, outputs fit and EU is
 * allowed, takes its inputs, spends EU each tick and puts the outputs once all energy is spent.
 */
public class CrafterComponent implements IComponent {
    private final Object owner;
    private final Inventory inventory;
    private final Behavior behavior;

    private RecipeHolder<MachineRecipe> activeRecipe;
    private ResourceLocation delayedActiveRecipe;
    private long usedEnergy;
    private long recipeEnergy;
    private long recipeMaxEu;

    public CrafterComponent(Object owner, Inventory inventory, Behavior behavior) {
        this.owner = owner;
        this.inventory = inventory;
        this.behavior = behavior;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Behavior getBehavior() {
        return behavior;
    }

    public boolean hasActiveRecipe() {
        return activeRecipe != null;
    }

    public float getProgress() {
        return recipeEnergy == 0 ? 0F : (float) usedEnergy / recipeEnergy;
    }

    public long getCurrentRecipeEu() {
        return activeRecipe == null ? 0 : recipeMaxEu;
    }

    /** Runs one tick; returns true if the machine worked this tick. */
    public boolean tickRecipe() {
        if (behavior.getCrafterWorld() == null || behavior.getCrafterWorld().isClientSide() || !behavior.isEnabled()) {
            return false;
        }
        loadDelayedActiveRecipe();
        boolean active = false;

        if (activeRecipe != null && usedEnergy >= recipeEnergy) {
            MachineRecipe recipe = activeRecipe.value();
            if (putItemOutputs(recipe, true, false) && putFluidOutputs(recipe, true, false)) {
                putItemOutputs(recipe, false, false);
                putFluidOutputs(recipe, false, false);
                usedEnergy = 0;
                clearActiveRecipeIfPossible();
            } else {
                return false;
            }
        }

        if (activeRecipe == null) {
            clearActiveRecipeIfPossible();
            for (RecipeHolder<MachineRecipe> holder : getRecipes()) {
                MachineRecipe recipe = holder.value();
                if (recipe.eu > behavior.getMaxRecipeEu() || behavior.banRecipe(recipe)) {
                    continue;
                }
                if (tryStartRecipe(recipe)) {
                    activeRecipe = holder;
                    usedEnergy = 0;
                    recipeMaxEu = Math.max(1, recipe.eu);
                    recipeEnergy = recipeMaxEu * Math.max(1, recipe.duration);
                    break;
                }
            }
        }

        if (activeRecipe != null && usedEnergy < recipeEnergy) {
            // This stub spends a fixed recipeMaxEu each tick, and it never reads getBaseRecipeEu
            // or isOverdriving, unlike Modern Industrialization's crafter, which ramps the EU it
            // spends per tick up through efficiency ticks.
            long step = Math.min(recipeMaxEu, recipeEnergy - usedEnergy);
            long consumed = activeRecipe.value().eu == 0 ? step : behavior.consumeEu(step, Simulation.ACT);
            usedEnergy += consumed;
            active = consumed > 0;
        }
        return active;
    }

    private Iterable<RecipeHolder<MachineRecipe>> getRecipes() {
        return behavior.recipeType().getRecipesWithCache(behavior.getCrafterWorld());
    }

    private void loadDelayedActiveRecipe() {
        if (delayedActiveRecipe == null) {
            return;
        }
        for (RecipeHolder<MachineRecipe> holder : getRecipes()) {
            if (holder.id().equals(delayedActiveRecipe)) {
                activeRecipe = holder;
                break;
            }
        }
        delayedActiveRecipe = null;
        if (activeRecipe == null) {
            usedEnergy = 0;
        }
    }

    /** Checks inputs and room for outputs on copies, then takes the inputs. */
    private boolean tryStartRecipe(MachineRecipe recipe) {
        if (takeItemInputs(recipe, true) && takeFluidInputs(recipe, true)
                && putItemOutputs(recipe, true, true) && putFluidOutputs(recipe, true, true)) {
            takeItemInputs(recipe, false);
            takeFluidInputs(recipe, false);
            return true;
        }
        return false;
    }

    private void clearActiveRecipeIfPossible() {
        if (usedEnergy == 0) {
            activeRecipe = null;
            recipeEnergy = 0;
            recipeMaxEu = 0;
        }
    }

    private boolean takeItemInputs(MachineRecipe recipe, boolean simulate) {
        List<ConfigurableItemStack> stacks = simulate ? ConfigurableItemStack.copyList(inventory.getItemInputs()) : inventory.getItemInputs();
        boolean ok = true;
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            long remaining = input.amount();
            boolean consume = input.probability() >= 1 || (input.probability() > 0 && !simulate
                    && behavior.getCrafterWorld().getRandom().nextFloat() < input.probability());
            for (ConfigurableItemStack stack : stacks) {
                if (remaining == 0) {
                    break;
                }
                ItemVariant variant = stack.getVariant();
                if (stack.isEmpty() || !variant.test(input.ingredient())) {
                    continue;
                }
                long taken = Math.min(remaining, stack.getAmount());
                if (consume || simulate) {
                    if (!simulate) {
                        behavior.getStatsOrDummy().addUsedItems(variant.getItem(), taken);
                    }
                    stack.decrement(taken);
                }
                remaining -= taken;
            }
            ok &= remaining == 0;
        }
        return ok;
    }

    private boolean takeFluidInputs(MachineRecipe recipe, boolean simulate) {
        List<ConfigurableFluidStack> stacks = simulate ? ConfigurableFluidStack.copyList(inventory.getFluidInputs()) : inventory.getFluidInputs();
        boolean[] used = new boolean[stacks.size()];
        boolean ok = true;
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            long remaining = input.amount();
            boolean consume = input.probability() >= 1 || (input.probability() > 0 && !simulate
                    && behavior.getCrafterWorld().getRandom().nextFloat() < input.probability());
            for (int i = 0; i < stacks.size() && remaining > 0; i++) {
                ConfigurableFluidStack stack = stacks.get(i);
                FluidVariant variant = stack.getVariant();
                if (used[i] || stack.isEmpty() || !input.fluid().test(variant.toStack(1))) {
                    continue;
                }
                if (behavior.oneFluidInputPerStack()) {
                    if (stack.getAmount() < remaining) {
                        continue;
                    }
                    used[i] = true;
                }
                long taken = Math.min(remaining, stack.getAmount());
                if (consume || simulate) {
                    if (!simulate) {
                        behavior.getStatsOrDummy().addUsedFluids(variant.getFluid(), taken);
                    }
                    stack.decrement(taken);
                }
                remaining -= taken;
            }
            ok &= remaining == 0;
        }
        return ok;
    }

    private boolean putItemOutputs(MachineRecipe recipe, boolean simulate, boolean needsRoomAvailable) {
        List<ConfigurableItemStack> stacks = simulate ? ConfigurableItemStack.copyList(inventory.getItemOutputs()) : inventory.getItemOutputs();
        boolean ok = true;
        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            if (!simulate && output.probability() < 1
                    && behavior.getCrafterWorld().getRandom().nextFloat() >= output.probability()) {
                continue;
            }
            long inserted = insert(stacks, output.variant(), output.amount());
            if (!simulate && inserted > 0) {
                behavior.getStatsOrDummy().addProducedItems(behavior.getCrafterWorld(), output.variant().getItem(), inserted);
            }
            ok &= inserted == output.amount();
        }
        return ok;
    }

    private boolean putFluidOutputs(MachineRecipe recipe, boolean simulate, boolean needsRoomAvailable) {
        List<ConfigurableFluidStack> stacks = simulate ? ConfigurableFluidStack.copyList(inventory.getFluidOutputs()) : inventory.getFluidOutputs();
        boolean ok = true;
        int outputs = Math.min(recipe.fluidOutputs.size(), behavior.getMaxFluidOutputs());
        for (int o = 0; o < outputs; o++) {
            MachineRecipe.FluidOutput output = recipe.fluidOutputs.get(o);
            if (!simulate && output.probability() < 1
                    && behavior.getCrafterWorld().getRandom().nextFloat() >= output.probability()) {
                continue;
            }
            long inserted = insert(stacks, FluidVariant.of(output.fluid()), output.amount());
            if (!simulate && inserted > 0) {
                behavior.getStatsOrDummy().addProducedFluids(output.fluid(), inserted);
            }
            ok &= inserted == output.amount();
        }
        return ok;
    }

    /** Puts up to amount of the variant into the stacks, first those holding it, then empty ones; returns how much it put. */
    private static <T, K extends TransferVariant<T>> long insert(List<? extends AbstractConfigurableStack<T, K>> stacks, K variant, long amount) {
        long remaining = amount;
        for (int pass = 0; pass < 2 && remaining > 0; pass++) {
            for (AbstractConfigurableStack<T, K> stack : stacks) {
                boolean matches = pass == 0 ? stack.getVariant().equals(variant) && !stack.isEmpty() : stack.isEmpty();
                if (!matches || !stack.isResourceAllowedByLock(variant)) {
                    continue;
                }
                long inserted = Math.min(remaining, stack.getRemainingCapacityFor(variant));
                if (inserted <= 0) {
                    continue;
                }
                stack.setKey(variant);
                stack.increment(inserted);
                remaining -= inserted;
                if (remaining == 0) {
                    break;
                }
            }
        }
        return amount - remaining;
    }

    @Override
    public void writeNbt(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("usedEnergy", usedEnergy);
        tag.putLong("recipeEnergy", recipeEnergy);
        tag.putLong("recipeMaxEu", recipeMaxEu);
        if (activeRecipe != null) {
            tag.putString("activeRecipe", activeRecipe.id().toString());
        } else if (delayedActiveRecipe != null) {
            tag.putString("activeRecipe", delayedActiveRecipe.toString());
        } else {
            tag.remove("activeRecipe");
        }
    }

    @Override
    public void readNbt(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine) {
        usedEnergy = tag.getLong("usedEnergy");
        recipeEnergy = tag.getLong("recipeEnergy");
        recipeMaxEu = tag.getLong("recipeMaxEu");
        activeRecipe = null;
        delayedActiveRecipe = tag.contains("activeRecipe") ? ResourceLocation.parse(tag.getString("activeRecipe")) : null;
    }

    public interface Inventory {
        List<ConfigurableItemStack> getItemInputs();

        List<ConfigurableItemStack> getItemOutputs();

        List<ConfigurableFluidStack> getFluidInputs();

        List<ConfigurableFluidStack> getFluidOutputs();
    }

    public interface Behavior {
        /** Spends up to maxEu; returns what was spent. */
        long consumeEu(long maxEu, Simulation simulation);

        MachineRecipeType recipeType();

        long getBaseRecipeEu();

        long getMaxRecipeEu();

        ServerLevel getCrafterWorld();

        /** False pauses the crafter (redstone control). */
        default boolean isEnabled() {
            return true;
        }

        default boolean banRecipe(MachineRecipe recipe) {
            return false;
        }

        default boolean isOverdriving() {
            return false;
        }

        default int getMaxFluidOutputs() {
            return Integer.MAX_VALUE;
        }

        default boolean oneFluidInputPerStack() {
            return false;
        }

        default PlayerStatistics getStatsOrDummy() {
            return PlayerStatistics.DUMMY;
        }
    }
}
