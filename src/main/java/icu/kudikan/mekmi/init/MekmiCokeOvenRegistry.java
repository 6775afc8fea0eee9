/*
 * Registers, under the mekmi namespace, a block, block item and block entity type for each compact
 * coke oven variant. A variant is skipped when it needs mekanism_extras and that mod is not
 * loaded. Each available variant also gets a compressed item for every ratio except X1, and these
 * items reuse the variant's block. All registration happens in the static initializer when the
 * class loads, which fills the per-variant maps. The COMPACT shortcut fields are read from those
 * maps, so they must stay below the static block. registerCapabilities then attaches energy, item,
 * fluid and optional Flux Networks handlers to each registered block entity type.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactCokeOvenBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactCokeOvenVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MekmiCokeOvenRegistry {
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE,
            "mekmi");

    /**
     * These maps hold only variants that were actually registered, so a missing key means the
     * variant was unavailable.
     */
    public static final Map<CompactCokeOvenVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT = new EnumMap<>(
            CompactCokeOvenVariant.class);
    public static final Map<CompactCokeOvenVariant, DeferredHolder<Item, CompactCokeOvenBlockItem>> ITEMS_BY_VARIANT = new EnumMap<>(
            CompactCokeOvenVariant.class);
    /**
     * The inner map is keyed by compression ratio and never contains X1.
     */
    public static final Map<CompactCokeOvenVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactCokeOvenBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT = new EnumMap<>(
            CompactCokeOvenVariant.class);
    public static final Map<CompactCokeOvenVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactCokeOvenBlockEntity>>> BES_BY_VARIANT = new EnumMap<>(
            CompactCokeOvenVariant.class);

    static {
        // 先注册所有基础档位，再注册各档位的压缩品。
        for (var variant : CompactCokeOvenVariant.values())
            if (isVariantAvailable(variant))
                registerVariant(variant);
        for (var variant : CompactCokeOvenVariant.values()) {
            if (!isVariantAvailable(variant))
                continue;
            // Each variant's base block is already in BLOCKS_BY_VARIANT at this point, which the
            // compressed item's supplier relies on.
            for (var ratio : MekCompressionRatio.values())
                if (ratio != MekCompressionRatio.X1)
                    registerCompressedItem(variant, ratio);
        }
    }

    // 基础档位的公开引用。
    public static final DeferredHolder<Block, MachineBlock> COMPACT_COKE_OVEN = BLOCKS_BY_VARIANT
            .get(CompactCokeOvenVariant.COMPACT);
    /**
     * These fields are assigned after the static block because Java runs static initializers in
     * source order; each is null if the COMPACT variant was not registered.
     */
    public static final DeferredHolder<Item, CompactCokeOvenBlockItem> COMPACT_COKE_OVEN_ITEM = ITEMS_BY_VARIANT
            .get(CompactCokeOvenVariant.COMPACT);
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactCokeOvenBlockEntity>> TYPE = BES_BY_VARIANT
            .get(CompactCokeOvenVariant.COMPACT);

    private MekmiCokeOvenRegistry() {
    }

    /**
     * A variant is available when it does not require mekanism_extras, or when that mod is
     * present.
     */
    public static boolean isVariantAvailable(CompactCokeOvenVariant variant) {
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactCokeOvenVariant variant) {
        // 方块实体工厂需要引用稍后才创建的方块实体类型，因此用数组暂存。
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        // Block properties: hardness 5, blast resistance 6, no occlusion, and light level 10 while
        // the ACTIVE state is true. The entity factory reads type[0] only when an entity is
        // created, after the type supplier has filled it.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(variant.registryId(),
                () -> new CompactCokeOvenMachineBlock((pos, state) -> new CompactCokeOvenBlockEntity(
                        new BEP(type[0], pos, state), variant),
                        BlockBehaviour.Properties.of().strength(5.0f, 6.0f).noOcclusion()
                                .lightLevel(state -> state.getValue(CompactCokeOvenMachineBlock.ACTIVE) ? 10 : 0),
                        variant));
        // The item supplier calls block.get(), so it depends on the block already being registered
        // when items are created.
        var item = ITEMS.register(variant.registryId(),
                () -> new CompactCokeOvenBlockItem(block.get(), new Item.Properties(), variant));
        var be = BLOCK_ENTITIES.register(variant.registryId(),
                () -> {
                    var created = BlockEntityType.Builder
                            .<CompactCokeOvenBlockEntity>of(
                                    (pos, state) -> new CompactCokeOvenBlockEntity(new BEP(type[0], pos, state), variant),
                                    block.get())
                            .build(null);
                    // The array slot is filled only when the registry invokes this supplier. Both
                    // entity factories read the slot lazily, and an entity created before then
                    // would receive a null type.
                    type[0] = created;
                    return created;
                });
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactCokeOvenVariant variant, MekCompressionRatio ratio) {
        // The item id is the variant id plus "_" and the ratio suffix, and the item wraps the same
        // base block with a ratio attached.
        var item = ITEMS.register(variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactCokeOvenBlockItem(BLOCKS_BY_VARIANT.get(variant).get(), new Item.Properties(), variant,
                        ratio));
        COMPRESSED_ITEMS_BY_VARIANT
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    /**
     * The Flux Networks capabilities may be null and are registered only when present; the other
     * four are attached to every type unconditionally.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        var fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        var fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        var fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        // Iterates only over the registered, available variants.
        for (var holder : BES_BY_VARIANT.values()) {
            var type = holder.get();
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type,
                    (blockEntity, side) -> blockEntity.energyHandler(side));
            // Mekanism's capability class is written fully qualified because its simple name
            // clashes with NeoForge's imported Capabilities.
            event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type,
                    (blockEntity, side) -> blockEntity.strictEnergyHandler(side));
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type,
                    (blockEntity, side) -> blockEntity.itemHandler(side));
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type,
                    (blockEntity, side) -> blockEntity.fluidHandler(side));
            if (fluxLong != null)
                event.registerBlockEntity(fluxLong, type,
                        (blockEntity, side) -> blockEntity.fluxEnergyHandler(side));
            if (fluxBigNumber != null)
                event.registerBlockEntity(fluxBigNumber, type,
                        (blockEntity, side) -> blockEntity.fluxBigNumberEnergyHandler(side));
            if (fluxBigInteger != null)
                event.registerBlockEntity(fluxBigInteger, type,
                        (blockEntity, side) -> blockEntity.fluxBigIntegerEnergyHandler(side));
        }
    }
}
