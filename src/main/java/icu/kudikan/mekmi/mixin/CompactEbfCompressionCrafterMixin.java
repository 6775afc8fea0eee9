/*
 * Replaces the crafter's input-taking and output-placing for compression machines with
 * arbitrary-size integer arithmetic, so that one recipe start can run many parallel applications
 * at once. A batch size starts from the parallel multiplier and is cut down by available inputs,
 * catalyst presence, output room (found by binary search) and energy. The simulated item-input
 * call stores that size as pending, tryStartRecipe turns it into the active batch on success, and
 * later fluid and output calls reuse it. The active batch is saved to and read from NBT, and it is
 * cleared once the crafter drops its recipe without energy spent. For behaviors that are not
 * CompactCompressionMachine, the four input and output hooks leave the original methods to run.
 */
package icu.kudikan.mekmi.mixin;

import aztech.modern_industrialization.inventory.AbstractConfigurableStack;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryItemRules;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compact.CompactCrafterBatchState;
import icu.kudikan.mekmi.machines.compact.CompactCrafterRuntime;
import icu.kudikan.mekmi.machines.compact.CompactExactRecipeMath;
import icu.kudikan.mekmi.machines.compact.CompactExactStackAmount;
import icu.kudikan.mekmi.machines.compact.CompactFactoryFluidCapacity;
import icu.kudikan.mekmi.machines.compact.CompactFactorySlotCapacity;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Merged into CrafterComponent, so the crafter itself implements CompactCrafterBatchState; remap =
 * false means the target method names below are used exactly as written.
 */
@Mixin(value = CrafterComponent.class, remap = false)
abstract class CompactEbfCompressionCrafterMixin implements CompactCrafterBatchState {

    /**
     * Shadowed crafter fields: the behavior decides whether the compression path applies, and
     * activeRecipe and usedEnergy decide when the stored batch may be dropped.
     */
    @Shadow @Final private CrafterComponent.Behavior behavior;
    @Shadow private RecipeHolder<MachineRecipe> activeRecipe;
    @Shadow private long usedEnergy;

    /**
     * Batch size committed for the recipe currently running; null means none is committed, and the
     * multiplier or a fresh computation is used instead.
     */
    @Unique private AbsoluteInteger mekmi$activeApplications;
    /**
     * Batch size worked out during a simulated input call and held until tryStartRecipe reports
     * whether the recipe actually started.
     */
    @Unique private AbsoluteInteger mekmi$pendingApplications;

    /**
     * Opens the runtime context at the start of each recipe tick, so code called during the tick
     * can see which crafter is working.
     */
    @Inject(method = "tickRecipe", at = @At("HEAD"))
    private void mekmi$enterCrafterRuntime(CallbackInfoReturnable<Boolean> cir) {
        CompactCrafterRuntime.enter((CrafterComponent) (Object) this);
    }

    /**
     * Closes the runtime context at every normal return of tickRecipe; an exception thrown out of
     * tickRecipe skips this exit.
     */
    @Inject(method = "tickRecipe", at = @At("RETURN"))
    private void mekmi$exitCrafterRuntime(CallbackInfoReturnable<Boolean> cir) {
        CompactCrafterRuntime.exit((CrafterComponent) (Object) this);
    }

    /**
     * A successful start turns the pending batch into the active one; if nothing was simulated,
     * the full multiplier is used. Either way pending is cleared, so a stale estimate cannot leak
     * into the next attempt.
     */
    @Inject(method = "tryStartRecipe", at = @At("RETURN"))
    private void mekmi$commitRecipeBatch(MachineRecipe recipe, CallbackInfoReturnable<Boolean> cir) {
        CompactCrafterBatchState state = this;
        if (cir.getReturnValueZ()) {
            AbsoluteInteger pending = state.mekmi$pendingBatch();
            state.mekmi$setActiveBatch(pending == null ? mekmi$multiplierExact() : pending);
            state.mekmi$setPendingBatch(null);
        } else {
            state.mekmi$setPendingBatch(null);
        }
    }

    /**
     * Both batches are dropped only when the recipe is really gone and no energy has been spent on
     * it; a recipe that was partly powered keeps its batch so that it finishes at the same size.
     */
    @Inject(method = "clearActiveRecipeIfPossible", at = @At("RETURN"))
    private void mekmi$clearRecipeBatch(CallbackInfo ci) {
        if (activeRecipe == null && usedEnergy == 0L) {
            CompactCrafterBatchState state = this;
            state.mekmi$setActiveBatch(null);
            state.mekmi$setPendingBatch(null);
        }
    }

    /**
     * Only the active batch persists, and pending is never saved. A null or zero batch removes the
     * key so that an older value left in the same tag is not read back later.
     */
    @Inject(method = "writeNbt", at = @At("RETURN"))
    private void mekmi$writeRecipeBatch(CompoundTag tag, HolderLookup.Provider registries, CallbackInfo ci) {
        AbsoluteInteger active = mekmi$activeBatch();
        if (active != null && !active.isZero()) {
            tag.put("mekmiActiveApplications", active.toTag());
        } else {
            tag.remove("mekmiActiveApplications");
        }
    }

