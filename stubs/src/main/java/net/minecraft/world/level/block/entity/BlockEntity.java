// Stand-in for Minecraft 1.21.1 (net.minecraft.world.level.block.entity.BlockEntity): only what mekmi calls; written from mekmi's callers.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState blockState) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = blockState;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    @Deprecated
    public void setBlockState(BlockState blockState) {
        this.blockState = blockState;
    }

    public void onLoad() {
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
        invalidateCapabilities();
    }

    public void clearRemoved() {
        this.remove = false;
    }

    public void invalidateCapabilities() {
        if (level != null) {
            level.invalidateCapabilities(worldPosition);
        }
    }

    /**
     * Minecraft also updates comparators next to a block whose state is not air; this stub only
     * reports the change to the level.
     */
    public void setChanged() {
        if (level != null) {
            level.blockEntityChanged(worldPosition);
        }
    }

    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
    }

    /**
     * Minecraft also reads the saved data components here and saveWithoutMetadata writes them;
     * this stub handles only what loadAdditional and saveAdditional do.
     */
    public final void loadWithComponents(CompoundTag tag, HolderLookup.Provider registries) {
        loadAdditional(tag, registries);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        saveAdditional(tag, registries);
        return tag;
    }

    public final CompoundTag saveWithId(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithoutMetadata(registries);
        tag.putString("id", BlockEntityType.getKey(type).toString());
        return tag;
    }

    public final CompoundTag saveWithFullMetadata(HolderLookup.Provider registries) {
        CompoundTag tag = saveWithId(registries);
        tag.putInt("x", worldPosition.getX());
        tag.putInt("y", worldPosition.getY());
        tag.putInt("z", worldPosition.getZ());
        return tag;
    }

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    /**
     * Minecraft logs and returns null when the id does not parse or the block entity fails to
     * create or load; here such failures propagate to the caller.
     */
    public static BlockEntity loadStatic(BlockPos pos, BlockState state, CompoundTag tag, HolderLookup.Provider registries) {
        BlockEntityType<?> type = BuiltInRegistries.BLOCK_ENTITY_TYPE.get(ResourceLocation.tryParse(tag.getString("id")));
        if (type == null) {
            return null;
        }
        BlockEntity blockEntity = type.create(pos, state);
        blockEntity.loadWithComponents(tag, registries);
        return blockEntity;
    }

    /** Called when the block was placed from a stack. */
    public final void applyComponentsFromItemStack(ItemStack stack) {
        applyImplicitComponents(stack);
    }

    protected void applyImplicitComponents(ItemStack stack) {
    }
}
