/*
 * Builds NeoForge item, fluid and energy capability handlers for the machines. ItemView and
 * FluidView read and write a machine's own MI stack lists, and every executed change passes
 * through addAmount, so the exact amount and the long amount move together. JoinedItems and
 * JoinedFluids then stitch such views into one handler per side, and add direction gates on top of
 * those the views already apply. Views over the same list share the live stacks, so a change
 * through one is seen at once through any other. EnergyView only restricts the direction of an
 * existing energy storage.
 */
package icu.kudikan.mekmi.machines.compact;

import aztech.modern_industrialization.inventory.AbstractConfigurableStack;
import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.item.ItemVariant;

import icu.kudikan.mekmi.integration.energy.MekFeEnergyAdapter;
import icu.kudikan.parallelapi.ParallelNumbers;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

import sonar.fluxnetworks.api.energy.AbsoluteInteger;

/**
 * Sided capability views over the machines' MI stacks. Writes go straight into the stacks; stack
 * amounts are long (or exact) and the compact capacities come from the stacks themselves, so the
 * int API of the handlers is clamped. onChanged runs after every executed change.
 */
public final class CompactSidedHandlers {
    /**
     * This no-op callback is used when no change notification is wanted.
     */
    private static final Runnable NO_CHANGE = () -> {
    };

    private CompactSidedHandlers() {
    }

    /**
     * This overload uses the no-op callback and an insert filter that accepts every stack.
     */
    public static IItemHandler longItemStorage(List<ConfigurableItemStack> slots, boolean insert, boolean extract) {
        return longItemStorage(slots, insert, extract, NO_CHANGE);
    }

    public static IItemHandler longItemStorage(List<ConfigurableItemStack> slots, boolean insert, boolean extract,
                                               Runnable onChanged) {
        return longItemStorage(slots, insert, extract, onChanged, stack -> true);
    }

    public static IItemHandler longItemStorage(List<ConfigurableItemStack> slots, boolean insert, boolean extract,
                                               Runnable onChanged, Predicate<ItemStack> insertFilter) {
        return new ItemView(slots, insert, extract, onChanged, insertFilter);
    }

