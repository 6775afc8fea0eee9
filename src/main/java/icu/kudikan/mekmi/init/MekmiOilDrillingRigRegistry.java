/*
 * Queues, under the mekmi namespace, a block, block item and block entity type for each compact
 * oil drilling rig variant whose mod requirement is met, plus extra block items for each
 * compression ratio other than X1. It then attaches capabilities to every queued block entity
 * type. All queueing happens in the static initializer when the class loads. The DeferredRegister
 * fields only create entries once they are registered on the mod event bus. The per-variant maps
 * hold the resulting holders, and registerCapabilities reads them; a skipped variant is simply
 * absent from every map.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactOilDrillingRigBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactOilDrillingRigVariant;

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

public final class MekmiOilDrillingRigRegistry {

    /**
     * Mod id checked by isVariantAvailable; a variant flagged as needing it is left out entirely
     * when that mod is not loaded.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    /**
     * One variant's block, item and block entity type share the id from registryId; a compressed
     * item's id appends an underscore and the ratio suffix to it.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * Filled only for available variants, so get returns null for a skipped one, and values()
     * iterates in enum declaration order.
     */
    public static final Map<CompactOilDrillingRigVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
            new EnumMap<>(CompactOilDrillingRigVariant.class);
    public static final Map<CompactOilDrillingRigVariant, DeferredHolder<Item, CompactOilDrillingRigBlockItem>> ITEMS_BY_VARIANT =
            new EnumMap<>(CompactOilDrillingRigVariant.class);
    /**
     * The inner map never holds X1, whose item lives in ITEMS_BY_VARIANT instead.
     */
    public static final Map<CompactOilDrillingRigVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactOilDrillingRigBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT =
            new EnumMap<>(CompactOilDrillingRigVariant.class);
    public static final Map<CompactOilDrillingRigVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactOilDrillingRigBlockEntity>>> BES_BY_VARIANT =
            new EnumMap<>(CompactOilDrillingRigVariant.class);

    /**
     * Shortcuts to the COMPACT variant's holders, assigned at the end of the static initializer;
     * each is null if COMPACT was skipped, since EnumMap.get returns null for an absent key.
     */
    public static final DeferredHolder<Block, MachineBlock> COMPACT_OIL_DRILLING_RIG;
    public static final DeferredHolder<Item, CompactOilDrillingRigBlockItem> COMPACT_OIL_DRILLING_RIG_ITEM;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactOilDrillingRigBlockEntity>> TYPE;

    private MekmiOilDrillingRigRegistry() {
    }

    static {
        // Base entries go first, so every available variant's block holder is already in
        // BLOCKS_BY_VARIANT when the compressed items are queued, and base items are queued ahead
        // of compressed ones.
        for (CompactOilDrillingRigVariant variant : CompactOilDrillingRigVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }
        for (CompactOilDrillingRigVariant variant : CompactOilDrillingRigVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 is left out because registerVariant already queued the uncompressed item;
                    // with k ratios, each available variant gets k−1 extra items.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }
        COMPACT_OIL_DRILLING_RIG = BLOCKS_BY_VARIANT.get(CompactOilDrillingRigVariant.COMPACT);
        COMPACT_OIL_DRILLING_RIG_ITEM = ITEMS_BY_VARIANT.get(CompactOilDrillingRigVariant.COMPACT);
        TYPE = BES_BY_VARIANT.get(CompactOilDrillingRigVariant.COMPACT);
    }

    public static boolean isVariantAvailable(CompactOilDrillingRigVariant variant) {
        // True for a variant without the extras requirement whatever mods are loaded; otherwise
        // true only when mekanism_extras is loaded. Called during class initialization, so the set
        // of registered variants is decided once.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactOilDrillingRigVariant variant) {
        // Filled in once the block entity type is built; the block entity factories read it lazily.
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        // The block and the builder each get a factory for the same entity, and both read type[0]
        // when an entity is constructed rather than when the lambda is made. Hardness is 5 and
        // blast resistance 6, and light is 10 while the ACTIVE state property is true and 0
        // otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(
                variant.registryId(),
                () -> new CompactOilDrillingRigMachineBlock(
                        (pos, state) -> new CompactOilDrillingRigBlockEntity(new BEP(type[0], pos, state), variant),
                        BlockBehaviour.Properties.of()
                                .strength(5f, 6f)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactOilDrillingRigMachineBlock.ACTIVE) ? 10 : 0),
                        variant
                )
        );
        // block.get() sits inside the supplier, so it is only resolved when the item registry
        // builds the item, after blocks exist.
        DeferredHolder<Item, CompactOilDrillingRigBlockItem> item = ITEMS.register(
                variant.registryId(),
                () -> new CompactOilDrillingRigBlockItem(block.get(), new Item.Properties(), variant)
        );
        DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactOilDrillingRigBlockEntity>> be = BLOCK_ENTITIES.register(
                variant.registryId(),
                () -> {
                    // build(null) supplies no data-fixer type.
                    BlockEntityType<CompactOilDrillingRigBlockEntity> created = BlockEntityType.Builder.of(
                            (pos, state) -> new CompactOilDrillingRigBlockEntity(new BEP(type[0], pos, state), variant),
                            block.get()
                    ).build(null);
                    // Publishing the built type here is what the factories above read on each
                    // construction.
                    type[0] = created;
                    return created;
                }
        );
        // Holders are stored right away, before any supplier runs, so the maps are complete as
        // soon as the class has loaded.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactOilDrillingRigVariant variant, MekCompressionRatio ratio) {
        // The supplier looks up BLOCKS_BY_VARIANT only when the item is built; the entry exists
        // because registerVariant ran for this variant earlier in the static initializer.
        DeferredHolder<Item, CompactOilDrillingRigBlockItem> item = ITEMS.register(
                variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactOilDrillingRigBlockItem(
                        BLOCKS_BY_VARIANT.get(variant).get(),
                        new Item.Properties(),
                        variant,
                        ratio
                )
        );
        // The first ratio of a variant creates its inner EnumMap, and later ratios reuse it.
        COMPRESSED_ITEMS_BY_VARIANT.computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    /**
     * Covers only registered variants. holder.get() needs the block entity type to exist, which it
     * does once registration has finished, before this event fires.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Any of the three Flux Networks capabilities may be null; the matching handler is
        // attached only when it is non-null, while the four other capabilities are registered
        // either way.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactOilDrillingRigBlockEntity>> holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactOilDrillingRigBlockEntity> type = holder.get();
            // Each provider forwards the queried side to the block entity's matching handler
            // method and returns its result.
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    type,
                    (machine, side) -> machine.energyHandler(side)
            );
            // Mekanism's strict energy capability, written fully qualified because NeoForge's
            // Capabilities class is imported under the same simple name.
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
