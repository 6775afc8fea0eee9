/*
 * Registers the compact universal factory blocks, block items and block entity types under the
 * "mekmi" namespace. Each available variant gets one set, plus a suffixed block item for each
 * compression ratio other than X1. The static initializer queues entries on the three
 * DeferredRegisters and records the holders in enum-keyed maps, which the getters and
 * registerCapabilities read. Variants that need the absent extras mod are never registered, so
 * lookups for them return null. The block entity type holders are typed with a wildcard, so
 * capability registration uses a raw type and casts each block entity back to
 * CompactUniversalFactoryBlockEntity.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactUniversalFactoryBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMIMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryBlock;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactUniversalFactoryVariant;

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

public final class MekmiUniversalFactoryRegistry {
    /**
     * Variants flagged by requiresMekanismExtras are registered only when a mod with this id is
     * loaded.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "mekmi");

    /**
     * Single-level tables keyed by variant. An unavailable variant has no key, so get returns null
     * for it.
     */
    private static final Map<CompactUniversalFactoryVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT = new EnumMap<>(
            CompactUniversalFactoryVariant.class);
    private static final Map<CompactUniversalFactoryVariant, DeferredHolder<Item, CompactUniversalFactoryBlockItem>> ITEMS_BY_VARIANT = new EnumMap<>(
            CompactUniversalFactoryVariant.class);
    private static final Map<CompactUniversalFactoryVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactUniversalFactoryBlockItem>>> COMPRESSED_ITEMS = new EnumMap<>(
            CompactUniversalFactoryVariant.class);
    /**
     * Holders use a wildcard type, which is why registerCapabilities falls back to a raw
     * BlockEntityType and casts inside each provider.
     */
    private static final Map<CompactUniversalFactoryVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<?>>> BES = new EnumMap<>(
            CompactUniversalFactoryVariant.class);

    static {
        // Each available variant registers its base entries first, then its compressed items. The
        // compressed suppliers look the block up through block(variant), which works because
        // registerVariant has already stored it.
        for (CompactUniversalFactoryVariant variant : CompactUniversalFactoryVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);

                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 gets no suffixed item, because the unsuffixed item registered by
                    // registerVariant is the only one without a ratio.
                    if (ratio == MekCompressionRatio.X1) {
                        continue;
                    }

                    registerCompressedItem(variant, ratio);
                }
            }
        }
    }

    private MekmiUniversalFactoryRegistry() {
    }

    public static boolean isVariantAvailable(CompactUniversalFactoryVariant variant) {
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    /**
     * Queues a block, an item and a block entity type under variant.registryId(). The block entity
     * type reaches both factories through the one-element array. That slot is set only when the
     * block entity supplier runs, so a BEP built earlier would carry null.
     */
    private static void registerVariant(CompactUniversalFactoryVariant variant) {
        // Filled in once the block entity type is built; the factories read it lazily.
        final BlockEntityType<?>[] rawType = new BlockEntityType<?>[1];
        String id = variant.registryId();

        // Hardness 5 and blast resistance 6. Neighbouring faces are not culled against it. Light
        // level is 12 while ACTIVE is true and 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(
                id,
                () -> new CompactUniversalFactoryBlock(
                        (pos, state) -> createBlockEntity(new BEP(rawType[0], pos, state), variant),
                        BlockBehaviour.Properties.of()
                                .strength(5.0f, 6.0f)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactMIMachineBlock.ACTIVE) ? 12 : 0),
                        variant));

        DeferredHolder<Item, CompactUniversalFactoryBlockItem> item = ITEMS.register(
                id,
                () -> new CompactUniversalFactoryBlockItem(block.get(), new Item.Properties(), variant));

        DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> be = BLOCK_ENTITIES.register(
                id,
                () -> {
                    // The builder's factory calls the CompactUniversalFactoryBlockEntity
                    // constructor directly, while the block's factory reaches it through
                    // createBlockEntity. Both produce the same class, which the casts in
                    // registerCapabilities rely on.
                    BlockEntityType<?> created = BlockEntityType.Builder
                            .of((pos, state) -> new CompactUniversalFactoryBlockEntity(
                                    new BEP(rawType[0], pos, state),
                                    variant),
                                    block.get())
                            .build(null);
                    rawType[0] = created;
                    return created;
                });

        // Stores holders at class load; nothing here forces the suppliers to run.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES.put(variant, be);
    }

    /**
     * Widens the result to MachineBlockEntity for the block's factory lambda.
     */
    private static MachineBlockEntity createBlockEntity(BEP bep, CompactUniversalFactoryVariant variant) {
        return new CompactUniversalFactoryBlockEntity(bep, variant);
    }

    private static void registerCompressedItem(CompactUniversalFactoryVariant variant, MekCompressionRatio ratio) {
        // The id is the base id, an underscore, then the ratio suffix. The item reuses the
        // variant's single block and carries the ratio.
        DeferredHolder<Item, CompactUniversalFactoryBlockItem> item = ITEMS.register(
                variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactUniversalFactoryBlockItem(
                        block(variant).get(),
                        new Item.Properties(),
                        variant,
                        ratio));
        COMPRESSED_ITEMS
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    public static DeferredHolder<Block, MachineBlock> block(CompactUniversalFactoryVariant variant) {
        return BLOCKS_BY_VARIANT.get(variant);
    }

    public static DeferredHolder<Item, CompactUniversalFactoryBlockItem> item(CompactUniversalFactoryVariant variant) {
        return ITEMS_BY_VARIANT.get(variant);
    }

    /**
     * Returns null when the variant was never registered (no ratio map), or when ratio is X1,
     * which is never stored.
     */
    public static DeferredHolder<Item, CompactUniversalFactoryBlockItem> compressedItem(
            CompactUniversalFactoryVariant variant,
            MekCompressionRatio ratio) {
        Map<MekCompressionRatio, DeferredHolder<Item, CompactUniversalFactoryBlockItem>> entries = COMPRESSED_ITEMS
                .get(variant);
        return entries == null ? null : entries.get(ratio);
    }

    /**
     * Calls holder.get() on every stored type, so all block entity types must already be
     * registered. Each type gets energy, Mekanism strict energy, item and fluid providers, plus
     * every Flux Networks capability that is non-null.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> holder : BES.values()) {
            // With the raw type the providers receive the block entity untyped, so each must cast
            // it. The cast holds because this type's factories only create
            // CompactUniversalFactoryBlockEntity.
            @SuppressWarnings({ "unchecked", "rawtypes" })
            BlockEntityType type = holder.get();
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                    (be, side) -> ((CompactUniversalFactoryBlockEntity) be).energyHandler(side));
            event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type,
                    (be, side) -> ((CompactUniversalFactoryBlockEntity) be).strictEnergyHandler(side));
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                    (be, side) -> ((CompactUniversalFactoryBlockEntity) be).itemHandler(side));
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type,
                    (be, side) -> ((CompactUniversalFactoryBlockEntity) be).fluidHandler(side));
            if (fluxLong != null) {
                event.registerBlockEntity(fluxLong, type,
                        (be, side) -> ((CompactUniversalFactoryBlockEntity) be).fluxEnergyHandler(side));
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(fluxBigNumber, type,
                        (be, side) -> ((CompactUniversalFactoryBlockEntity) be).fluxBigNumberEnergyHandler(side));
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(fluxBigInteger, type,
                        (be, side) -> ((CompactUniversalFactoryBlockEntity) be).fluxBigIntegerEnergyHandler(side));
            }
        }
    }
}