    /**
     * Items the auxiliary handler accepts go to the shared auxiliary slot, whatever slot they are
     * offered to. Everything else goes to the primary lane of that slot.
     */
    public static IItemHandler factoryItemInput(IItemHandler primaryLanes, IItemHandler auxiliary) {
        // Auxiliary slots are tried before the primary lanes. The first auxiliary slot that
        // validates gets the whole insert, and its remainder is returned without trying the
        // others. Example: with 3 lanes and 1 auxiliary slot this view has 4 slots, and a
        // non-auxiliary item offered to slot 3 comes back unchanged.
        return new JoinedItems(true, false, primaryLanes, auxiliary) {
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                for (int index = 0; index < auxiliary.getSlots(); index++) {
                    if (auxiliary.isItemValid(index, stack)) {
                        return auxiliary.insertItem(index, stack, simulate);
                    }
                }
                return slot < primaryLanes.getSlots() ? primaryLanes.insertItem(slot, stack, simulate) : stack;
            }
        };
    }

    /**
     * The input view allows inserts and refuses extracts for every slot of the wrapped handler.
     */
    public static IItemHandler itemInput(IItemHandler items) {
        return new JoinedItems(true, false, items);
    }

    /**
     * The output view allows extracts and refuses inserts; the wrapped handler's own gates still
     * apply.
     */
    public static IItemHandler itemOutput(IItemHandler items) {
        return new JoinedItems(false, true, items);
    }

    /**
     * Both directions are open for the joined view, so each part's own insert and extract flags
     * decide what actually moves.
     */
    public static IItemHandler itemInputOutput(IItemHandler input, IItemHandler output) {
        return new JoinedItems(true, true, input, output);
    }

    public static IFluidHandler fluidInput(List<ConfigurableFluidStack> tanks, Runnable onChanged) {
        return new FluidView(tanks, true, false, onChanged);
    }

    public static IFluidHandler fluidOutput(List<ConfigurableFluidStack> tanks, Runnable onChanged) {
        return new FluidView(tanks, false, true, onChanged);
    }

    /**
     * Fills go to the input handler, drains come from the output handler.
     */
    public static IFluidHandler fluidInputOutput(IFluidHandler input, IFluidHandler output) {
        return new JoinedFluids(input, output);
    }

    /**
     * With no tanks and both gates off, fill returns 0 and both drains return EMPTY.
     */
    public static IFluidHandler disabledFluid() {
        return new FluidView(List.of(), false, false, NO_CHANGE);
    }

    /**
     * The input view passes receives through and reports 0 for every extract.
     */
    public static IEnergyStorage energyInput(MekFeEnergyAdapter energy) {
        return new EnergyView(energy, true);
    }

    public static IEnergyStorage energyOutput(MekFeEnergyAdapter energy) {
        return new EnergyView(energy, false);
    }

    /**
     * Returns at the first non-empty slot; a handler with no slots gives false.
     */
    public static boolean hasItem(IItemHandler items) {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            if (!items.getStackInSlot(slot).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasFluid(IFluidHandler fluids) {
        for (int tank = 0; tank < fluids.getTanks(); tank++) {
            if (!fluids.getFluidInTank(tank).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private static int clamp(long amount) {
        // Negative amounts become 0 and anything above the int range saturates, so 3,000,000,000
        // reads as 2,147,483,647.
        return (int) Math.min(Integer.MAX_VALUE, Math.max(0L, amount));
    }

    /**
     * Adds delta (negative to take) to the stack's exact amount; a stack taken down to zero is
     * emptied.
     */
    private static void addAmount(AbstractConfigurableStack<?, ?> stack, long delta) {
        // Every stack passed here must implement CompactExactStackAmount, or this cast throws.
        AbsoluteInteger amount = ((CompactExactStackAmount) stack).mekmi$getExactAmount();
        AbsoluteInteger change = ParallelNumbers.valueOf(Math.abs(delta));
        if (delta >= 0) {
            amount.add(change);
        } else {
            amount.subtract(change);
        }
        if (amount.isZero()) {
            stack.empty();
        } else {
            // The MI stack gets the long value saturated from the exact amount, and the exact
            // amount is stored back beside it.
            stack.setAmount(ParallelNumbers.toLongSaturated(amount));
            ((CompactExactStackAmount) stack).mekmi$setExactAmount(amount);
        }
    }

    private record ItemView(List<ConfigurableItemStack> slots, boolean insert, boolean extract, Runnable onChanged,
                            Predicate<ItemStack> filter) implements IItemHandler {
        @Override
        public int getSlots() {
            return slots.size();
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            ConfigurableItemStack stack = slots.get(slot);
            // Counts above the int range are reported as Integer.MAX_VALUE.
            return stack.isEmpty() ? ItemStack.EMPTY : stack.getVariant().toStack(clamp(stack.getAmount()));
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // isItemValid covers the view's insert flag, the filter and the slot lock in one
            // check.
            if (stack.isEmpty() || !isItemValid(slot, stack)) {
                return stack;
            }
            ConfigurableItemStack target = slots.get(slot);
            ItemVariant variant = ItemVariant.of(stack);
            // A slot already holding a different variant refuses the whole stack.
            if (!target.isEmpty() && !target.getVariant().equals(variant)) {
                return stack;
            }
            // Example: 64 offered into a slot with 10 free moves 10 and returns a stack of 54. A
            // negative remaining capacity counts as 0.
            int moved = (int) Math.min(stack.getCount(), Math.max(0L, target.getRemainingCapacityFor(variant)));
            if (moved <= 0) {
                return stack;
            }
            if (!simulate) {
                // An empty slot takes the variant's key first, so the added amount belongs to that
                // item.
                if (target.isEmpty()) {
                    target.setKey(variant);
                }
                addAmount(target, moved);
                onChanged.run();
            }
            // Simulation returns the same remainder without touching the slot or running
            // onChanged.
            return stack.copyWithCount(stack.getCount() - moved);
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            ConfigurableItemStack source = slots.get(slot);
            // Extraction depends only on the extract flag, not on the insert flag or the filter.
            if (!extract || amount <= 0 || source.isEmpty()) {
                return ItemStack.EMPTY;
            }
            // Example: asking for 64 from a slot holding 5 returns 5 and empties the slot.
            int moved = (int) Math.min(amount, source.getAmount());
            ItemStack result = source.getVariant().toStack(moved);
            if (!simulate) {
                addAmount(source, -moved);
                onChanged.run();
            }
            return result;
        }

        @Override
        public int getSlotLimit(int slot) {
            // The slot limit reports the stack's capacity clamped to the int range.
            return clamp(slots.get(slot).getCapacity());
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return insert && filter.test(stack) && slots.get(slot).isResourceAllowedByLock(stack.getItem());
        }
    }

    /**
     * Several item handlers seen as one, slot after slot, with inserts and extracts gated.
     */
    private static class JoinedItems implements IItemHandler {
        private final boolean insert;
        private final boolean extract;
        /**
         * The order of the parts fixes the numbering: the first part's slots come first, then the
         * next part's.
         */
        private final IItemHandler[] parts;

        JoinedItems(boolean insert, boolean extract, IItemHandler... parts) {
            this.insert = insert;
            this.extract = extract;
            this.parts = parts;
        }

        @Override
        public int getSlots() {
            int slots = 0;
            for (IItemHandler part : parts) {
                slots += part.getSlots();
            }
            return slots;
        }

        /**
         * The one-element array carries the index in and out, and each skipped part's slot count
         * is subtracted from it. Example: with parts of 2 and 3 slots, slot 3 resolves to the
         * second part at local index 1. The exception message shows what is left of the index
         * after subtracting, not the original slot number.
         */
        private IItemHandler part(int[] slot) {
            for (IItemHandler part : parts) {
                if (slot[0] < part.getSlots()) {
                    return part;
                }
                slot[0] -= part.getSlots();
            }
            throw new IndexOutOfBoundsException("Slot " + slot[0] + " out of range");
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            int[] local = {slot};
            return part(local).getStackInSlot(local[0]);
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            int[] local = {slot};
            // A closed gate returns the offered stack unchanged and never calls the part.
            return insert ? part(local).insertItem(local[0], stack, simulate) : stack;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            int[] local = {slot};
            // A closed extract gate returns EMPTY without consulting the part.
            return extract ? part(local).extractItem(local[0], amount, simulate) : ItemStack.EMPTY;
        }

        @Override
        public int getSlotLimit(int slot) {
            int[] local = {slot};
            return part(local).getSlotLimit(local[0]);
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            int[] local = {slot};
            // Validity also honours the insert gate, so an output-only view reports every item
            // invalid.
            return insert && part(local).isItemValid(local[0], stack);
        }
    }

    private record FluidView(List<ConfigurableFluidStack> tanks, boolean fill, boolean drain, Runnable onChanged)
            implements IFluidHandler {
        @Override
        public int getTanks() {
            return tanks.size();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            ConfigurableFluidStack stack = tanks.get(tank);
            return stack.isEmpty() ? FluidStack.EMPTY : stack.getVariant().toStack(clamp(stack.getAmount()));
        }

        @Override
        public int getTankCapacity(int tank) {
            return clamp(tanks.get(tank).getCapacity());
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // This checks only the fill flag and the lock, not what the tank holds now or how much
            // space it has.
            return fill && tanks.get(tank).isResourceAllowedByLock(FluidVariant.of(stack.getFluid()));
        }

        /**
         * Tanks already holding the fluid are filled first, then empty ones.
         */
        @Override
        public int fill(FluidStack resource, FluidAction action) {
            if (!fill || resource.isEmpty()) {
                return 0;
            }
            FluidVariant variant = FluidVariant.of(resource.getFluid());
            int filled = 0;
            // Pass 0 tops up tanks that already hold the fluid and pass 1 uses empty ones.
            // Example: 1500 offered, tank A of the same fluid with 500 free and tank B empty with
            // 4000 free: A gets 500, then B gets 1000, and 1500 is filled.
            for (int pass = 0; pass < 2; pass++) {
                for (ConfigurableFluidStack tank : tanks) {
                    boolean matches = pass == 0 ? !tank.isEmpty() && tank.getVariant().equals(variant) : tank.isEmpty();
                    if (!matches || !tank.isResourceAllowedByLock(variant)) {
                        continue;
                    }
                    int moved = (int) Math.min(resource.getAmount() - filled,
                            Math.max(0L, tank.getRemainingCapacityFor(variant)));
                    // A full or locked-out tank yields 0 here and is skipped.
                    if (moved <= 0) {
                        continue;
                    }
                    if (action == FluidAction.EXECUTE) {
                        if (tank.isEmpty()) {
                            tank.setKey(variant);
                        }
                        addAmount(tank, moved);
                    }
                    filled += moved;
                }
            }
            // onChanged runs once per fill call, however many tanks changed.
            if (filled > 0 && action == FluidAction.EXECUTE) {
                onChanged.run();
            }
            return filled;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only tanks holding the requested fluid are drained, up to the requested amount.
            return resource.isEmpty() ? FluidStack.EMPTY
                    : drain(FluidVariant.of(resource.getFluid()), resource.getAmount(), action);
        }

        /**
         * Drains the fluid of the first non-empty tank.
         */
        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            for (ConfigurableFluidStack tank : tanks) {
                if (!tank.isEmpty()) {
                    // Only the variant comes from the first non-empty tank; all tanks holding it
                    // are then drained together.
                    return drain(tank.getVariant(), maxDrain, action);
                }
            }
            return FluidStack.EMPTY;
        }

        private FluidStack drain(FluidVariant variant, int maxDrain, FluidAction action) {
            // The drain gate is checked here, so both public drain methods honour it.
            if (!drain || maxDrain <= 0) {
                return FluidStack.EMPTY;
            }
            int drained = 0;
            for (ConfigurableFluidStack tank : tanks) {
                if (tank.isEmpty() || !tank.getVariant().equals(variant)) {
                    continue;
                }
                // Once the limit is reached, moved becomes 0 for the remaining tanks and they are
                // left as they were.
                int moved = (int) Math.min(maxDrain - drained, tank.getAmount());
                if (action == FluidAction.EXECUTE) {
                    addAmount(tank, -moved);
                }
                drained += moved;
            }
            if (drained > 0 && action == FluidAction.EXECUTE) {
                onChanged.run();
            }
            // The returned amount is the total taken across all matching tanks.
            return drained > 0 ? variant.toStack(drained) : FluidStack.EMPTY;
        }
    }

    private record JoinedFluids(IFluidHandler input, IFluidHandler output) implements IFluidHandler {
        @Override
        public int getTanks() {
            return input.getTanks() + output.getTanks();
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // Input tanks come first, and output tanks follow, offset by the input tank count.
            return tank < input.getTanks() ? input.getFluidInTank(tank) : output.getFluidInTank(tank - input.getTanks());
        }

        @Override
        public int getTankCapacity(int tank) {
            return tank < input.getTanks() ? input.getTankCapacity(tank) : output.getTankCapacity(tank - input.getTanks());
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Output tanks always report false here, so nothing is valid for filling them through
            // this view.
            return tank < input.getTanks() && input.isFluidValid(tank, stack);
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Fill goes to the input handler only, whatever tank index the caller has in mind.
            return input.fill(resource, action);
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return output.drain(resource, action);
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return output.drain(maxDrain, action);
        }
    }

    private record EnergyView(IEnergyStorage energy, boolean input) implements IEnergyStorage {
        @Override
        public int receiveEnergy(int maxReceive, boolean simulate) {
            // The output view reports 0 for every receive.
            return input ? energy.receiveEnergy(maxReceive, simulate) : 0;
        }

        @Override
        public int extractEnergy(int maxExtract, boolean simulate) {
            return input ? 0 : energy.extractEnergy(maxExtract, simulate);
        }

        @Override
        public int getEnergyStored() {
            // The stored and maximum values come from the shared storage whatever the direction.
            return energy.getEnergyStored();
        }

        @Override
        public int getMaxEnergyStored() {
            return energy.getMaxEnergyStored();
        }

        @Override
        public boolean canExtract() {
            // canExtract is true only for an output view whose storage can extract.
            return !input && energy.canExtract();
        }

        @Override
        public boolean canReceive() {
            return input && energy.canReceive();
        }
    }
}