    /**
     * A missing or unreadable tag leaves active null, so the next start recomputes the batch.
     * Pending is always reset on load because it only lives between a simulation and its start.
     */
    @Inject(method = "readNbt", at = @At("RETURN"))
    private void mekmi$readRecipeBatch(CompoundTag tag, HolderLookup.Provider registries, boolean isUpgradingMachine, CallbackInfo ci) {
        AbsoluteInteger active = null;
        if (tag.contains("mekmiActiveApplications")) {
            try {
                active = AbsoluteInteger.fromTag(tag.getCompound("mekmiActiveApplications"));
            } catch (RuntimeException ignored) {
            }
        }
        CompactCrafterBatchState state = this;
        state.mekmi$setActiveBatch(active);
        state.mekmi$setPendingBatch(null);
    }

    /**
     * Callers receive the result of copy(), so changing the returned value does not alter the
     * stored field.
     */
    @Override
    public AbsoluteInteger mekmi$activeBatch() {
        return mekmi$activeApplications == null ? null : mekmi$activeApplications.copy();
    }

    @Override
    public AbsoluteInteger mekmi$pendingBatch() {
        return mekmi$pendingApplications == null ? null : mekmi$pendingApplications.copy();
    }

    /**
     * Stores the result of copy(), so later changes to the caller's object do not alter the stored
     * batch; null clears the field.
     */
    @Override
    public void mekmi$setActiveBatch(AbsoluteInteger batch) {
        mekmi$activeApplications = batch == null ? null : batch.copy();
    }

    @Override
    public void mekmi$setPendingBatch(AbsoluteInteger batch) {
        mekmi$pendingApplications = batch == null ? null : batch.copy();
    }

    // Adds recipes whose first item input is a catalyst to the returned candidates.
    @Inject(method = "getRecipes()Ljava/lang/Iterable;", at = @At("RETURN"), cancellable = true)
    private void mekmi$includeOptionalFluidRecipes(CallbackInfoReturnable<Iterable<RecipeHolder<MachineRecipe>>> cir) {
        // Only compression machines that ask for optional-fluid candidates get the wider list;
        // every other crafter keeps the original result.
        if (!(this.behavior instanceof CompactCompressionMachine machine) ||
                !machine.needsOptionalFluidRecipeCandidates()) {
            return;
        }
        // The original candidates come first and in their own order; the id set blocks duplicates
        // when the full recipe list is scanned next.
        List<RecipeHolder<MachineRecipe>> extended = new ArrayList<>(); Set<ResourceLocation> ids = new HashSet<>();
        for (RecipeHolder<MachineRecipe> holder : cir.getReturnValue()) { extended.add(holder); ids.add(holder.id()); }
        for (RecipeHolder<MachineRecipe> holder : this.behavior.recipeType().getRecipesWithCache(this.behavior.getCrafterWorld())) {
            MachineRecipe recipe = holder.value();
            // Skips recipes without item inputs, recipes whose first item input has a positive
            // probability, and recipes already listed, because ids.add returns false for a
            // repeated id.
            if (recipe.itemInputs.isEmpty() || recipe.itemInputs.getFirst().probability() > 0 || !ids.add(holder.id())) continue;
            extended.add(holder);
        }
        cir.setReturnValue(extended);
    }

