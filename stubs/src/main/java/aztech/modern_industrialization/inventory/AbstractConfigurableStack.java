// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.AbstractConfigurableStack): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.storage.TransferVariant;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A slot or tank: a resource key, a long amount, locks and pipe/player access flags. */
public abstract class AbstractConfigurableStack<T, K extends TransferVariant<T>> {
    protected K key;
    protected long amount;
    protected T lockedInstance;
    protected boolean playerLocked;
    protected boolean machineLocked;
    protected boolean playerLockable = true;
    protected boolean playerInsert;
    protected boolean playerExtract = true;
    protected boolean pipesInsert;
    protected boolean pipesExtract;

    protected AbstractConfigurableStack() {
        this.key = blankKey();
    }

    protected AbstractConfigurableStack(AbstractConfigurableStack<T, K> other) {
        this.key = other.key;
        this.amount = other.amount;
        this.lockedInstance = other.lockedInstance;
        this.playerLocked = other.playerLocked;
        this.machineLocked = other.machineLocked;
        this.playerLockable = other.playerLockable;
        this.playerInsert = other.playerInsert;
        this.playerExtract = other.playerExtract;
        this.pipesInsert = other.pipesInsert;
        this.pipesExtract = other.pipesExtract;
    }

    protected AbstractConfigurableStack(CompoundTag tag, HolderLookup.Provider registries) {
        this.key = readKey(tag.getCompound("key"));
        this.amount = tag.getLong("amount");
        this.lockedInstance = tag.contains("locked") ? lockedFromId(ResourceLocation.parse(tag.getString("locked"))) : null;
        this.playerLocked = tag.getBoolean("playerLocked");
        this.machineLocked = tag.getBoolean("machineLocked");
        this.playerLockable = tag.getBoolean("playerLockable");
        this.playerInsert = tag.getBoolean("playerInsert");
        this.playerExtract = tag.getBoolean("playerExtract");
        this.pipesInsert = tag.getBoolean("pipesInsert");
        this.pipesExtract = tag.getBoolean("pipesExtract");
    }

    protected abstract K blankKey();

    protected abstract K readKey(CompoundTag tag);

    protected abstract T lockedFromId(ResourceLocation id);

    protected abstract ResourceLocation lockedToId(T instance);

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
        if (amount == 0) {
            key = blankKey();
        }
    }

    public void increment(long delta) {
        setAmount(getAmount() + delta);
    }

    public void decrement(long delta) {
        setAmount(getAmount() - delta);
    }

    public K getResource() {
        return key;
    }

    public K getVariant() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public boolean isResourceBlank() {
        return key.isBlank();
    }

    public boolean isEmpty() {
        return key.isBlank() || getAmount() == 0;
    }

    public void empty() {
        setAmount(0);
        key = blankKey();
    }

    public T getLockedInstance() {
        return lockedInstance;
    }

    public boolean isPlayerLocked() {
        return playerLocked;
    }

    public boolean isMachineLocked() {
        return machineLocked;
    }

    public boolean isResourceAllowedByLock(T instance) {
        return lockedInstance == null || lockedInstance.equals(instance);
    }

    public boolean isResourceAllowedByLock(K key) {
        return isResourceAllowedByLock(key.getObject());
    }

    /** How much more of the key this stack can take. */
    public abstract long getRemainingCapacityFor(K key);

    public void enableMachineLock(T instance) {
        if (lockedInstance != null && !lockedInstance.equals(instance)) {
            throw new IllegalStateException("Stack is already locked to another resource");
        }
        lockedInstance = instance;
        machineLocked = true;
    }

    public void disableMachineLock() {
        machineLocked = false;
        if (!playerLocked) {
            lockedInstance = null;
        }
    }

    public boolean canPlayerLock() {
        return playerLockable;
    }

    /** Locks to the stored resource (or the given one when empty), or unlocks a player lock. */
    public void togglePlayerLock(T instanceIfEmpty) {
        if (playerLocked) {
            playerLocked = false;
            if (!machineLocked) {
                lockedInstance = null;
            }
        } else if (lockedInstance == null) {
            T instance = key.isBlank() ? instanceIfEmpty : key.getObject();
            if (instance != null) {
                lockedInstance = instance;
                playerLocked = true;
            }
        } else {
            playerLocked = true;
        }
    }

    public boolean canPipesInsert() {
        return pipesInsert;
    }

    public boolean canPipesExtract() {
        return pipesExtract;
    }

    public CompoundTag toNbt(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.put("key", key.toNbt());
        tag.putLong("amount", amount);
        if (lockedInstance != null) {
            tag.putString("locked", lockedToId(lockedInstance).toString());
        }
        tag.putBoolean("playerLocked", playerLocked);
        tag.putBoolean("machineLocked", machineLocked);
        tag.putBoolean("playerLockable", playerLockable);
        tag.putBoolean("playerInsert", playerInsert);
        tag.putBoolean("playerExtract", playerExtract);
        tag.putBoolean("pipesInsert", pipesInsert);
        tag.putBoolean("pipesExtract", pipesExtract);
        return tag;
    }
}
