// Stand-in for Modern Industrialization (aztech.modern_industrialization.inventory.ConfigurableFluidStack): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.inventory;

import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;

public class ConfigurableFluidStack extends AbstractConfigurableStack<Fluid, FluidVariant> {
    protected long capacity;

    public ConfigurableFluidStack(long capacity) {
        this.capacity = capacity;
    }

    public ConfigurableFluidStack(ConfigurableFluidStack other) {
        super(other);
        this.capacity = other.capacity;
    }

    public ConfigurableFluidStack(CompoundTag tag, HolderLookup.Provider registries) {
        super(tag, registries);
        this.capacity = tag.getLong("capacity");
    }

    public static ConfigurableFluidStack standardInputSlot(long capacity) {
        ConfigurableFluidStack stack = new ConfigurableFluidStack(capacity);
        stack.playerInsert = true;
        stack.pipesInsert = true;
        return stack;
    }

    public static ConfigurableFluidStack standardOutputSlot(long capacity) {
        ConfigurableFluidStack stack = new ConfigurableFluidStack(capacity);
        stack.pipesExtract = true;
        stack.playerLockable = false;
        return stack;
    }

    public static ConfigurableFluidStack lockedInputSlot(long capacity, Fluid fluid) {
        ConfigurableFluidStack stack = standardInputSlot(capacity);
        stack.lockedInstance = fluid;
        stack.playerLocked = true;
        stack.playerLockable = false;
        return stack;
    }

    public static ConfigurableFluidStack lockedOutputSlot(long capacity, Fluid fluid) {
        ConfigurableFluidStack stack = standardOutputSlot(capacity);
        stack.lockedInstance = fluid;
        stack.playerLocked = true;
        return stack;
    }

    public static List<ConfigurableFluidStack> copyList(List<ConfigurableFluidStack> list) {
        List<ConfigurableFluidStack> copy = new ArrayList<>(list.size());
        for (ConfigurableFluidStack stack : list) {
            copy.add(new ConfigurableFluidStack(stack));
        }
        return copy;
    }

    @Override
    protected FluidVariant blankKey() {
        return FluidVariant.blank();
    }

    @Override
    protected FluidVariant readKey(CompoundTag tag) {
        return FluidVariant.fromNbt(tag);
    }

    @Override
    protected Fluid lockedFromId(ResourceLocation id) {
        return BuiltInRegistries.FLUID.get(id);
    }

    @Override
    protected ResourceLocation lockedToId(Fluid instance) {
        return BuiltInRegistries.FLUID.getKey(instance);
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getRemainingCapacityFor(FluidVariant variant) {
        return getTotalCapacityFor(variant.getFluid()) - getAmount();
    }

    public long getTotalCapacityFor(Fluid fluid) {
        return capacity;
    }

    @Override
    public CompoundTag toNbt(HolderLookup.Provider registries) {
        CompoundTag tag = super.toNbt(registries);
        tag.putLong("capacity", capacity);
        return tag;
    }

    public class ConfigurableFluidSlot extends Slot {
        private final Runnable markDirty;

        public ConfigurableFluidSlot(Runnable markDirty, int x, int y) {
            super(new SimpleContainer(1), 0, x, y);
            this.markDirty = markDirty;
        }

        public ConfigurableFluidStack getConfStack() {
            return ConfigurableFluidStack.this;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return false;
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }

        @Override
        public ItemStack getItem() {
            return ItemStack.EMPTY;
        }

        @Override
        public void set(ItemStack stack) {
        }

        @Override
        public void setChanged() {
            markDirty.run();
        }
    }
}
