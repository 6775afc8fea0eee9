// Stand-in for Mekanism (mekanism.api.chemical.BasicChemicalTank): only what mekmi calls; written from mekmi's callers.
package mekanism.api.chemical;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.IContentsListener;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/** A single tank; as a handler it is one tank reached with EXTERNAL automation. */
public class BasicChemicalTank implements IChemicalTank, IChemicalHandler {
    private final long capacity;
    private final BiPredicate<Chemical, AutomationType> canExtract;
    private final BiPredicate<Chemical, AutomationType> canInsert;
    private final Predicate<Chemical> validator;
    @Nullable
    private final IContentsListener listener;
    private ChemicalStack stored = ChemicalStack.EMPTY;

    protected BasicChemicalTank(long capacity, BiPredicate<Chemical, AutomationType> canExtract, BiPredicate<Chemical, AutomationType> canInsert,
            Predicate<Chemical> validator, @Nullable IContentsListener listener) {
        this.capacity = capacity;
        this.canExtract = canExtract;
        this.canInsert = canInsert;
        this.validator = validator;
        this.listener = listener;
    }

    /**
     * Null predicates are not rejected here, unlike Mekanism, which checks its tank predicates
     * with Objects.requireNonNull when a tank is created; in this stub a null one fails only
     * later, on the first insert, extract or validity check that calls it.
     */
    public static BasicChemicalTank createModern(long capacity, BiPredicate<Chemical, AutomationType> canExtract,
            BiPredicate<Chemical, AutomationType> canInsert, Predicate<Chemical> validator, @Nullable IContentsListener listener) {
        if (capacity < 0L) {
            throw new IllegalArgumentException("Capacity must be at least zero");
        }
        return new BasicChemicalTank(capacity, canExtract, canInsert, validator, listener);
    }

    @Override
    public ChemicalStack getStack() {
        return stored;
    }

    @Override
    public void setStack(ChemicalStack stack) {
        if (!stack.isEmpty() && !isValid(stack)) {
            throw new IllegalArgumentException("Invalid chemical for tank: " + stack);
        }
        setStackUnchecked(stack);
    }

    public void setStackUnchecked(ChemicalStack stack) {
        stored = stack.isEmpty() ? ChemicalStack.EMPTY : stack.copyWithAmount(Math.min(stack.getAmount(), capacity));
        onContentsChanged();
    }

    @Override
    public long getCapacity() {
        return capacity;
    }

    @Override
    public boolean isValid(ChemicalStack stack) {
        return validator.test(stack.getChemical());
    }

    @Override
    public ChemicalStack insert(ChemicalStack stack, Action action, AutomationType automationType) {
        if (stack.isEmpty() || !isValid(stack) || !canInsert.test(stack.getChemical(), automationType)) {
            return stack;
        }
        if (!stored.isEmpty() && stored.getChemical() != stack.getChemical()) {
            return stack;
        }
        long toAdd = Math.min(stack.getAmount(), getNeeded());
        if (toAdd <= 0L) {
            return stack;
        }
        if (action.execute()) {
            if (stored.isEmpty()) {
                stored = stack.copyWithAmount(toAdd);
            } else {
                stored.grow(toAdd);
            }
            onContentsChanged();
        }
        return stack.copyWithAmount(stack.getAmount() - toAdd);
    }

    @Override
    public ChemicalStack extract(long amount, Action action, AutomationType automationType) {
        if (stored.isEmpty() || amount <= 0L || !canExtract.test(stored.getChemical(), automationType)) {
            return ChemicalStack.EMPTY;
        }
        long size = Math.min(stored.getAmount(), amount);
        ChemicalStack result = stored.copyWithAmount(size);
        if (action.execute()) {
            stored.shrink(size);
            if (stored.isEmpty()) {
                stored = ChemicalStack.EMPTY;
            }
            onContentsChanged();
        }
        return result;
    }

    public void onContentsChanged() {
        if (listener != null) {
            listener.onContentsChanged();
        }
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        if (!stored.isEmpty()) {
            tag.put("stored", stored.save());
        }
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        setStackUnchecked(ChemicalStack.parse(tag.getCompound("stored")));
    }

    @Override
    public int getChemicalTanks() {
        return 1;
    }

    @Override
    public ChemicalStack getChemicalInTank(int tank) {
        return tank == 0 ? getStack() : ChemicalStack.EMPTY;
    }

    @Override
    public void setChemicalInTank(int tank, ChemicalStack stack) {
        if (tank == 0) {
            setStack(stack);
        }
    }

    @Override
    public long getChemicalTankCapacity(int tank) {
        return tank == 0 ? capacity : 0L;
    }

    @Override
    public boolean isValid(int tank, ChemicalStack stack) {
        return tank == 0 && isValid(stack);
    }

    @Override
    public ChemicalStack insertChemical(int tank, ChemicalStack stack, Action action) {
        return tank == 0 ? insert(stack, action, AutomationType.EXTERNAL) : stack;
    }

    @Override
    public ChemicalStack extractChemical(int tank, long amount, Action action) {
        return tank == 0 ? extract(amount, action, AutomationType.EXTERNAL) : ChemicalStack.EMPTY;
    }
}
