/*
 * Registers the compact distillation tower blocks, items and block entity types under the "mekmi"
 * namespace, with one set for each variant that passes isVariantAvailable, plus one extra item per
 * such variant for every compression ratio except X1. The static initializer only queues suppliers
 * on the three deferred registers and records their holders in the per-variant maps. The actual
 * objects are built later, when those registers run. registerCapabilities needs the block entity
 * types to exist already, because it calls holder.get() on each one before attaching the energy,
 * fluid and optional Flux Networks handlers.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactDistillationTowerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactDistillationTowerBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactDistillationTowerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactDistillationVariant;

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

public final class MekmiDistillationRegistry {
    /**
     * Mod id checked through ModList, and only for variants whose requiresMekanismExtras returns
     * true.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * A variant rejected by isVariantAvailable gets no entry in these maps, so get for that
     * variant returns null.
     */
    public static final Map<CompactDistillationVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
            new EnumMap<>(CompactDistillationVariant.class);
    public static final Map<CompactDistillationVariant, DeferredHolder<Item, CompactDistillationTowerBlockItem>> ITEMS_BY_VARIANT =
            new EnumMap<>(CompactDistillationVariant.class);
    /**
     * Nested map from variant to ratio to item; the inner EnumMap is created lazily by
     * registerCompressedItem.
     */
    public static final Map<CompactDistillationVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactDistillationTowerBlockItem>>>
            COMPRESSED_ITEMS_BY_VARIANT = new EnumMap<>(CompactDistillationVariant.class);
    public static final Map<CompactDistillationVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactDistillationTowerBlockEntity>>>
            BES_BY_VARIANT = new EnumMap<>(CompactDistillationVariant.class);

    public static final DeferredHolder<Block, MachineBlock> COMPACT_DISTILLATION_TOWER;
    public static final DeferredHolder<Item, CompactDistillationTowerBlockItem> COMPACT_DISTILLATION_TOWER_ITEM;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactDistillationTowerBlockEntity>> TYPE;

    static {
        // Base registration runs for the same variants the compressed loop below accepts. The
        // compressed item suppliers call BLOCKS_BY_VARIANT.get(variant).get(), so every variant
        // that reaches them already has a block holder.
        for (CompactDistillationVariant variant : CompactDistillationVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }

        for (CompactDistillationVariant variant : CompactDistillationVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 gets no suffixed item; the plain item from registerVariant, built without
                    // a ratio argument, covers that variant.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }

        // If isVariantAvailable rejects COMPACT, these three fields are null rather than failing
        // here.
        COMPACT_DISTILLATION_TOWER = BLOCKS_BY_VARIANT.get(CompactDistillationVariant.COMPACT);
        COMPACT_DISTILLATION_TOWER_ITEM = ITEMS_BY_VARIANT.get(CompactDistillationVariant.COMPACT);
        TYPE = BES_BY_VARIANT.get(CompactDistillationVariant.COMPACT);
    }

    private MekmiDistillationRegistry() {}

    public static boolean isVariantAvailable(CompactDistillationVariant variant) {
        // ModList is consulted only when the variant needs the extra mod; for any other variant
        // the method returns true without checking.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    /**
     * Registers a block, an item and a block entity type under one registry id. The block's entity
     * factory and the block entity type refer to each other through the one-element array, because
     * the type builder needs the finished block.
     */
    private static void registerVariant(CompactDistillationVariant variant) {
        // Filled once the block entity type is built; the factories read it lazily.
        BlockEntityType<?>[] type = new BlockEntityType[1];
        // type[0] is read only when a block entity is created, which is after the block entity
        // type supplier below has stored the type; light level is 10 while ACTIVE is true and 0
        // otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(variant.registryId(), () -> new CompactDistillationTowerMachineBlock((pos, state) ->
                new CompactDistillationTowerBlockEntity(
                        new BEP(type[0], pos, state),
                        variant
                ),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion().lightLevel(state ->
                        state.getValue(CompactDistillationTowerMachineBlock.ACTIVE) ? 10 : 0),
                variant
        ));
        // block.get() inside the supplier resolves the block only when items are registered, which
        // NeoForge does after blocks.
        var item = ITEMS.register(variant.registryId(), () -> new CompactDistillationTowerBlockItem(block.get(), new Item.Properties(), variant));
        var be = BLOCK_ENTITIES.register(variant.registryId(), () -> {
            // build(null) passes no data-fixer type. The same factory shape as the block's is
            // used, so both paths construct the entity with the shared type[0].
            var created = BlockEntityType.Builder.of(
                    (pos, state) -> new CompactDistillationTowerBlockEntity(new BEP(type[0], pos, state), variant),
                    block.get()
            ).build(null);
            // Storing before returning lets both factories see the built type from their first use
            // onward.
            type[0] = created;
            return created;
        });
        // Holders are recorded immediately, even though the objects they point to don't exist
        // until the registers fire.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactDistillationVariant variant, MekCompressionRatio ratio) {
        // Id is the variant id, an underscore, then the ratio suffix, so each ratio of one variant
        // gets a distinct id that differs from the plain item's. The item reuses the variant's
        // single block and passes the ratio through.
        var item = ITEMS.register(variant.registryId() + "_" + ratio.suffix(), () ->
                new CompactDistillationTowerBlockItem(BLOCKS_BY_VARIANT.get(variant).get(), new Item.Properties(), variant, ratio));
        // The first ratio registered for a variant creates its inner EnumMap; later ratios add to
        // that same map.
        COMPRESSED_ITEMS_BY_VARIANT
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The three Flux Networks capabilities are looked up once; a null result skips that
        // registration for every type.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();

        // Only variants that were registered appear here, so unavailable variants get no
        // capabilities.
        for (var holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactDistillationTowerBlockEntity> type = holder.get();
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.energyHandler(side)
            );
            // The Mekanism Capabilities class is written out in full because NeoForge's
            // Capabilities is the one imported.
            event.registerBlockEntity(
                    mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(),
                    type,
                    (blockEntity, side) -> blockEntity.strictEnergyHandler(side)
            );
            event.registerBlockEntity(
                    Capabilities.FluidHandler.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.fluidHandler(side)
            );
            if (fluxLong != null) {
                event.registerBlockEntity(
                        fluxLong,
                        type,
                        (blockEntity, side) -> blockEntity.fluxEnergyHandler(side)
                );
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(
                        fluxBigNumber,
                        type,
                        (blockEntity, side) -> blockEntity.fluxBigNumberEnergyHandler(side)
                );
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(
                        fluxBigInteger,
                        type,
                        (blockEntity, side) -> blockEntity.fluxBigIntegerEnergyHandler(side)
                );
            }
        }
    }
}
