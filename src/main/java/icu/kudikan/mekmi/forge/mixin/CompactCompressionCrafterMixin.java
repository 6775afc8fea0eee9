/*
 * Swaps in long-valued, upgrade-scaled recipe handling for a CrafterComponent, but only when its
 * behavior is a CompactCompressionMachine; for any other behavior each injection returns at once
 * and the component's own logic runs. getRecipes adds extra recipes from the recipe type. The take
 * methods check zero-probability inputs only for presence and consume the other inputs, scaled by
 * the compression ratio and by probability. The put methods plan every output on snapshot arrays
 * of slot variants and amounts, then copy the plan into the live slots. The probability helpers
 * share the guaranteed yield of fractional inputs and outputs across parallel batches.
 */
package icu.kudikan.mekmi.forge.mixin;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.components.CrafterComponent;
import aztech.modern_industrialization.machines.recipe.MachineRecipe;

import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryItemRules;
import icu.kudikan.mekmi.machines.compact.CompactAuxiliaryMachine;
import icu.kudikan.mekmi.machines.compression.CompactCompressionMachine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.transfer.v1.fluid.FluidVariant;
import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CrafterComponent.class, remap = false)
abstract class CompactCompressionCrafterMixin {
    /**
     * Shadow of the component's final behavior field; every injection tests it against
     * CompactCompressionMachine before changing anything.
     */
    @Shadow
    @Final
    private CrafterComponent.Behavior behavior;

    /**
     * Runs after the original getRecipes, so the original result stays first and in its order, and
     * extra recipes are added after it.
     */
    @Inject(method = "getRecipes()Ljava/lang/Iterable;", at = @At("RETURN"), cancellable = true)
    private void mekmi$includeOptionalFluidRecipes(CallbackInfoReturnable<Iterable<MachineRecipe>> cir) {
        if (!(behavior instanceof CompactCompressionMachine)) {
            return;
        }

        List<MachineRecipe> result = new ArrayList<>();
        // Keys returned by m_6423_ for recipes already in the result, so no recipe is added twice.
        Set<ResourceLocation> seen = new HashSet<>();
        for (MachineRecipe recipe : cir.getReturnValue()) {
            result.add(recipe);
            seen.add(recipe.m_6423_());
        }

        // Walks every recipe of the behavior's recipe type in the crafter world, not just the ones
        // the original method returned.
        for (MachineRecipe recipe : behavior.recipeType().getRecipes(behavior.getCrafterWorld())) {
            // A recipe qualifies only if it has an item input and its first item input's
            // probability is not above zero; a recipe with no item inputs is never added here.
            boolean optionalFluidRecipe = !recipe.itemInputs.isEmpty()
                    && !(recipe.itemInputs.get(0).probability > 0.0F);
            // Set.add returns false for a key already seen, which skips recipes that are already
            // in the result.
            if (optionalFluidRecipe && seen.add(recipe.m_6423_())) {
                result.add(recipe);
            }
        }

        cir.setReturnValue(result);
    }

