/*
 * Queues, under the mekmi namespace, a block, block item and block entity type for each compact
 * pressurizer variant that is available, plus compressed block items for every compression ratio
 * but X1. It also wires capabilities onto each queued block entity type. The static initializer
 * queues everything once when the class loads, and entries are created only after the
 * DeferredRegister fields are registered on the mod event bus. The EnumMap fields record the
 * holders per variant and per ratio for lookup; unavailable variants never get an entry.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactPressurizerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactPressurizerVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MekmiPressurizerRegistry {

    /**
     * Checked by isVariantAvailable; when this mod is absent, variants requiring it get no block,
     * item or block entity.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    /**
     * Block, item and block entity type of one variant share its registryId; compressed items use
     * registryId, an underscore and the ratio suffix.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * Holds only available variants: get yields null for the rest, and iteration follows enum
     * declaration order.
     */
    public static final Map<CompactPressurizerVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
            new EnumMap<>(CompactPressurizerVariant.class);
    public static final Map<CompactPressurizerVariant, DeferredHolder<Item, CompactPressurizerBlockItem>> ITEMS_BY_VARIANT =
            new EnumMap<>(CompactPressurizerVariant.class);
    /**
     * X1 never appears in the inner map; that item is in ITEMS_BY_VARIANT.
     */
    public static final Map<CompactPressurizerVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactPressurizerBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT =
            new EnumMap<>(CompactPressurizerVariant.class);
    public static final Map<CompactPressurizerVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactPressurizerBlockEntity>>> BES_BY_VARIANT =
            new EnumMap<>(CompactPressurizerVariant.class);

    /**
     * Point at the COMPACT variant's holders, and are null when COMPACT is unavailable, because
     * EnumMap.get returns null for absent keys.
     */
    public static final DeferredHolder<Block, MachineBlock> COMPACT_PRESSURIZER;
    public static final DeferredHolder<Item, CompactPressurizerBlockItem> COMPACT_PRESSURIZER_ITEM;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactPressurizerBlockEntity>> TYPE;

    private MekmiPressurizerRegistry() {
    }

    static {
        // Every base block is queued before any compressed item, so each compressed item's
        // supplier finds its variant's block holder in BLOCKS_BY_VARIANT.
        for (CompactPressurizerVariant variant : CompactPressurizerVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }
        for (CompactPressurizerVariant variant : CompactPressurizerVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // Skipping X1 avoids a second uncompressed item; for k ratios this yields k−1
                    // compressed items per available variant.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }
        COMPACT_PRESSURIZER = BLOCKS_BY_VARIANT.get(CompactPressurizerVariant.COMPACT);
        COMPACT_PRESSURIZER_ITEM = ITEMS_BY_VARIANT.get(CompactPressurizerVariant.COMPACT);
        TYPE = BES_BY_VARIANT.get(CompactPressurizerVariant.COMPACT);
    }

    public static boolean isVariantAvailable(CompactPressurizerVariant variant) {
        // A variant without the extras flag is always available; a flagged one needs
        // mekanism_extras loaded. Evaluated during class initialization, so availability is
        // settled once.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactPressurizerVariant variant) {
        // Filled in once the block entity type is built; the block entity factories read it lazily.
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        // Both this factory and the builder's read type[0] at construction time, so each
        // constructed entity gets the type stored when the block entity supplier ran. Hardness is
        // 5, blast resistance 6, and light is 10 while ACTIVE is true, otherwise 0.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(
                variant.registryId(),
                () -> new CompactPressurizerMachineBlock(
                        (pos, state) -> new CompactPressurizerBlockEntity(new BEP(type[0], pos, state), variant),
                        BlockBehaviour.Properties.of()
                                .strength(5f, 6f)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactPressurizerMachineBlock.ACTIVE) ? 10 : 0),
                        variant
                )
        );
        // The block is resolved inside the supplier, only when the item itself is built after the
        // block registry is filled.
        DeferredHolder<Item, CompactPressurizerBlockItem> item = ITEMS.register(
                variant.registryId(),
                () -> new CompactPressurizerBlockItem(block.get(), new Item.Properties(), variant)
        );
        DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactPressurizerBlockEntity>> be = BLOCK_ENTITIES.register(
                variant.registryId(),
                () -> {
                    // build(null) gives the type no data-fixer type.
                    BlockEntityType<CompactPressurizerBlockEntity> created = BlockEntityType.Builder.of(
                            (pos, state) -> new CompactPressurizerBlockEntity(new BEP(type[0], pos, state), variant),
                            block.get()
                    ).build(null);
                    // This assignment is what the two factories above see when they later
                    // construct entities.
                    type[0] = created;
                    return created;
                }
        );
        // Stored before any supplier runs, so lookups by variant work right after class loading.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactPressurizerVariant variant, MekCompressionRatio ratio) {
        // BLOCKS_BY_VARIANT is read when the item is built, and holds this variant because
        // registerVariant ran first in the static initializer.
        DeferredHolder<Item, CompactPressurizerBlockItem> item = ITEMS.register(
                variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactPressurizerBlockItem(
                        BLOCKS_BY_VARIANT.get(variant).get(),
                        new Item.Properties(),
                        variant,
                        ratio
                )
        );
        // Creates the per-variant ratio map on the first non-X1 ratio and adds to it afterwards.
        COMPRESSED_ITEMS_BY_VARIANT.computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    /**
     * Iterates only registered variants; holder.get() requires the block entity type to exist,
     * which holds once registration is complete, before this event fires.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each Flux Networks capability is fetched once and may be null; a null one is skipped
        // without affecting the four other registrations.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactPressurizerBlockEntity>> holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactPressurizerBlockEntity> type = holder.get();
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    type,
                    (machine, side) -> machine.energyHandler(side)
            );
            // Fully qualified because NeoForge's Capabilities class already occupies the simple
            // name.
            event.registerBlockEntity(
                    mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(),
                    type,
                    (machine, side) -> machine.strictEnergyHandler(side)
            );
            event.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    type,
                    (machine, side) -> machine.itemHandler(side)
            );
            event.registerBlockEntity(
                    Capabilities.FluidHandler.BLOCK,
                    type,
                    (machine, side) -> machine.fluidHandler(side)
            );
            // Each Flux provider passes the side to the block entity's handler of the matching
            // number type.
            if (fluxLong != null) {
                event.registerBlockEntity(
                        fluxLong,
                        type,
                        (machine, side) -> machine.fluxEnergyHandler(side)
                );
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(
                        fluxBigNumber,
                        type,
                        (machine, side) -> machine.fluxBigNumberEnergyHandler(side)
                );
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(
                        fluxBigInteger,
                        type,
                        (machine, side) -> machine.fluxBigIntegerEnergyHandler(side)
                );
            }
        }
    }
}
