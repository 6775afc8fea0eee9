/*
 * Holds one test level and player and wraps the steps a machine test takes. Recipes are added to
 * the level's recipe manager under the mekmi:test/ prefix, machines are placed by the player, and
 * energy, items and fluid are pushed through the block capabilities as a neighbour would push
 * them. The level is then ticked and results are read back from the MI inventory. The counting
 * helpers read every item or fluid stack directly, so they see input and output slots alike,
 * whatever the side configuration. reload replaces the block entity in the level, so later ticks
 * and lookups reach the loaded copy.
 */
package icu.kudikan.mekmi.machines.blockentities;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.inventory.ConfigurableItemStack;
import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.recipe.MachineRecipeBuilder;
import icu.kudikan.mekmi.MekmiTestWorld;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;

/** A fresh level where machines are placed by a player, fed through their capabilities and ticked. */
final class MachineJobKit {
    final ServerLevel level = MekmiTestWorld.level();
    final ServerPlayer player = MekmiTestWorld.player(level);
    /**
     * X coordinate of the next placement; it starts at 0 and grows by 4, so machines land at x =
     * 0, 4, 8 with three empty blocks between them.
     */
    private int next;

    void recipe(String id, MachineRecipeBuilder builder) {
        level.getRecipeManager().addRecipe(new RecipeHolder<>(ResourceLocation.fromNamespaceAndPath("mekmi", "test/" + id), builder.build()));
    }

    /** Places the block item at a new position and returns the machine there. */
    @SuppressWarnings("unchecked")
    <T extends MachineBlockEntity> T place(Item item) {
        BlockPos pos = new BlockPos(next, 64, 0);
        next += 4;
        // The cast is unchecked: a caller expecting the wrong machine type fails with a
        // ClassCastException where the result is assigned.
        return (T) MekmiTestWorld.place(level, pos, item, player, Direction.NORTH);
    }

    int power(BlockEntity be, int fe) {
        // simulate is false, so the energy is committed; the value returned is what the machine
        // accepted, which may be less than offered.
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, be.getBlockPos(), Direction.UP).receiveEnergy(fe, false);
    }

    /** Inserts the stacks as a pipe does; returns what did not fit. */
    int feed(BlockEntity be, ItemStack... stacks) {
        // A null side asks for the handler without a direction.
        IItemHandler items = level.getCapability(Capabilities.ItemHandler.BLOCK, be.getBlockPos(), null);
        int left = 0;
        for (ItemStack stack : stacks) {
            for (int slot = 0; slot < items.getSlots() && !stack.isEmpty(); slot++) {
                // insertItem returns the remainder, so a stack spills slot by slot until it is
                // empty or the slots run out.
                stack = items.insertItem(slot, stack, false);
            }
            // Leftovers add up over all stacks; for example, a stack of which 10 items do not fit
            // adds 10.
            left += stack.getCount();
        }
        return left;
    }

    int fill(BlockEntity be, Fluid fluid, int amount) {
        IFluidHandler fluids = level.getCapability(Capabilities.FluidHandler.BLOCK, be.getBlockPos(), null);
        return fluids.fill(new FluidStack(fluid, amount), IFluidHandler.FluidAction.EXECUTE);
    }

    void tick(int ticks) {
        MekmiTestWorld.tick(level, ticks);
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
    }

    static long items(MachineBlockEntity be, Item item) {
        long total = 0;
        for (ConfigurableItemStack stack : be.getInventory().getItemStacks()) {
            // MI stack amounts are long, so the total is a long too.
            if (!stack.isEmpty() && stack.getVariant().getItem() == item) total += stack.getAmount();
        }
        return total;
    }

    static long fluid(MachineBlockEntity be, Fluid fluid) {
        long total = 0;
        for (ConfigurableFluidStack stack : be.getInventory().getFluidStacks()) {
            if (!stack.isEmpty() && stack.getVariant().getFluid() == fluid) total += stack.getAmount();
        }
        return total;
    }

    /** Saves the block entity and loads the tag into a fresh one put in its place, as a chunk reload does. */
    @SuppressWarnings("unchecked")
    <T extends BlockEntity> T reload(T be) {
        // Full metadata includes the block entity id, which loadStatic needs to pick the type.
        CompoundTag tag = be.saveWithFullMetadata(level.registryAccess());
        T loaded = (T) BlockEntity.loadStatic(be.getBlockPos(), level.getBlockState(be.getBlockPos()), tag, level.registryAccess());
        // Without this the level would keep ticking the old instance.
        level.setBlockEntity(loaded);
        return loaded;
    }
}
