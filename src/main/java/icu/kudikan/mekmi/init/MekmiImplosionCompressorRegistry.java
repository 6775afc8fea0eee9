/*
 * Registers the compact implosion compressor blocks, their items, their compressed items and their
 * block entity types under the "mekmi" namespace through three deferred registers. It then
 * attaches energy, item-handler and, when present, Flux Networks capabilities to each registered
 * block entity type. A static initializer registers each variant whose Mekanism Extras dependency
 * is satisfied and fills enum maps with its holders. Three shortcut fields for the COMPACT variant
 * are read from those maps right after that initializer, and registerCapabilities later walks the
 * block entity map.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactImplosionCompressorBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactImplosionCompressorVariant;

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

public final class MekmiImplosionCompressorRegistry {
    /**
     * Mod id passed to ModList; variants that declare a Mekanism Extras dependency are registered
     * only when it is loaded.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * Holds an entry only for variants that passed isVariantAvailable; get on any other variant
     * returns null.
     */
    public static final Map<CompactImplosionCompressorVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
            new EnumMap<>(CompactImplosionCompressorVariant.class);
    public static final Map<CompactImplosionCompressorVariant, DeferredHolder<Item, CompactImplosionCompressorBlockItem>> ITEMS_BY_VARIANT =
            new EnumMap<>(CompactImplosionCompressorVariant.class);
    /**
     * Per-variant map from ratio to compressed item holder, built lazily by registerCompressedItem
     * and never containing X1.
     */
    public static final Map<CompactImplosionCompressorVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactImplosionCompressorBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT =
            new EnumMap<>(CompactImplosionCompressorVariant.class);
    /**
     * The set of block entity types that registerCapabilities decorates, one per registered
     * variant.
     */
    public static final Map<CompactImplosionCompressorVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactImplosionCompressorBlockEntity>>> BES_BY_VARIANT =
            new EnumMap<>(CompactImplosionCompressorVariant.class);
    static {
        // Base entries for all available variants are queued before any compressed item, so in
        // ITEMS each plain item comes ahead of its ratio items.
        for (CompactImplosionCompressorVariant variant : CompactImplosionCompressorVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }
        for (CompactImplosionCompressorVariant variant : CompactImplosionCompressorVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // Every ratio except X1 adds one item, so the number of compressed items per
                    // variant is one less than the number of ratios.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }
    }

    /**
     * These shortcuts read the maps, and static initializers run in textual order, so they must
     * stay below the static block; placed above it they would capture null. They are likewise null
     * if isVariantAvailable returns false for COMPACT.
     */
    public static final DeferredHolder<Block, MachineBlock> COMPACT_IMPLOSION_COMPRESSOR =
            BLOCKS_BY_VARIANT.get(CompactImplosionCompressorVariant.COMPACT);
    public static final DeferredHolder<Item, CompactImplosionCompressorBlockItem> COMPACT_IMPLOSION_COMPRESSOR_ITEM =
            ITEMS_BY_VARIANT.get(CompactImplosionCompressorVariant.COMPACT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactImplosionCompressorBlockEntity>> TYPE =
            BES_BY_VARIANT.get(CompactImplosionCompressorVariant.COMPACT);

    private MekmiImplosionCompressorRegistry() {
    }

    public static boolean isVariantAvailable(CompactImplosionCompressorVariant variant) {
        // Passes for variants with no Mekanism Extras dependency without consulting ModList;
        // otherwise the result depends on whether that mod is loaded.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    /**
     * Registers block, item and block entity type under one id and records all three holders. The
     * shared one-element array is written by the block entity supplier and read by both factories,
     * so a block entity created after registration receives the finished type.
     */
    private static void registerVariant(CompactImplosionCompressorVariant variant) {
        // Filled once the block entity type is built, so the factories can pass it to BEP
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        // The block glows at level 12 while its ACTIVE property is true and at 0 otherwise, with
        // hardness 5.0 and blast resistance 6.0.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(variant.registryId(), () -> new CompactImplosionCompressorMachineBlock(
                (pos, state) -> new CompactImplosionCompressorBlockEntity(
                        new BEP(type[0], pos, state),
                        variant
                ),
                BlockBehaviour.Properties.of()
                        .strength(5.0f, 6.0f)
                        .noOcclusion()
                        .lightLevel(state -> state.getValue(CompactImplosionCompressorMachineBlock.ACTIVE) ? 12 : 0),
                variant
        ));
        // block.get() is deferred into the supplier because the block exists only once the block
        // registry has been processed, which happens before items.
        DeferredHolder<Item, CompactImplosionCompressorBlockItem> item = ITEMS.register(
                variant.registryId(),
                () -> new CompactImplosionCompressorBlockItem(block.get(), new Item.Properties(), variant)
        );
        // The builder lists this variant's block as the type's only valid block.
        DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactImplosionCompressorBlockEntity>> be = BLOCK_ENTITIES.register(
                variant.registryId(),
                () -> {
                    // build(null) registers no data fixer type.
                    BlockEntityType<CompactImplosionCompressorBlockEntity> created = BlockEntityType.Builder.of(
                            (pos, state) -> new CompactImplosionCompressorBlockEntity(
                                    new BEP(type[0], pos, state),
                                    variant
                            ),
                            block.get()
                    ).build(null);
                    // Written before returning, so the type is in place for every later call of
                    // either factory.
                    type[0] = created;
                    return created;
                }
        );

        // Holders are stored at once, though their values only resolve after the registers run.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactImplosionCompressorVariant variant, MekCompressionRatio ratio) {
        // Id is the base id, an underscore and the ratio suffix, e.g. base "a" and suffix "b" give
        // "a_b"; BLOCKS_BY_VARIANT is read inside the supplier, when the map is already filled.
        DeferredHolder<Item, CompactImplosionCompressorBlockItem> item = ITEMS.register(
                variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactImplosionCompressorBlockItem(
                        BLOCKS_BY_VARIANT.get(variant).get(),
                        new Item.Properties(),
                        variant,
                        ratio
                )
        );
        // The first ratio for a variant creates its EnumMap; later ratios add to it.
        COMPRESSED_ITEMS_BY_VARIANT
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    /**
     * Resolves each block entity holder with get(), relying on NeoForge firing this event after
     * registries are populated.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Any of the three Flux Networks capabilities may come back null, and a null one is
        // skipped for every type.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactImplosionCompressorBlockEntity>> holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactImplosionCompressorBlockEntity> type = holder.get();
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (blockEntity, side) -> blockEntity.energyHandler(side));
            event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type, (blockEntity, side) -> blockEntity.strictEnergyHandler(side));
            // An item handler is exposed here, where the heat exchanger exposes a fluid handler;
            // the side is forwarded for the block entity to resolve.
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (blockEntity, side) -> blockEntity.itemHandler(side));
            if (fluxLong != null) {
                event.registerBlockEntity(fluxLong, type, (blockEntity, side) -> blockEntity.fluxEnergyHandler(side));
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(fluxBigNumber, type, (blockEntity, side) -> blockEntity.fluxBigNumberEnergyHandler(side));
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(fluxBigInteger, type, (blockEntity, side) -> blockEntity.fluxBigIntegerEnergyHandler(side));
            }
        }
    }
}
