/*
 * Registers the compact electric blast furnace blocks, block items, block entity types and
 * compressed block items in the "mekmi" namespace, one set per variant. Variants that need
 * Mekanism Extras are skipped when that mod is not loaded. The static initializer fills the
 * per-variant maps when the class is first loaded, and the suppliers it hands to the deferred
 * registers resolve each other's holders lazily. registerCapabilities later walks BES_BY_VARIANT
 * to attach energy, item and fluid handlers to every registered block entity type, and attaches
 * Flux Networks handlers only where those capabilities resolve.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.Mekmi;
import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricBlastFurnaceBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactEbfBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactEbfMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactEbfVariant;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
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

public final class MekmiCompactRegistry {
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
            Registries.BLOCK_ENTITY_TYPE,
            "mekmi"
    );
    /**
     * These per-variant maps hold entries only for variants that passed isVariantAvailable, so a
     * lookup for a skipped variant returns null.
     */
    public static final Map<CompactEbfVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT = new EnumMap<>(CompactEbfVariant.class);
    public static final Map<CompactEbfVariant, DeferredHolder<Item, BlockItem>> ITEMS_BY_VARIANT = new EnumMap<>(CompactEbfVariant.class);
    /**
     * The inner map per variant is keyed by every compression ratio except X1.
     */
    public static final Map<CompactEbfVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactEbfBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT =
            new EnumMap<>(CompactEbfVariant.class);
    public static final Map<CompactEbfVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactElectricBlastFurnaceBlockEntity>>> BES_BY_VARIANT =
            new EnumMap<>(CompactEbfVariant.class);

    private MekmiCompactRegistry() {
    }

    static {
        // All base variants are registered before any compressed item. This puts the base entries
        // ahead in the ITEMS register, and BLOCKS_BY_VARIANT already holds each available variant
        // when a compressed item's supplier looks it up.
        for (CompactEbfVariant variant : CompactEbfVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }
        for (CompactEbfVariant variant : CompactEbfVariant.values()) {
            if (isVariantAvailable(variant)) {
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // X1 gets no compressed item; registerVariant already registers one item per
                    // variant.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(variant, ratio);
                    }
                }
            }
        }
    }

    /**
     * Short-circuits, so the mod list is consulted only for variants that require Mekanism Extras.
     */
    public static boolean isVariantAvailable(CompactEbfVariant variant) {
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactEbfVariant variant) {
        // Filled in once the block entity type is built, so the factories can reference it
        BlockEntityType<?>[] type = new BlockEntityType[1];
        // A block entity can only be built after the type supplier has written type[0]. The block
        // has hardness 5 and resistance 6, does not occlude, and emits light level 12 while its
        // ACTIVE property is true and 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(
                variant.registryId(),
                () -> new CompactEbfMachineBlock(
                        (pos, state) -> new CompactElectricBlastFurnaceBlockEntity(
                                new BEP(type[0], pos, state),
                                variant
                        ),
                        BlockBehaviour.Properties.of()
                                .strength(5.0F, 6.0F)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactEbfMachineBlock.ACTIVE) ? 12 : 0),
                        variant
                )
        );
        // The item uses the same registry id as the block and resolves block.get() only when its
        // supplier runs.
        DeferredHolder<Item, BlockItem> item = ITEMS.register(
                variant.registryId(),
                () -> new CompactEbfBlockItem(block.get(), new Item.Properties(), variant)
        );
        DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactElectricBlastFurnaceBlockEntity>> be = BLOCK_ENTITIES.register(
                variant.registryId(),
                () -> {
                    // This factory matches the block's factory, and both read type[0] at
                    // construction time. The type is valid for block.get() only, and build(null)
                    // passes no data-fixer type.
                    BlockEntityType<CompactElectricBlastFurnaceBlockEntity> created = BlockEntityType.Builder.of(
                            (pos, state) -> new CompactElectricBlastFurnaceBlockEntity(
                                    new BEP(type[0], pos, state),
                                    variant
                            ),
                            block.get()
                    ).build(null);
                    // Publishes the registered type into the shared slot, so that BEP instances
                    // created later by either factory carry this type.
                    type[0] = created;
                    return created;
                }
        );

        // The holders are recorded only after all three registrations succeed, so the three maps
        // always share the same keys.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(CompactEbfVariant variant, MekCompressionRatio ratio) {
        // The id joins the variant id and the ratio suffix with an underscore, for example
        // "compact" and "x4" give "compact_x4". The item points at the variant's base block.
        DeferredHolder<Item, CompactEbfBlockItem> item = ITEMS.register(
                variant.registryId() + "_" + ratio.suffix(),
                () -> new CompactEbfBlockItem(BLOCKS_BY_VARIANT.get(variant).get(), new Item.Properties(), variant, ratio)
        );
        // computeIfAbsent creates the inner map on the first ratio registered for a variant, and
        // later ratios are added to that same map.
        COMPRESSED_ITEMS_BY_VARIANT.computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class)).put(ratio, item);
    }

    /**
     * Each Flux Networks lookup yields null when its capability is unavailable. Each result is
     * logged before any registration happens.
     */
    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        BlockCapability<Object, Direction> fluxEnergyCapability = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumberEnergyCapability =
                FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigIntegerEnergyCapability =
                FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        Mekmi.LOGGER.info(
                "Flux Networks long-FE capability {} for compact electric blast furnaces",
                fluxEnergyCapability == null ? "is unavailable" : "registered"
        );
        Mekmi.LOGGER.info(
                "Flux Networks Ultimate big-number capability {} for compact electric blast furnaces",
                fluxBigNumberEnergyCapability == null ? "is unavailable" : "registered"
        );
        Mekmi.LOGGER.info(
                "Flux Networks BigInteger capability {} for compact electric blast furnaces",
                fluxBigIntegerEnergyCapability == null ? "is unavailable" : "registered"
        );
        // Logged unconditionally, because the Mekanism strict-energy registration below does not
        // depend on Flux Networks.
        Mekmi.LOGGER.info("Mekanism strict-energy capability registered for Flux connectivity");
        // Iterates only the available variants. holder.get() needs the block entity types to be
        // registered already by the time this event fires.
        for (DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactElectricBlastFurnaceBlockEntity>> holder : BES_BY_VARIANT.values()) {
            BlockEntityType<CompactElectricBlastFurnaceBlockEntity> type = holder.get();
            // Every type always receives these four capabilities, and each handler is chosen per
            // side by the block entity.
            event.registerBlockEntity(
                    Capabilities.EnergyStorage.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.energyHandler(side)
            );
            event.registerBlockEntity(
                    mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(),
                    type,
                    (blockEntity, side) -> blockEntity.strictEnergyHandler(side)
            );
            event.registerBlockEntity(
                    Capabilities.ItemHandler.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.itemHandler(side)
            );
            event.registerBlockEntity(
                    Capabilities.FluidHandler.BLOCK,
                    type,
                    (blockEntity, side) -> blockEntity.fluidHandler(side)
            );
            // Each Flux registration below is skipped when its capability resolved to null, so a
            // missing Flux Networks install just leaves these handlers out.
            if (fluxEnergyCapability != null) {
                event.registerBlockEntity(
                        fluxEnergyCapability,
                        type,
                        (blockEntity, side) -> blockEntity.fluxEnergyHandler(side)
                );
            }
            if (fluxBigNumberEnergyCapability != null) {
                event.registerBlockEntity(
                        fluxBigNumberEnergyCapability,
                        type,
                        (blockEntity, side) -> blockEntity.fluxBigNumberEnergyHandler(side)
                );
            }
            if (fluxBigIntegerEnergyCapability != null) {
                event.registerBlockEntity(
                        fluxBigIntegerEnergyCapability,
                        type,
                        (blockEntity, side) -> blockEntity.fluxBigIntegerEnergyHandler(side)
                );
            }
        }
    }

    /**
     * Needs the COMPACT variant to be available. Otherwise the map lookup returns null and this
     * call throws NullPointerException.
     */
    public static Block compactBlock() {
        return BLOCKS_BY_VARIANT.get(CompactEbfVariant.COMPACT).get();
    }
}
