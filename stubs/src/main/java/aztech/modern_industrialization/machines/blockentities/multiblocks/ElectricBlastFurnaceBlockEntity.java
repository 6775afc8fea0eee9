// Stand-in for Modern Industrialization (aztech.modern_industrialization.machines.blockentities.multiblocks.ElectricBlastFurnaceBlockEntity): only what mekmi calls; written from mekmi's callers.
package aztech.modern_industrialization.machines.blockentities.multiblocks;

import aztech.modern_industrialization.MI;
import aztech.modern_industrialization.MIRegistries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The blast furnace's coil tiers: coil block id and the highest base recipe EU/t it allows. */
public final class ElectricBlastFurnaceBlockEntity {
    public static final List<Tier> tiers = List.of(
            new Tier(MI.id("cupronickel_coil"), 32),
            new Tier(MI.id("kanthal_coil"), 128));
    public static final Map<ResourceLocation, Tier> tiersByCoil = new HashMap<>();

    static {
        for (Tier tier : tiers) {
            tiersByCoil.put(tier.coilBlockId(), tier);
        }
        for (String coil : new String[] { "cupronickel_coil", "kanthal_coil", "superconductor_coil" }) {
            var block = MIRegistries.BLOCKS.register(coil, () -> new Block(BlockBehaviour.Properties.of().strength(5.0f, 6.0f)));
            MIRegistries.ITEMS.register(coil, () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    /**
     * This stub is only a holder for the coil tiers and cannot be instantiated. In Modern
     * Industrialization, this class is the blast furnace's multiblock block entity.
     */
    private ElectricBlastFurnaceBlockEntity() {
    }

    public static void init() {
    }

    public record Tier(ResourceLocation coilBlockId, long maxBaseEu) {
    }
}
