// Stand-in for NeoForge 21.1 (net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent): only what mekmi calls; written from mekmi's callers.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    /**
     * NeoForge's event keeps no such count; this stub adds it.
     */
    private int providerCount;

    /** How many providers were registered through this event. */
    public int providerCount() {
        return providerCount;
    }

    public <T, C> void registerBlock(BlockCapability<T, C> capability, IBlockCapabilityProvider<T, C> provider, Block... blocks) {
        // Counts one per call, whatever the number of blocks passed, even none.
        providerCount++;
        for (Block block : blocks) {
            capability.addProvider(block, provider);
        }
    }

    @SuppressWarnings("unchecked")
    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability, BlockEntityType<BE> type,
            ICapabilityProvider<? super BE, C, T> provider) {
        providerCount++;
        IBlockCapabilityProvider<T, C> adapted = (level, pos, state, blockEntity, context) ->
                blockEntity != null && blockEntity.getType() == type ? provider.getCapability((BE) blockEntity, context) : null;
        for (Block block : type.getValidBlocks()) {
            capability.addProvider(block, adapted);
        }
    }
}