    /**
     * Injected at HEAD; setting a return value cancels the original, so for compact machines this
     * loop alone decides and performs item consumption.
     */
    @Inject(method = "takeItemInputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;Z)Z",
            at = @At("HEAD"), cancellable = true)
    private void mekmi$takeLongItemInputs(MachineRecipe recipe, boolean simulate, CallbackInfoReturnable<Boolean> cir) {
        if (!(behavior instanceof CompactCompressionMachine)) {
            return;
        }

        long multiplier = mekmi$multiplier();
        CrafterComponent self = (CrafterComponent) (Object) this;
        // When simulating, the loop works on a copied list so the live slots are left alone;
        // otherwise decrements go straight into the live input slots.
        List<ConfigurableItemStack> inputs = simulate
                ? ConfigurableItemStack.copyList(self.getInventory().getItemInputs())
                : self.getInventory().getItemInputs();

        boolean success = true;
        for (MachineRecipe.ItemInput input : recipe.itemInputs) {
            // An input with probability zero or below is never consumed; it only has to be
            // present.
            if (input.probability <= 0.0F) {
                // With a template warehouse, a template ingredient is checked against the template
                // inventory instead of the input slots.
                if (behavior instanceof CompactAuxiliaryMachine auxiliary
                        && auxiliary.hasTemplateWarehouse()
                        && CompactAuxiliaryItemRules.isTemplateIngredient(input.ingredient)) {
                    if (!auxiliary.templateInventory().satisfies(input.ingredient)) {
                        success = false;
                    }
                    continue;
                }

                boolean found = false;
                for (var configurableStack : inputs) {
                    // The presence check uses the recipe's own amount, not scaled by the
                    // multiplier, and one slot must hold that whole amount.
                    if (configurableStack.getAmount() >= input.amount && !configurableStack.getVariant().isBlank()) {
                        if (input.matches(configurableStack.getVariant().toStack())) {
                            found = true;
                            break;
                        }
                    }
                }
                // A missing input marks failure but the loop goes on, so every input is still
                // checked.
                if (!found) {
                    success = false;
                }
                continue;
            }

            // Full-probability inputs take the whole multiplier; fractional ones take this batch's
            // floored share, which can be zero and is then skipped.
            long applications = mekmi$inputApplications(input.probability, multiplier, self);
            if (applications == 0L) {
                continue;
            }
            // multiplyExact throws ArithmeticException instead of wrapping on overflow.
            long remainder = Math.multiplyExact(input.amount, applications);
            // Takes from matching slots in list order until the total is met, e.g. amount 2 times
            // 8 applications is 16, taken as 10 from a slot of 10 and then 6 from the next.
            for (var configurableStack : inputs) {
                ItemVariant variant = configurableStack.getVariant();
                if (configurableStack.getAmount() <= 0L || !input.matches(variant.toStack())) {
                    continue;
                }

                long extracted = Math.min(configurableStack.getAmount(), remainder);
                if (extracted <= 0L) {
                    continue;
                }
                // Usage stats are recorded only for the real run, never for a simulation.
                if (!simulate) {
                    self.getBehavior().getStatsOrDummy().addUsedItems(variant.getItem(), extracted);
                }
                configurableStack.decrement(extracted);
                remainder -= extracted;
                if (remainder == 0L) {
                    break;
                }
            }

            // A leftover means the slots did not hold enough of this input.
            if (remainder > 0L) {
                success = false;
            }
        }

        cir.setReturnValue(success);
    }

