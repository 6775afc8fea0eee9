/*
 * Registers the compact steam machine blocks, block items and block entity types under the "mekmi"
 * namespace. Each machine type and variant gets one set, plus an extra block item for each
 * compression ratio other than X1. The static initializer queues every entry on the three
 * DeferredRegisters and records the returned holders in enum-keyed lookup maps, and nothing is
 * constructed until the registers run their suppliers. Extreme reactor types and variants whose
 * extras mod is absent get empty inner maps, so the getters return null for them. addCreativeItems
 * and registerCapabilities read those same maps back later.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactSteamMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactSteamMachineType;
import icu.kudikan.mekmi.machines.compact.CompactSteamVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MekmiSteamRegistry {
    /**
     * Mod id checked by isVariantAvailable; variants flagged as needing it are skipped for
     * registration when no mod with this id is loaded.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "mekmi");

    /**
     * Lookup tables filled only by the static initializer, keyed type then variant. Every machine
     * type gets an inner map, even when nothing is registered for it, so get(type) never returns
     * null and only the variant lookup can.
     */
    private static final Map<CompactSteamMachineType, Map<CompactSteamVariant, DeferredHolder<Block, MachineBlock>>> BLOCKS_BY_TYPE = new EnumMap<>(
            CompactSteamMachineType.class);
    private static final Map<CompactSteamMachineType, Map<CompactSteamVariant, DeferredHolder<Item, CompactSteamMachineBlockItem>>> ITEMS_BY_TYPE = new EnumMap<>(
            CompactSteamMachineType.class);
    /**
     * The third level holds one holder per ratio. That ratio map is created on first use in
     * registerCompressedItem, so a variant with no compressed items has no entry here at all.
     */
    private static final Map<CompactSteamMachineType, Map<CompactSteamVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactSteamMachineBlockItem>>>> COMPRESSED_ITEMS_BY_TYPE = new EnumMap<>(
            CompactSteamMachineType.class);
    private static final Map<CompactSteamMachineType, Map<CompactSteamVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactSteamMachineBlockEntity>>>> BES_BY_TYPE = new EnumMap<>(
            CompactSteamMachineType.class);

    static {
        // Inner maps are created before the extreme-reactor check, so skipped types still have
        // empty tables for the getters.
        for (CompactSteamMachineType type : CompactSteamMachineType.values()) {
            BLOCKS_BY_TYPE.put(type, new EnumMap<>(CompactSteamVariant.class));
            ITEMS_BY_TYPE.put(type, new EnumMap<>(CompactSteamVariant.class));
            COMPRESSED_ITEMS_BY_TYPE.put(type, new EnumMap<>(CompactSteamVariant.class));
            BES_BY_TYPE.put(type, new EnumMap<>(CompactSteamVariant.class));

            if (type.isExtremeReactor()) {
                continue;
            }

            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!isVariantAvailable(variant)) {
                    continue;
                }

                registerVariant(type, variant);
            }

            // All base variants of this type are registered before any compressed item. The
            // compressed suppliers resolve their block lazily through block(type, variant), which
            // works because that map entry is already stored by this point.
            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!isVariantAvailable(variant)) {
                    continue;
                }

                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 gets no suffixed item, because the unsuffixed item from registerVariant
                    // is the only one without a ratio. With four ratios in the enum, each
                    // available variant would get three suffixed items.
                    if (ratio == MekCompressionRatio.X1) {
                        continue;
                    }

                    registerCompressedItem(type, variant, ratio);
                }
            }
        }
    }

    private MekmiSteamRegistry() {
    }

    /**
     * True when the variant does not need the extras mod, or when it does and that mod is loaded.
     * For example, requiresMekanismExtras true with the mod absent gives false, and the variant is
     * skipped here, in the static initializer and in the creative tab.
     */
    public static boolean isVariantAvailable(CompactSteamVariant variant) {
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    /**
     * Queues a block, a block item and a block entity type under the same id,
     * variant.registryId(type), then stores their holders. The one-element array lets the block's
     * factory and the builder's factory share a type that exists only after the block entity
     * supplier runs. A block entity constructed before that supplier ran would get a null type in
     * its BEP.
     */
    private static void registerVariant(
            CompactSteamMachineType type,
            CompactSteamVariant variant) {
        // Filled in once the block entity type is built; the factories read it lazily.
        final BlockEntityType<?>[] rawType = new BlockEntityType<?>[1];

        // Hardness 5 and blast resistance 6. No occlusion, so neighbouring faces are not culled
        // against it. Light level is 12 while the ACTIVE state property is true and 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(
                variant.registryId(type),
                () -> new CompactSteamMachineBlock(
                        (pos, state) -> new CompactSteamMachineBlockEntity(
                                new BEP(rawType[0], pos, state),
                                type,
                                variant),
                        BlockBehaviour.Properties.of()
                                .strength(5.0f, 6.0f)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactSteamMachineBlock.ACTIVE) ? 12 : 0),
                        type,
                        variant));

        // block.get() is called inside the supplier, so the block holder is resolved only when the
        // item is constructed, not at class load.
        DeferredHolder<Item, CompactSteamMachineBlockItem> item = ITEMS.register(
                variant.registryId(type),
                () -> new CompactSteamMachineBlockItem(block.get(), new Item.Properties(), type, variant));

        DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactSteamMachineBlockEntity>> be = BLOCK_ENTITIES
                .register(
                        variant.registryId(type),
                        () -> {
                            // The builder accepts only this variant's block as a valid block. The
                            // built type is then written into rawType, so every new BEP from
                            // either factory carries this same type.
                            BlockEntityType<CompactSteamMachineBlockEntity> created = BlockEntityType.Builder
                                    .of((pos, state) -> new CompactSteamMachineBlockEntity(
                                            new BEP(rawType[0], pos, state),
                                            type,
                                            variant),
                                            block.get())
                                    .build(null);
                            rawType[0] = created;
                            return created;
                        });

        // Holders are stored at once, before any supplier has run, so block(), item() and
        // blockEntity() return holders that may not yet be bound.
        BLOCKS_BY_TYPE.get(type).put(variant, block);
        ITEMS_BY_TYPE.get(type).put(variant, item);
        BES_BY_TYPE.get(type).put(variant, be);
    }

    private static void registerCompressedItem(
            CompactSteamMachineType type,
            CompactSteamVariant variant,
            MekCompressionRatio ratio) {
        // The id is the base id, an underscore, then the ratio suffix. The item wraps the same
        // block as the base item and passes the ratio as an extra constructor argument.
        DeferredHolder<Item, CompactSteamMachineBlockItem> item = ITEMS.register(
                variant.registryId(type) + "_" + ratio.suffix(),
                () -> new CompactSteamMachineBlockItem(
                        block(type, variant).get(),
                        new Item.Properties(),
                        type,
                        variant,
                        ratio));
        COMPRESSED_ITEMS_BY_TYPE
                .get(type)
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    /**
     * Returns null for extreme reactor types and unavailable variants, since their inner map is
     * empty.
     */
    public static DeferredHolder<Block, MachineBlock> block(CompactSteamMachineType type, CompactSteamVariant variant) {
        return BLOCKS_BY_TYPE.get(type).get(variant);
    }

    public static DeferredHolder<Item, CompactSteamMachineBlockItem> item(
            CompactSteamMachineType type,
            CompactSteamVariant variant) {
        return ITEMS_BY_TYPE.get(type).get(variant);
    }

    /**
     * Returns null when the variant has no ratio map (an extreme reactor type or unavailable
     * variant), or when ratio is X1, which is never stored.
     */
    public static DeferredHolder<Item, CompactSteamMachineBlockItem> compressedItem(
            CompactSteamMachineType type,
            CompactSteamVariant variant,
            MekCompressionRatio ratio) {
        Map<MekCompressionRatio, DeferredHolder<Item, CompactSteamMachineBlockItem>> entries = COMPRESSED_ITEMS_BY_TYPE
                .get(type)
                .get(variant);
        return entries == null ? null : entries.get(ratio);
    }

    public static DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactSteamMachineBlockEntity>> blockEntity(
            CompactSteamMachineType type,
            CompactSteamVariant variant) {
        return BES_BY_TYPE.get(type).get(variant);
    }

    /**
     * Adds only the base item for each registered type and variant. It uses the same filters as
     * the static initializer, so item() never returns null here. Compressed items are not added.
     */
    public static void addCreativeItems(CreativeModeTab.Output output) {
        for (CompactSteamMachineType type : CompactSteamMachineType.values()) {
            if (type.isExtremeReactor()) {
                continue;
            }

            for (CompactSteamVariant variant : CompactSteamVariant.values()) {
                if (!isVariantAvailable(variant)) {
                    continue;
                }

                output.accept(new ItemStack(item(type, variant).get()));
            }
        }
    }

    /**
     * Resolves every stored block entity type, so the holders must already be bound when this
     * runs. Item, fluid, NeoForge energy and Mekanism strict energy capabilities are exposed per
     * side through the block entity's own accessors. Extreme reactor types contribute nothing
     * because their inner maps are empty.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each Flux Networks capability may be null. A null one is simply not registered, while
        // the other capabilities still are.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();

        for (Map<CompactSteamVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactSteamMachineBlockEntity>>> byVariant : BES_BY_TYPE
                .values()) {
            for (DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactSteamMachineBlockEntity>> holder : byVariant
                    .values()) {
                BlockEntityType<CompactSteamMachineBlockEntity> type = holder.get();

                event.registerBlockEntity(
                        Capabilities.ItemHandler.BLOCK,
                        type,
                        (blockEntity, side) -> blockEntity.itemHandler(side));
                event.registerBlockEntity(
                        Capabilities.FluidHandler.BLOCK,
                        type,
                        (blockEntity, side) -> blockEntity.fluidHandler(side));
                event.registerBlockEntity(
                        Capabilities.EnergyStorage.BLOCK,
                        type,
                        (blockEntity, side) -> blockEntity.energyHandler(side));
                event.registerBlockEntity(
                        mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(),
                        type,
                        (blockEntity, side) -> blockEntity.strictEnergyHandler(side));
                if (fluxLong != null) {
                    event.registerBlockEntity(
                            fluxLong,
                            type,
                            (blockEntity, side) -> blockEntity.fluxEnergyHandler(side));
                }
                if (fluxBigNumber != null) {
                    event.registerBlockEntity(
                            fluxBigNumber,
                            type,
                            (blockEntity, side) -> blockEntity.fluxBigNumberEnergyHandler(side));
                }
                if (fluxBigInteger != null) {
                    event.registerBlockEntity(
                            fluxBigInteger,
                            type,
                            (blockEntity, side) -> blockEntity.fluxBigIntegerEnergyHandler(side));
                }
            }
        }
    }
}
