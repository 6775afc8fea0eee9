/*
 * Registers the compact fusion reactor blocks, items and block entity types under the "mekmi"
 * namespace, one set for each variant that isVariantAvailable accepts. It also registers a
 * compressed item for every ratio except X1. The static initializer only queues suppliers on the
 * three deferred registers and records their holders in per-variant maps; the objects are built
 * when those registers fire. registerCapabilities calls holder.get(), so it must run after the
 * block entity types exist. It then attaches energy, Mekanism strict energy, fluid and any
 * available Flux Networks handlers to each type.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactFusionReactorBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactFusionReactorVariant;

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

public final class MekmiFusionReactorRegistry {
    /**
     * Checked through ModList only for variants whose requiresMekanismExtras is true.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * Variants rejected by isVariantAvailable have no entry here, so lookups for them return null.
     */
    public static final Map<CompactFusionReactorVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
            new EnumMap<>(CompactFusionReactorVariant.class);
    public static final Map<CompactFusionReactorVariant, DeferredHolder<Item, CompactFusionReactorBlockItem>> ITEMS_BY_VARIANT =
            new EnumMap<>(CompactFusionReactorVariant.class);
    /**
     * Variant to ratio to item; registerCompressedItem creates each inner map on first use.
     */
    public static final Map<CompactFusionReactorVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactFusionReactorBlockItem>>>
            COMPRESSED_ITEMS_BY_VARIANT = new EnumMap<>(CompactFusionReactorVariant.class);
    public static final Map<CompactFusionReactorVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactFusionReactorBlockEntity>>>
            BES_BY_VARIANT = new EnumMap<>(CompactFusionReactorVariant.class);

    static {
        // Uses the same availability test as the compressed loop, so every compressed item's
        // supplier finds a block holder in BLOCKS_BY_VARIANT.
        for (CompactFusionReactorVariant variant : CompactFusionReactorVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }

        for (CompactFusionReactorVariant variant : CompactFusionReactorVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 is skipped; the plain item from registerVariant stands for that variant
                    // without a ratio.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }
    }

    private MekmiFusionReactorRegistry() {}

    public static boolean isVariantAvailable(CompactFusionReactorVariant variant) {
        // Returns true without touching ModList unless the variant needs the extra mod.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    /**
     * The one-element array lets the block's entity factory and the block entity type share a
     * type, which exists only after the type supplier runs, while that supplier in turn needs the
     * block.
     */
    private static void registerVariant(CompactFusionReactorVariant variant) {
        // Filled once the block entity type is built; the factories read it lazily.
        BlockEntityType<?>[] type = new BlockEntityType[1];
        // type[0] is read only when an entity is created, after the type supplier has filled it;
        // light is 12 while ACTIVE is true, 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(variant.registryId(), () -> new CompactFusionReactorMachineBlock((pos, state) ->
                new CompactFusionReactorBlockEntity(
                        new BEP(type[0], pos, state),
                        variant
                ),
                BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion().lightLevel(state ->
                        state.getValue(CompactFusionReactorMachineBlock.ACTIVE) ? 12 : 0),
                variant
        ));
        // block.get() is resolved only when items register, after blocks.
        var item = ITEMS.register(variant.registryId(), () -> new CompactFusionReactorBlockItem(block.get(), new Item.Properties(), variant));
        var be = BLOCK_ENTITIES.register(variant.registryId(), () -> {
            // The factory builds entities with the shared type[0]; build(null) passes no
            // data-fixer type.
            var created = BlockEntityType.Builder.of(
                    (pos, state) -> new CompactFusionReactorBlockEntity(new BEP(type[0], pos, state), variant),
                    block.get()
            ).build(null);
            // Stored before returning so both factories use the real type from their first call
            // onward.
            type[0] = created;
            return created;
        });
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactFusionReactorVariant variant, MekCompressionRatio ratio) {
        // Id is the variant id plus "_" plus the ratio suffix, distinct per ratio and from the
        // plain item; the item reuses the variant's one block.
        var item = ITEMS.register(variant.registryId() + "_" + ratio.suffix(), () ->
                new CompactFusionReactorBlockItem(BLOCKS_BY_VARIANT.get(variant).get(), new Item.Properties(), variant, ratio));
        COMPRESSED_ITEMS_BY_VARIANT
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each Flux Networks capability is fetched once; a null means that capability is skipped
        // for all types.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();

        // Iterates only registered variants, so unavailable ones get no capabilities.
        for (var holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactFusionReactorBlockEntity> type = holder.get();
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.energyHandler(side)
            );
            // Mekanism's Capabilities is fully qualified because NeoForge's class of the same name
            // is imported.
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