    /**
     * Same scheme as the item version, but a slot matches only if its fluid is not blank and
     * equals the recipe fluid.
     */
    @Inject(method = "takeFluidInputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;Z)Z",
            at = @At("HEAD"), cancellable = true)
    private void mekmi$takeLongFluidInputs(MachineRecipe recipe, boolean simulate, CallbackInfoReturnable<Boolean> cir) {
        if (!(behavior instanceof CompactCompressionMachine)) {
            return;
        }

        long multiplier = mekmi$multiplier();
        CrafterComponent self = (CrafterComponent) (Object) this;
        List<ConfigurableFluidStack> inputs = simulate
                ? ConfigurableFluidStack.copyList(self.getInventory().getFluidInputs())
                : self.getInventory().getFluidInputs();

        boolean success = true;
        for (MachineRecipe.FluidInput input : recipe.fluidInputs) {
            if (input.probability <= 0.0F) {
                boolean found = false;
                // As with items, the presence check wants one slot holding the unscaled recipe
                // amount.
                for (var configurableStack : inputs) {
                    if (configurableStack.getAmount() >= input.amount
                            && mekmi$fluidIngredientMatch(configurableStack.getVariant(), input)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    success = false;
                }
                continue;
            }

            long applications = mekmi$inputApplications(input.probability, multiplier, self);
            if (applications == 0L) {
                continue;
            }
            // Overflow in the scaled amount throws rather than wrapping.
            long remainder = Math.multiplyExact(input.amount, applications);
            for (var configurableStack : inputs) {
                if (!mekmi$fluidIngredientMatch(configurableStack.getVariant(), input)
                        || configurableStack.getAmount() <= 0L) {
                    continue;
                }
                long extracted = Math.min(configurableStack.getAmount(), remainder);
                if (extracted <= 0L) {
                    continue;
                }
                if (!simulate) {
                    self.getBehavior().getStatsOrDummy().addUsedFluids(configurableStack.getVariant().getFluid(), extracted);
                }
                configurableStack.decrement(extracted);
                remainder -= extracted;
                if (remainder == 0L) {
                    break;
                }
            }

            if (remainder > 0L) {
                success = false;
            }
        }

        cir.setReturnValue(success);
    }

    /**
     * Cancels the original output insertion for compact machines and places each output's scaled
     * amount across the item output slots.
     */
    @Inject(method = "putItemOutputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;ZZ)Z",
            at = @At("HEAD"), cancellable = true)
    private void mekmi$putLongItemOutputs(MachineRecipe recipe, boolean simulate, boolean actuallyInsert,
            CallbackInfoReturnable<Boolean> cir) {
        if (!(behavior instanceof CompactCompressionMachine)) {
            return;
        }

        long multiplier = mekmi$multiplier();
        CrafterComponent self = (CrafterComponent) (Object) this;
        List<ConfigurableItemStack> outputs = self.getInventory().getItemOutputs();
        // These arrays start as copies of the slots and serve as the plan: the insert helper
        // writes planned variants and amounts into them, never into the slots.
        List<ItemVariant> originalVariants = new ArrayList<>(outputs.size());
        long[] originalAmounts = new long[outputs.size()];
        for (int slot = 0; slot < outputs.size(); slot++) {
            originalVariants.add(outputs.get(slot).getVariant());
            originalAmounts[slot] = outputs.get(slot).getAmount();
        }

        for (MachineRecipe.ItemOutput output : recipe.itemOutputs) {
            long applications = mekmi$outputApplications(output.probability, multiplier, self);
            if (applications == 0L) {
                continue;
            }
            long outputAmount = Math.multiplyExact(output.amount, applications);
            ItemVariant variant = ItemVariant.of(output.item);
            // If any output does not fit, the method returns false before any live slot has
            // changed.
            if (!mekmi$insertItem(outputs, originalVariants, originalAmounts, variant, outputAmount)) {
                cir.setReturnValue(false);
                return;
            }
            if (!simulate) {
                // Produced-item stats are recorded as each output is planned, and only when not
                // simulating.
                self.getBehavior().getStatsOrDummy().addProducedItems(output.item, outputAmount);
            }
        }

        // A slot whose planned amount differs from its live amount got output, so it is locked to
        // the planned variant.
        if (actuallyInsert) {
            for (int slot = 0; slot < outputs.size(); slot++) {
                if (originalAmounts[slot] != outputs.get(slot).getAmount()) {
                    outputs.get(slot).enableMachineLock(originalVariants.get(slot).getItem());
                }
            }
        }

        // The plan is copied into the live slots only on a real run; a simulation ends with the
        // slots as they were.
        if (!simulate) {
            for (int slot = 0; slot < outputs.size(); slot++) {
                ConfigurableItemStack output = outputs.get(slot);
                if (originalAmounts[slot] != output.getAmount()) {
                    // A blank slot that gets output needs its key set to the planned variant
                    // before its amount is written.
                    if (output.isResourceBlank()) {
                        output.setKey(originalVariants.get(slot));
                    }
                    output.setAmount(originalAmounts[slot]);
                }
            }
        }

        cir.setReturnValue(true);
    }

    /**
     * Fluid counterpart of the item output method, with the same plan-then-apply order and the
     * same failure before any live change.
     */
    @Inject(method = "putFluidOutputs(Laztech/modern_industrialization/machines/recipe/MachineRecipe;ZZ)Z",
            at = @At("HEAD"), cancellable = true)
    private void mekmi$putLongFluidOutputs(MachineRecipe recipe, boolean simulate, boolean actuallyInsert,
            CallbackInfoReturnable<Boolean> cir) {
        if (!(behavior instanceof CompactCompressionMachine)) {
            return;
        }

        long multiplier = mekmi$multiplier();
        CrafterComponent self = (CrafterComponent) (Object) this;
        List<ConfigurableFluidStack> outputs = self.getInventory().getFluidOutputs();
        List<FluidVariant> originalVariants = new ArrayList<>(outputs.size());
        long[] originalAmounts = new long[outputs.size()];
        for (int slot = 0; slot < outputs.size(); slot++) {
            originalVariants.add(outputs.get(slot).getVariant());
            originalAmounts[slot] = outputs.get(slot).getAmount();
        }

        for (MachineRecipe.FluidOutput output : recipe.fluidOutputs) {
            long applications = mekmi$outputApplications(output.probability, multiplier, self);
            if (applications == 0L) {
                continue;
            }
            long outputAmount = Math.multiplyExact(output.amount, applications);
            FluidVariant variant = FluidVariant.of(output.fluid);
            if (!mekmi$insertFluid(outputs, originalVariants, originalAmounts, variant, outputAmount)) {
                cir.setReturnValue(false);
                return;
            }
            if (!simulate) {
                self.getBehavior().getStatsOrDummy().addProducedFluids(output.fluid, outputAmount);
            }
        }

        if (actuallyInsert) {
            for (int slot = 0; slot < outputs.size(); slot++) {
                if (originalAmounts[slot] != outputs.get(slot).getAmount()) {
                    outputs.get(slot).enableMachineLock(originalVariants.get(slot).getFluid());
                }
            }
        }

        if (!simulate) {
            for (int slot = 0; slot < outputs.size(); slot++) {
                ConfigurableFluidStack output = outputs.get(slot);
                if (originalAmounts[slot] != output.getAmount()) {
                    if (output.isResourceBlank()) {
                        output.setKey(originalVariants.get(slot));
                    }
                    output.setAmount(originalAmounts[slot]);
                }
            }
        }

        cir.setReturnValue(true);
    }

    /**
     * Number of times an input applies: none at probability zero or below, the full count at one
     * or above, and a floored batch share in between.
     */
    @Unique
    private static long mekmi$inputApplications(float probability, long applications, CrafterComponent self) {
        if (probability <= 0.0F) {
            return 0L;
        }
        if (probability >= 1.0F) {
            return applications;
        }
        return mekmi$probabilityApplications(probability, applications, self);
    }

    /**
     * Same rule as for inputs, used for outputs.
     */
    @Unique
    private static long mekmi$outputApplications(float probability, long applications, CrafterComponent self) {
        if (probability <= 0.0F) {
            return 0L;
        }
        if (probability >= 1.0F) {
            return applications;
        }
        return mekmi$probabilityApplications(probability, applications, self);
    }

    /**
     * Gives the fractional-probability share for this crafter's batch; the guards repeat the
     * callers' checks so the method also stands alone.
     */
    @Unique
    private static long mekmi$probabilityApplications(float probability, long applications, CrafterComponent self) {
        if (applications <= 0L || probability <= 0.0F) {
            return 0L;
        }
        if (probability >= 1.0F) {
            return applications;
        }

        // The guaranteed yield is computed over all batches together;
        // each batch takes its own deterministic range of that total.
        int parallel = 1;
        int batchIndex = 0;
        if (self.getBehavior() instanceof CompactCompressionMachine compact) {
            parallel = Math.max(1, compact.probabilityBatchCount());
            batchIndex = compact.probabilityBatchIndex(self);
        }
        // A batch index outside the batch count falls back to one batch, so this crafter gets the
        // whole floored yield.
        if (batchIndex < 0 || batchIndex >= parallel) {
            parallel = 1;
            batchIndex = 0;
        }
        // All batches together make applications times parallel tries, and the floor is taken over
        // that total rather than per batch.
        long virtualApplications = Math.multiplyExact(applications, (long) parallel);
        long guaranteedForCrafter;
        // Float.toString keeps the decimal form of the float, so 0.7 times 10 gives exactly 7 and
        // not the 6 that the float's binary value 0.69999999 would floor to.
        guaranteedForCrafter = new BigDecimal(Float.toString(probability))
                .multiply(BigDecimal.valueOf(virtualApplications))
                .setScale(0, RoundingMode.FLOOR)
                .longValue();
        // Each batch owns a run of applications starting at applications times its index; e.g.
        // probability 0.3, 4 applications, 3 batches gives floor(3.6) = 3, so batch 0 gets min(4,
        // 3) = 3 and batches 1 and 2 get 0.
        long crafterStart = Math.multiplyExact(applications, (long) batchIndex);
        return Math.max(0L, Math.min(applications, guaranteedForCrafter - crafterStart));
    }

    @Unique
    private static boolean mekmi$fluidIngredientMatch(FluidVariant resource, MachineRecipe.FluidInput input) {
        return !resource.isBlank() && resource.equals(FluidVariant.of(input.fluid));
    }

    /**
     * Places the amount into the planned slot state in up to two passes and returns true only if
     * all of it fits; it updates the plan arrays, not the slots.
     */
    @Unique
    private static boolean mekmi$insertItem(List<ConfigurableItemStack> outputs, List<ItemVariant> originalVariants,
                                            long[] originalAmounts, ItemVariant variant, long amount) {
        long remainder = amount;
        // The first pass fills only slots already planned to hold this variant; the second also
        // uses blank slots, so existing stacks are topped up before new slots are claimed.
        for (int pass = 0; pass < 2 && remainder > 0L; pass++) {
            for (int slot = 0; slot < outputs.size() && remainder > 0L; slot++) {
                ConfigurableItemStack output = outputs.get(slot);
                ItemVariant current = originalVariants.get(slot);
                boolean match = current.equals(variant) || (pass != 0 && current.isBlank());
                // Slots whose lock does not allow the variant are skipped in both passes.
                if (!match || !output.isResourceAllowedByLock(variant)) {
                    continue;
                }

                // Room is measured against the planned amount, e.g. capacity 64 with 50 planned
                // leaves 14, and is clamped to zero if the slot is already over capacity.
                long room = Math.max(0L, output.getCapacity() - originalAmounts[slot]);
                long inserted = Math.min(remainder, room);
                if (inserted <= 0L) {
                    continue;
                }
                // Claiming a blank slot records the variant, so later outputs of the same recipe
                // treat that slot as holding it.
                if (current.isBlank()) {
                    originalVariants.set(slot, variant);
                }
                originalAmounts[slot] = Math.addExact(originalAmounts[slot], inserted);
                remainder -= inserted;
            }
        }
        return remainder == 0L;
    }

    /**
     * Fluid counterpart of the item insert, with the same two passes, lock check and plan updates.
     */
    @Unique
    private static boolean mekmi$insertFluid(List<ConfigurableFluidStack> outputs, List<FluidVariant> originalVariants,
                                             long[] originalAmounts, FluidVariant variant, long amount) {
        long remainder = amount;
        for (int pass = 0; pass < 2 && remainder > 0L; pass++) {
            for (int slot = 0; slot < outputs.size() && remainder > 0L; slot++) {
                ConfigurableFluidStack output = outputs.get(slot);
                FluidVariant current = originalVariants.get(slot);
                boolean match = current.equals(variant) || (pass != 0 && current.isBlank());
                if (!match || !output.isResourceAllowedByLock(variant)) {
                    continue;
                }

                long room = Math.max(0L, output.getCapacity() - originalAmounts[slot]);
                long inserted = Math.min(remainder, room);
                if (inserted <= 0L) {
                    continue;
                }
                if (current.isBlank()) {
                    originalVariants.set(slot, variant);
                }
                originalAmounts[slot] = Math.addExact(originalAmounts[slot], inserted);
                remainder -= inserted;
            }
        }
        return remainder == 0L;
    }

    /**
     * Recipe multiplier, taken from the compression upgrades' ratio, or 1 for any other behavior.
     */
    @Unique
    private long mekmi$multiplier() {
        return behavior instanceof CompactCompressionMachine compact
                ? compact.compressionUpgrades().ratio().value()
                : 1L;
    }
}
