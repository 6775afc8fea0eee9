// Stand-in for Mekanism (mekanism.api.chemical.ChemicalStack): only what mekmi calls; written from mekmi's callers.
package mekanism.api.chemical;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class ChemicalStack {
    public static final ChemicalStack EMPTY = new ChemicalStack(Chemical.EMPTY, 0L);

    private final Chemical chemical;
    private long amount;

    public ChemicalStack(Chemical chemical, long amount) {
        this.chemical = chemical;
        this.amount = amount;
    }

    public Chemical getChemical() {
        return isEmpty() ? Chemical.EMPTY : chemical;
    }

    public long getAmount() {
        return isEmpty() ? 0L : amount;
    }

    public void setAmount(long amount) {
        if (this != EMPTY) {
            this.amount = amount;
        }
    }

    public void grow(long amount) {
        setAmount(this.amount + amount);
    }

    public void shrink(long amount) {
        setAmount(this.amount - amount);
    }

    public boolean isEmpty() {
        return this == EMPTY || chemical.isEmptyType() || amount <= 0L;
    }

    public ChemicalStack copyWithAmount(long amount) {
        return isEmpty() || amount <= 0L ? EMPTY : new ChemicalStack(chemical, amount);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        if (!isEmpty()) {
            tag.putString("id", chemical.getRegistryName().toString());
            tag.putLong("amount", amount);
        }
        return tag;
    }

    public static ChemicalStack parse(CompoundTag tag) {
        if (!tag.contains("id")) {
            return EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        long amount = tag.getLong("amount");
        return id == null || amount <= 0L ? EMPTY : new ChemicalStack(Chemical.of(id), amount);
    }

    @Override
    public String toString() {
        return getAmount() + " " + getChemical();
    }
}