    /**
     * Cancellable HEAD injection: setting a return value skips the original method, while
     * returning without one lets the original take inputs for other behaviors.
     */
    @Inject(method = "takeItemInputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;Z)Z", at = @At("HEAD"), cancellable = true)
    private void mekmi$takeLongItemInputs(MachineRecipe recipe, boolean simulate, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.behavior instanceof CompactCompressionMachine)) return;
        CrafterComponent crafter = (CrafterComponent) (Object) this;
        // A simulated call recomputes the batch and records it as pending; a real call reuses the
        // active or pending batch, so the amount taken matches what was simulated.
        AbsoluteInteger multiplier = mekmi$batchForItemInputs(recipe, crafter, simulate);
        // A zero batch means inputs, catalysts, output room or energy allow no application, so the
        // recipe is refused.
        if (multiplier.isZero()) { cir.setReturnValue(false); return; }
        // Simulation works on the list returned by copyList, while a real run works on the live
        // input stacks that mekmi$shrink reduces.
        List<ConfigurableItemStack> inputs = simulate ? ConfigurableItemStack.copyList(crafter.getInventory().getItemInputs())
                : crafter.getInventory().getItemInputs();
        boolean success = true;
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            if (input.probability() <= 0) {
                // Catalysts are not consumed; template ingredients are checked against the template warehouse.
                if (this.behavior instanceof CompactAuxiliaryMachine auxiliary
                        && auxiliary.hasTemplateWarehouse()
                        && CompactAuxiliaryItemRules.isTemplateIngredient(input.ingredient())) {
                    if (!auxiliary.templateInventory().satisfies(input.ingredient())) success = false;
                    continue;
                }
                boolean present = false;
                for (ConfigurableItemStack stack : inputs) {
                    // A catalyst must be held in full by one non-blank matching stack; amounts
                    // spread over several stacks do not count.
                    if (mekmi$exactAmountOf(stack).compareTo(ParallelNumbers.valueOf(input.amount())) >= 0 && !stack.getVariant().isBlank() && stack.getVariant().test(input.ingredient())) { present = true; break; }
                }
                if (!present) success = false; continue;
            }
            // Each consumed input is scaled by its applications. For example, a batch of 8 with
            // probability 1 and amount 3 needs 24 items in total, which are drawn from matching
            // stacks in slot order.
            AbsoluteInteger applications = mekmi$inputApplications(input.probability(), multiplier, crafter);
            if (applications.isZero()) continue;
            AbsoluteInteger required = ParallelNumbers.multiply(applications, input.amount());
            for (ConfigurableItemStack stack : inputs) {
                ItemVariant variant = stack.getVariant(); AbsoluteInteger available = mekmi$exactAmountOf(stack);
                if (available.isZero() || !variant.test(input.ingredient())) continue;
                // Takes the whole stack when it holds less than the remainder and the remainder
                // otherwise. With a need of 24 and stacks of 10 and 20, this takes 10, then 14.
                AbsoluteInteger taken = available.compareTo(required) < 0 ? available : required.copy();
                if (taken.isZero()) continue;
                // Usage statistics are only recorded on real runs and use a saturated long,
                // because the exact amount can exceed the long range.
                if (!simulate) crafter.getBehavior().getStatsOrDummy().addUsedItems(variant.getItem(), ParallelNumbers.toLongSaturated(taken));
                mekmi$shrink(stack, taken); required.subtract(taken); if (required.isZero()) break;
            }
            // Any shortfall marks failure, but the loop still visits the remaining inputs, so in a
            // real run some stacks may already have been shrunk.
            if (!required.isZero()) success = false;
        }
        cir.setReturnValue(success);
    }

    @Inject(method = "takeFluidInputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;Z)Z", at = @At("HEAD"), cancellable = true)
    private void mekmi$takeLongFluidInputs(MachineRecipe recipe, boolean simulate, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.behavior instanceof CompactCompressionMachine)) return;
        CrafterComponent crafter = (CrafterComponent) (Object) this;
        // Fluid inputs never recompute once a batch is active or pending, so they follow the size
        // fixed by the item-input simulation.
        AbsoluteInteger multiplier = mekmi$batchForCall(recipe, crafter, simulate);
        if (multiplier.isZero()) { cir.setReturnValue(false); return; }
        List<ConfigurableFluidStack> inputs = simulate ? ConfigurableFluidStack.copyList(crafter.getInventory().getFluidInputs())
                : crafter.getInventory().getFluidInputs();
        // When the behavior allows one fluid input per stack, this array marks stacks already
        // drawn from, so two recipe inputs can never share one tank.
        boolean[] used = crafter.getBehavior().oneFluidInputPerStack() ? new boolean[inputs.size()] : null;
        boolean success = true;
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            if (input.probability() <= 0) {
                boolean present = false;
                for (ConfigurableFluidStack stack : inputs) {
                    // As with items, a fluid catalyst must be fully present in one matching tank
                    // and is not drained.
                    if (CompactExactStackAmount.get(stack).compareTo(ParallelNumbers.valueOf(input.amount())) >= 0 && mekmi$fluidIngredientMatch(stack.getVariant(), input)) { present = true; break; }
                }
                if (!present) success = false; continue;
            }
            AbsoluteInteger applications = mekmi$inputApplications(input.probability(), multiplier, crafter);
            if (applications.isZero()) continue;
            AbsoluteInteger required = ParallelNumbers.multiply(applications, input.amount());
            for (int index = 0; index < inputs.size(); index++) {
                if (used != null && used[index]) continue;
                ConfigurableFluidStack stack = inputs.get(index); AbsoluteInteger available = CompactExactStackAmount.get(stack);
                // Tanks whose fluid fails the ingredient or that are empty are skipped before any
                // amount is taken.
                if (!mekmi$fluidIngredientMatch(stack.getVariant(), input) || available.isZero()) continue;
                AbsoluteInteger taken = available.compareTo(required) < 0 ? available : required.copy();
                if (taken.isZero()) continue;
                // A tank is marked only once something is actually taken from it, so an empty or
                // non-matching tank stays free for later inputs.
                if (used != null) used[index] = true;
                if (!simulate) {
                    crafter.getBehavior().getStatsOrDummy().addUsedFluids(stack.getVariant().getFluid(), ParallelNumbers.toLongSaturated(taken));
                }
                mekmi$shrink(stack, taken); required.subtract(taken); if (required.isZero()) break;
            }
            if (!required.isZero()) success = false;
        }
        cir.setReturnValue(success);
    }

    @Inject(method = "putItemOutputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;ZZ)Z", at = @At("HEAD"), cancellable = true)
    private void mekmi$putLongItemOutputs(MachineRecipe recipe, boolean simulate, boolean needsRoomAvailable, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.behavior instanceof CompactCompressionMachine)) return;
        CrafterComponent crafter = (CrafterComponent) (Object) this;
        // Outputs reuse the same batch as inputs, so the amount produced always matches the amount
        // consumed for one start.
        AbsoluteInteger multiplier = mekmi$batchForCall(recipe, crafter, simulate);
        if (multiplier.isZero()) { cir.setReturnValue(false); return; }
        // Variants and amounts are snapshots. Insertion fills the snapshot first, and live stacks
        // are only rewritten after every output has fitted, so an early false return leaves the
        // slots unchanged.
        List<ConfigurableItemStack> stacks = crafter.getInventory().getItemOutputs(); List<ItemVariant> variants = new ArrayList<>(stacks.size());
        ItemVariant[] locked = new ItemVariant[stacks.size()]; AbsoluteInteger[] amounts = new AbsoluteInteger[stacks.size()];
        for (int i = 0; i < stacks.size(); i++) { variants.add(stacks.get(i).getVariant()); amounts[i] = CompactExactStackAmount.get(stacks.get(i)).copy(); }
        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            AbsoluteInteger applications = mekmi$outputApplications(output.probability(), multiplier, crafter);
            if (applications.isZero()) continue;
            AbsoluteInteger amount = ParallelNumbers.multiply(applications, output.amount());
            List<AbsoluteInteger> inserted = new ArrayList<>();
            // If any output cannot be placed in full, the whole call fails and the original method
            // is skipped.
            if (!mekmi$insertItem(stacks, variants, locked, amounts, output.variant(), amount, inserted)) { cir.setReturnValue(false); return; }
            if (!simulate) for (AbsoluteInteger value : inserted) {
                crafter.getBehavior().getStatsOrDummy().addProducedItems(crafter.getBehavior().getCrafterWorld(), output.variant().getItem(), value.toLongSaturated());
            }
        }
        // When room must be reserved, each slot that gained output is machine-locked to the
        // variant recorded for it during insertion.
        if (needsRoomAvailable) for (int i = 0; i < stacks.size(); i++) {
            if (amounts[i].compareTo(CompactExactStackAmount.get(stacks.get(i))) != 0 && locked[i] != null && !locked[i].isBlank()) {
                mekmi$enableItemMachineLock(stacks.get(i), locked[i].getItem());
            }
        }
        // Only slots whose snapshot amount changed are written, first with a saturated long and
        // then with the exact value, because the long may have been clipped.
        if (!simulate) for (int i = 0; i < stacks.size(); i++) {
            ConfigurableItemStack stack = stacks.get(i);
            if (amounts[i].compareTo(CompactExactStackAmount.get(stack)) != 0) {
                // A blank slot has to receive its new key before the amount is set, or the stored
                // amount would belong to no resource.
                if (stack.isResourceBlank()) stack.setKey(variants.get(i));
                stack.setAmount(amounts[i].toLongSaturated());
                CompactExactStackAmount.set(stack, amounts[i]);
            }
        }
        cir.setReturnValue(true);
    }

    @Inject(method = "putFluidOutputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;ZZ)Z", at = @At("HEAD"), cancellable = true)
    private void mekmi$putLongFluidOutputs(MachineRecipe recipe, boolean simulate, boolean needsRoomAvailable, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.behavior instanceof CompactCompressionMachine)) return;
        CrafterComponent crafter = (CrafterComponent) (Object) this;
        AbsoluteInteger multiplier = mekmi$batchForCall(recipe, crafter, simulate);
        if (multiplier.isZero()) { cir.setReturnValue(false); return; }
        List<ConfigurableFluidStack> stacks = crafter.getInventory().getFluidOutputs(); List<FluidVariant> variants = new ArrayList<>(stacks.size());
        FluidVariant[] locked = new FluidVariant[stacks.size()]; AbsoluteInteger[] amounts = new AbsoluteInteger[stacks.size()];
        for (int i = 0; i < stacks.size(); i++) { variants.add(stacks.get(i).getVariant()); amounts[i] = CompactExactStackAmount.get(stacks.get(i)).copy(); }
        for (MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
            AbsoluteInteger applications = mekmi$outputApplications(output.probability(), multiplier, crafter);
            if (applications.isZero()) continue;
            AbsoluteInteger amount = ParallelNumbers.multiply(applications, output.amount());
            // The recipe output is a plain fluid, so it is wrapped as a variant with no extra
            // data, which is the form the snapshot comparisons use.
            FluidVariant variant = FluidVariant.of(output.fluid()); List<AbsoluteInteger> inserted = new ArrayList<>();
            if (!mekmi$insertFluid(stacks, variants, locked, amounts, variant, amount, inserted)) { cir.setReturnValue(false); return; }
            if (!simulate) for (AbsoluteInteger value : inserted) crafter.getBehavior().getStatsOrDummy().addProducedFluids(output.fluid(), value.toLongSaturated());
        }
        if (needsRoomAvailable) for (int i = 0; i < stacks.size(); i++) {
            if (amounts[i].compareTo(CompactExactStackAmount.get(stacks.get(i))) != 0 && locked[i] != null && !locked[i].isBlank()) {
                mekmi$enableFluidMachineLock(stacks.get(i), locked[i].getFluid());
            }
        }
        if (!simulate) for (int i = 0; i < stacks.size(); i++) {
            ConfigurableFluidStack stack = stacks.get(i);
            if (amounts[i].compareTo(CompactExactStackAmount.get(stack)) != 0) {
                if (stack.isResourceBlank()) stack.setKey(variants.get(i));
                stack.setAmount(amounts[i].toLongSaturated());
                CompactExactStackAmount.set(stack, amounts[i]);
            }
        }
        cir.setReturnValue(true);
    }

    @Unique
    private AbsoluteInteger mekmi$computeBatch(MachineRecipe recipe, CrafterComponent crafter) {
        AbsoluteInteger batch = mekmi$multiplierExact(); if (batch.isZero()) return batch;
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            if (input.probability() <= 0) {
                // Catalysts are only checked for availability and do not limit the batch.
                if (!mekmi$hasItemCatalyst(input, crafter)) return ParallelNumbers.valueOf(0L);
                continue;
            }
            // Inputs with no positive amount cannot limit the batch, and they would make the
            // division meaningless.
            if (input.amount() <= 0) continue;
            AbsoluteInteger available = mekmi$itemAvailable(input, crafter);
            batch = mekmi$min(batch, mekmi$divideBy(available, input.amount()));
            if (batch.isZero()) return batch;
        }
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            if (input.probability() <= 0) {
                if (!mekmi$hasFluidCatalyst(input, crafter)) return ParallelNumbers.valueOf(0L);
                continue;
            }
            if (input.amount() <= 0) continue;
            AbsoluteInteger available = mekmi$fluidAvailable(input, crafter);
            batch = mekmi$min(batch, mekmi$divideBy(available, input.amount()));
            if (batch.isZero()) return batch;
        }
        // Output room is checked only after the input limits, so the binary search runs over the
        // smaller range.
        batch = mekmi$capByOutputFit(recipe, crafter, batch);
        if (batch.isZero()) return batch;
        if (this.behavior instanceof CompactCompressionMachine machine) {
            // The per-application energy is at least 1 and at least the behavior's base recipe EU,
            // so the energy cap never receives zero, even for recipes that declare 0 EU.
            long recipeEu = Math.max(1L, Math.max(recipe.eu, crafter.getBehavior().getBaseRecipeEu()));
            batch = machine.capRecipeBatchByEnergy(batch, recipeEu);
        }
        return batch;
    }

    @Unique
    private AbsoluteInteger mekmi$batchForItemInputs(MachineRecipe recipe, CrafterComponent crafter, boolean simulate) {
        CompactCrafterBatchState state = this;
        if (simulate) {
            AbsoluteInteger computed = mekmi$computeBatch(recipe, crafter);
            state.mekmi$setPendingBatch(computed);
            return computed;
        }
        return mekmi$batchForCall(recipe, crafter, false);
    }

    @Unique
    private AbsoluteInteger mekmi$batchForCall(MachineRecipe recipe, CrafterComponent crafter, boolean simulate) {
        CompactCrafterBatchState state = this;
        AbsoluteInteger active = state.mekmi$activeBatch(); if (active != null) return active;
        AbsoluteInteger pending = state.mekmi$pendingBatch(); if (pending != null) return pending;
        AbsoluteInteger computed = mekmi$computeBatch(recipe, crafter);
        if (simulate) state.mekmi$setPendingBatch(computed);
        return computed;
    }

    @Unique
    private static AbsoluteInteger mekmi$itemAvailable(MachineRecipe.ItemInput input, CrafterComponent crafter) {
        AbsoluteInteger available = ParallelNumbers.valueOf(0L);
        for (ConfigurableItemStack stack : crafter.getInventory().getItemInputs())
            if (!stack.getVariant().isBlank() && stack.getVariant().test(input.ingredient()))
                available.add(CompactExactStackAmount.get(stack));
        return available;
    }

    @Unique
    private static AbsoluteInteger mekmi$fluidAvailable(MachineRecipe.FluidInput input, CrafterComponent crafter) {
        AbsoluteInteger available = ParallelNumbers.valueOf(0L); AbsoluteInteger largest = ParallelNumbers.valueOf(0L);
        for (ConfigurableFluidStack stack : crafter.getInventory().getFluidInputs()) {
            if (!mekmi$fluidIngredientMatch(stack.getVariant(), input)) continue;
            AbsoluteInteger amount = CompactExactStackAmount.get(stack);
            if (crafter.getBehavior().oneFluidInputPerStack()) {
                if (amount.compareTo(largest) > 0) largest = amount;
            } else available.add(amount);
        }
        return crafter.getBehavior().oneFluidInputPerStack() ? largest : available;
    }

    @Unique
    private static boolean mekmi$hasItemCatalyst(MachineRecipe.ItemInput input, CrafterComponent crafter) {
        if (crafter.getBehavior() instanceof CompactAuxiliaryMachine auxiliary
                && auxiliary.hasTemplateWarehouse()
                && CompactAuxiliaryItemRules.isTemplateIngredient(input.ingredient())) {
            return auxiliary.templateInventory().satisfies(input.ingredient());
        }
        for (ConfigurableItemStack stack : crafter.getInventory().getItemInputs()) {
            if (mekmi$exactAmountOf(stack).compareTo(
                    ParallelNumbers.valueOf(input.amount())) >= 0 &&
                    !stack.getVariant().isBlank() && stack.getVariant().test(input.ingredient())) {
                return true;
            }
        }
        return false;
    }

    @Unique
    private static boolean mekmi$hasFluidCatalyst(MachineRecipe.FluidInput input, CrafterComponent crafter) {
        for (ConfigurableFluidStack stack : crafter.getInventory().getFluidInputs()) {
            if (CompactExactStackAmount.get(stack).compareTo(ParallelNumbers.valueOf(input.amount())) >= 0 &&
                    mekmi$fluidIngredientMatch(stack.getVariant(), input)) {
                return true;
            }
        }
        return false;
    }

    @Unique
    private static AbsoluteInteger mekmi$divideBy(AbsoluteInteger value, long divisor) {
        if (value == null || value.isZero() || divisor <= 0L) {
            return ParallelNumbers.valueOf(0L);
        }
        BigInteger quotient = ParallelNumbers.toBigInteger(value).divide(BigInteger.valueOf(divisor));
        return ParallelNumbers.fromBigInteger(quotient);
    }

    @Unique
    private static AbsoluteInteger mekmi$min(AbsoluteInteger first, AbsoluteInteger second) {
        return first.compareTo(second) <= 0 ? first.copy() : second.copy();
    }

    @Unique
    private static AbsoluteInteger mekmi$capByOutputFit(MachineRecipe recipe, CrafterComponent crafter,
                                                       AbsoluteInteger upperBound) {
        // Recipes without outputs, or a zero bound, need no search.
        if (upperBound.isZero() || (recipe.itemOutputs.isEmpty() && recipe.fluidOutputs.isEmpty())) {
            return upperBound;
        }
        // Binary search for the largest batch in 0..upperBound whose outputs fit, assuming that a
        // batch that fits means every smaller batch also fits. Rounding middle up ensures progress
        // when low = middle. With bound 10 and room for 6, the middles tried are 5, 8, 6 and 7,
        // and the result is 6.
        BigInteger low = BigInteger.ZERO;
        BigInteger high = ParallelNumbers.toBigInteger(upperBound);
        while (low.compareTo(high) < 0) {
            BigInteger middle = low.add(high).add(BigInteger.ONE).shiftRight(1);
            AbsoluteInteger candidate = ParallelNumbers.fromBigInteger(middle);
            if (mekmi$canFitOutputs(recipe, crafter, candidate)) {
                low = middle;
            } else {
                high = middle.subtract(BigInteger.ONE);
            }
        }
        return ParallelNumbers.fromBigInteger(low);
    }

    @Unique
    private static boolean mekmi$canFitOutputs(MachineRecipe recipe, CrafterComponent crafter,
                                               AbsoluteInteger batch) {
        List<ConfigurableItemStack> itemSlots = crafter.getInventory().getItemOutputs();
        List<ItemVariant> itemVariants = new ArrayList<>(itemSlots.size());
        ItemVariant[] itemLocks = new ItemVariant[itemSlots.size()];
        AbsoluteInteger[] itemAmounts = new AbsoluteInteger[itemSlots.size()];
        for (ConfigurableItemStack slot : itemSlots) {
            itemVariants.add(slot.getVariant());
            itemAmounts[itemVariants.size() - 1] = CompactExactStackAmount.get(slot);
        }
        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            AbsoluteInteger applications = mekmi$outputApplications(
                    output.probability(), batch, crafter);
            if (applications.isZero()) {
                continue;
            }
            AbsoluteInteger amount = ParallelNumbers.multiply(applications, output.amount());
            if (!mekmi$insertItem(itemSlots, itemVariants, itemLocks, itemAmounts,
                    output.variant(), amount, new ArrayList<>())) {
                return false;
            }
        }

        List<ConfigurableFluidStack> fluidSlots = crafter.getInventory().getFluidOutputs();
        List<FluidVariant> fluidVariants = new ArrayList<>(fluidSlots.size());
        FluidVariant[] fluidLocks = new FluidVariant[fluidSlots.size()];
        AbsoluteInteger[] fluidAmounts = new AbsoluteInteger[fluidSlots.size()];
        for (ConfigurableFluidStack slot : fluidSlots) {
            fluidVariants.add(slot.getVariant());
            fluidAmounts[fluidVariants.size() - 1] =
                    CompactExactStackAmount.get(slot);
        }
        // Only the first fluid outputs, up to the behavior's maximum fluid output count, are
        // checked for room.
        int maxFluidOutputs = Math.min(
                recipe.fluidOutputs.size(),
                crafter.getBehavior().getMaxFluidOutputs());
        for (int index = 0; index < maxFluidOutputs; index++) {
            MachineRecipe.FluidOutput output = recipe.fluidOutputs.get(index);
            AbsoluteInteger applications = mekmi$outputApplications(
                    output.probability(), batch, crafter);
            if (!applications.isZero() && !mekmi$insertFluid(fluidSlots, fluidVariants, fluidLocks,
                    fluidAmounts, FluidVariant.of(output.fluid()),
                    ParallelNumbers.multiply(applications, output.amount()), new ArrayList<>())) {
                return false;
            }
        }
        return true;
    }

    @Unique
    private static AbsoluteInteger mekmi$inputApplications(float probability,
            AbsoluteInteger multiplier, CrafterComponent crafter) {
        if (probability <= 0f) return ParallelNumbers.valueOf(0L);
        if (probability >= 1f) return multiplier.copy();
        return CompactExactRecipeMath.probabilityApplications(
                probability, multiplier, mekmi$batchCount(crafter), mekmi$batchIndex(crafter));
    }

    @Unique
    private static AbsoluteInteger mekmi$outputApplications(float probability,
            AbsoluteInteger multiplier, CrafterComponent crafter) {
        if (probability <= 0f) return ParallelNumbers.valueOf(0L);
        if (probability >= 1f) return multiplier.copy();
        return CompactExactRecipeMath.probabilityApplications(
                probability, multiplier, mekmi$batchCount(crafter), mekmi$batchIndex(crafter));
    }

    @Unique
    private static int mekmi$batchCount(CrafterComponent crafter) {
        return crafter.getBehavior() instanceof CompactCompressionMachine machine
                ? machine.probabilityBatchCount() : 1;
    }

    @Unique
    private static int mekmi$batchIndex(CrafterComponent crafter) {
        return crafter.getBehavior() instanceof CompactCompressionMachine machine
                ? machine.probabilityBatchIndex(crafter) : 0;
    }

    @Unique
    private static boolean mekmi$fluidIngredientMatch(FluidVariant resource, MachineRecipe.FluidInput input) {
        if (resource.isBlank()) return false;
        if (input.fluid().isSimple()) {
            for (FluidStack stack : input.fluid().getStacks()) {
                if (resource.equals(FluidVariant.of(stack.getFluid()))) {
                    return true;
                }
            }
            return false;
        }
        return input.fluid().test(resource.toStack(1));
    }

    @Unique
    private static boolean mekmi$insertItem(List<ConfigurableItemStack> slots,
            List<ItemVariant> variants, ItemVariant[] locks, AbsoluteInteger[] amounts,
            ItemVariant output, AbsoluteInteger requested, List<AbsoluteInteger> inserted) {
        // Remaining is reduced in place, so it starts from requested.copy() and the caller's
        // amount stays as it was.
        AbsoluteInteger remaining = requested.copy();
        for (int pass = 0; pass < 2 && !remaining.isZero(); pass++) {
            for (int index = 0; index < slots.size() && !remaining.isZero(); index++) {
                ConfigurableItemStack slot = slots.get(index); ItemVariant current = variants.get(index);
                boolean match = current.equals(output);
                // A slot must match, or be blank during the second pass, and its lock must allow
                // the output.
                if (!(match || pass != 0 && current.isBlank()) || !slot.isResourceAllowedByLock(output)) continue;
                AbsoluteInteger capacity = mekmi$exactCapacityOf(slot);
                AbsoluteInteger space = capacity.copy(); space.subtract(amounts[index]);
                // Over-full or full slots are skipped, so an amount above capacity never produces
                // negative room.
                if (mekmi$isNegative(space) || space.isZero()) continue;
                AbsoluteInteger accepted = space.compareTo(remaining) < 0 ? space : remaining;
                if (accepted.isZero()) continue;
                // Claiming a blank slot updates the variant snapshot, so a later output of another
                // type in the same call treats that slot as taken; the lock candidate is recorded
                // for the optional machine lock.
                if (current.isBlank()) variants.set(index, output); locks[index] = output;
                // Each accepted portion is logged separately, so produced-item statistics add up
                // to the total inserted.
                amounts[index].add(accepted); inserted.add(accepted.copy()); remaining.subtract(accepted);
            }
        }
        return remaining.isZero();
    }

    @Unique
    private static AbsoluteInteger mekmi$exactAmountOf(ConfigurableItemStack stack) {
        return CompactExactStackAmount.get(stack);
    }

    @Unique
    private static AbsoluteInteger mekmi$exactCapacityOf(ConfigurableItemStack stack) {
        // A factory slot reports its enlarged exact capacity unless it still holds the UNEXPANDED
        // marker, in which case the ordinary long capacity is used, floored at zero.
        if (stack instanceof CompactFactorySlotCapacity capacity) {
            AbsoluteInteger value = capacity.mekmi$getFactoryCapacityExact();
            if (value.compareTo(CompactFactorySlotCapacity.UNEXPANDED) != 0) return value;
        }
        return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
    }

    @Unique
    private static void mekmi$shrink(AbstractConfigurableStack<?, ?> stack, AbsoluteInteger amount) {
        if (amount.isZero()) return;
        CompactExactStackAmount exact = (CompactExactStackAmount) stack;
        if (!exact.mekmi$hasExactOverflow()) { stack.decrement(ParallelNumbers.toLongExact(amount)); return; }
        AbsoluteInteger next = exact.mekmi$getExactAmount().copy(); next.subtract(amount);
        stack.setAmount(ParallelNumbers.toLongSaturated(next)); exact.mekmi$setExactAmount(next);
    }

    @Unique
    private static boolean mekmi$isNegative(AbsoluteInteger value) {
        return value.compareTo(ParallelNumbers.valueOf(0L)) < 0;
    }

    @Unique
    private static boolean mekmi$insertFluid(List<ConfigurableFluidStack> slots,
            List<FluidVariant> variants, FluidVariant[] locks, AbsoluteInteger[] amounts,
            FluidVariant output, AbsoluteInteger requested, List<AbsoluteInteger> inserted) {
        AbsoluteInteger remaining = requested.copy();
        for (int pass = 0; pass < 2 && !remaining.isZero(); pass++) {
            for (int index = 0; index < slots.size() && !remaining.isZero(); index++) {
                ConfigurableFluidStack slot = slots.get(index); FluidVariant current = variants.get(index);
                boolean match = current.equals(output);
                if (!(match || pass != 0 && current.isBlank()) || !slot.isResourceAllowedByLock(output)) continue;
                AbsoluteInteger space = mekmi$exactFluidCapacityOf(slot); space.subtract(amounts[index]);
                if (mekmi$isNegative(space) || space.isZero()) continue;
                AbsoluteInteger accepted = space.compareTo(remaining) < 0 ? space : remaining;
                if (accepted.isZero()) continue;
                if (current.isBlank()) variants.set(index, output); locks[index] = output;
                amounts[index].add(accepted); inserted.add(accepted.copy()); remaining.subtract(accepted);
            }
        }
        return remaining.isZero();
    }

    @Unique
    private static void mekmi$enableItemMachineLock(ConfigurableItemStack stack, Item item) {
        if (item == null || item == Items.AIR) return;
        Item locked = stack.getLockedInstance();
        if (locked != null && locked != item) {
            if (!stack.isMachineLocked() || stack.isPlayerLocked()) return;
            stack.disableMachineLock();
        }
        if (stack.getLockedInstance() == null || stack.getLockedInstance() == item) {
            stack.enableMachineLock(item);
        }
    }

    @Unique
    private static void mekmi$enableFluidMachineLock(ConfigurableFluidStack stack, Fluid fluid) {
        if (fluid == null || fluid == Fluids.EMPTY) return;
        Fluid locked = stack.getLockedInstance();
        if (locked != null && locked != fluid) {
            if (!stack.isMachineLocked() || stack.isPlayerLocked()) return;
            stack.disableMachineLock();
        }
        if (stack.getLockedInstance() == null || stack.getLockedInstance() == fluid) {
            stack.enableMachineLock(fluid);
        }
    }

    @Unique
    private static AbsoluteInteger mekmi$exactFluidCapacityOf(ConfigurableFluidStack stack) {
        if (stack instanceof CompactFactoryFluidCapacity capacity) {
            AbsoluteInteger value = capacity.mekmi$getFactoryFluidCapacityExact();
            if (value.compareTo(CompactFactoryFluidCapacity.UNEXPANDED) != 0) return value;
        }
        return ParallelNumbers.valueOf(Math.max(0L, stack.getCapacity()));
    }

    @Unique
    private AbsoluteInteger mekmi$multiplierExact() {
        return this.behavior instanceof CompactCompressionMachine machine
                ? machine.applyExternalParallelism(machine.compressionUpgrades().ratio().parallelProcesses())
                : ParallelNumbers.one();
    }
}
