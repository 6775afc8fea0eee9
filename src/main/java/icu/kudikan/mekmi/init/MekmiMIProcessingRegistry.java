/*
 * Builds, for every processing kind and each variant that is available, a block, its item and a
 * block entity type through the three deferred registers, plus one extra item per compression
 * ratio other than X1, all from the static initializer. The deferred holders are kept in enum maps
 * keyed by kind, then variant, then ratio, and the public lookups read them. The holders only
 * resolve once the registries fire, so nothing here may call get() before that.
 * registerCapabilities later walks every stored block entity type and attaches energy, item, fluid
 * and optional flux capabilities that delegate to the machine's own handlers.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;
import aztech.modern_industrialization.machines.MachineBlockEntity;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactElectricQuarryBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIProcessingMachineBlockEntity;
import icu.kudikan.mekmi.machines.blockentities.CompactMIStandardMachineBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactMIMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingKind;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingMachineBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactMIProcessingVariant;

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

public final class MekmiMIProcessingRegistry {
    /**
     * Variants that report requiresMekanismExtras are registered only when the mod with this id is
     * loaded.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "mekmi");

    /**
     * The inner variant maps exist for every kind but hold only available variants, so looking up
     * an unavailable variant yields null rather than throwing.
     */
    private static final Map<CompactMIProcessingKind, Map<CompactMIProcessingVariant, DeferredHolder<Block, MachineBlock>>> BLOCKS_BY_KIND =
            new EnumMap<>(CompactMIProcessingKind.class);
    private static final Map<CompactMIProcessingKind, Map<CompactMIProcessingVariant, DeferredHolder<Item, CompactMIProcessingMachineBlockItem>>> ITEMS_BY_KIND =
            new EnumMap<>(CompactMIProcessingKind.class);
    /**
     * The per-variant ratio map is created lazily in registerCompressedItem, so a variant with no
     * compressed items has no entry at all.
     */
    private static final Map<CompactMIProcessingKind, Map<CompactMIProcessingVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactMIProcessingMachineBlockItem>>>> COMPRESSED_ITEMS_BY_KIND =
            new EnumMap<>(CompactMIProcessingKind.class);
    /**
     * Read by registerCapabilities, which attaches handlers to each type stored here.
     */
    private static final Map<CompactMIProcessingKind, Map<CompactMIProcessingVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<?>>>> BES_BY_KIND =
            new EnumMap<>(CompactMIProcessingKind.class);

    static {
        // The inner maps must be put before any registration, because registerVariant and
        // registerCompressedItem call get(kind) on these maps and would hit a null map otherwise.
        for (CompactMIProcessingKind kind : CompactMIProcessingKind.values()) {
            BLOCKS_BY_KIND.put(kind, new EnumMap<>(CompactMIProcessingVariant.class));
            ITEMS_BY_KIND.put(kind, new EnumMap<>(CompactMIProcessingVariant.class));
            COMPRESSED_ITEMS_BY_KIND.put(kind, new EnumMap<>(CompactMIProcessingVariant.class));
            BES_BY_KIND.put(kind, new EnumMap<>(CompactMIProcessingVariant.class));

            for (CompactMIProcessingVariant variant : CompactMIProcessingVariant.values()) {
                if (isVariantAvailable(variant)) {
                    registerVariant(kind, variant);
                }
            }

            // This is a second pass, run after every variant of the kind is registered, because
            // the compressed item suppliers resolve their block through block(kind, variant).
            for (CompactMIProcessingVariant variant : CompactMIProcessingVariant.values()) {
                if (!isVariantAvailable(variant)) {
                    continue;
                }
                for (MekCompressionRatio ratio : MekCompressionRatio.values()) {
                    // Every ratio except X1 gets its own item, whose id carries that ratio's
                    // suffix.
                    if (ratio != MekCompressionRatio.X1) {
                        registerCompressedItem(kind, variant, ratio);
                    }
                }
            }
        }
    }

    private MekmiMIProcessingRegistry() {
    }

    public static boolean isVariantAvailable(CompactMIProcessingVariant variant) {
        // A variant that does not need the extras mod is always available; one that needs it
        // depends on ModList, which must already be populated when this class initializes.
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        // The same id is reused for the block, the item and the block entity type, which works
        // because each lives in a separate registry.
        String id = variant.registryId(kind);

        // This one-element array lets the lambdas capture a slot that is filled later, when the
        // block entity type supplier runs. The factories read it only when a block entity is
        // created, so block entities must not be created before that supplier has run, or the BEP
        // would get a null type.
        final BlockEntityType<?>[] rawType = new BlockEntityType<?>[1];
        // Hardness is 5.0 and blast resistance 6.0; the block emits light level 12 while its
        // ACTIVE property is true and 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(id, () ->
                new CompactMIProcessingMachineBlock(
                        (pos, state) -> createBlockEntity(new BEP(rawType[0], pos, state), kind, variant),
                        BlockBehaviour.Properties.of()
                                .strength(5.0f, 6.0f)
                                .noOcclusion()
                                .lightLevel(state -> state.getValue(CompactMIMachineBlock.ACTIVE) ? 12 : 0),
                        kind,
                        variant
                ));

        // block.get() inside the supplier requires the block registry to have fired before the
        // item registry.
        DeferredHolder<Item, CompactMIProcessingMachineBlockItem> item = ITEMS.register(id, () ->
                new CompactMIProcessingMachineBlockItem(
                        block.get(),
                        new Item.Properties(),
                        kind,
                        variant
                ));

        DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> be = BLOCK_ENTITIES.register(id, () -> {
            // This dispatch mirrors createBlockEntity, so the block's factory and the type's
            // factory build the same class for a given kind.
            BlockEntityType<?> created = switch (kind) {
                case ELECTRIC_QUARRY -> BlockEntityType.Builder.of(
                        (pos, state) -> new CompactElectricQuarryBlockEntity(new BEP(rawType[0], pos, state), variant),
                        block.get()
                ).build(null);
                default -> BlockEntityType.Builder.of(
                        (pos, state) -> new CompactMIStandardMachineBlockEntity(
                                new BEP(rawType[0], pos, state),
                                kind,
                                variant
                        ),
                        block.get()
                ).build(null);
            };
            // The block entity factories read the type lazily, once it has been built here
            rawType[0] = created;
            return created;
        });

        // The holders are stored right away even though their values are still unresolved.
        BLOCKS_BY_KIND.get(kind).put(variant, block);
        ITEMS_BY_KIND.get(kind).put(variant, item);
        BES_BY_KIND.get(kind).put(variant, be);
    }

    private static MachineBlockEntity createBlockEntity(
            BEP bep,
            CompactMIProcessingKind kind,
            CompactMIProcessingVariant variant
    ) {
        // ELECTRIC_QUARRY gets the quarry class; every other kind gets the standard class, which
        // also receives the kind.
        return switch (kind) {
            case ELECTRIC_QUARRY -> new CompactElectricQuarryBlockEntity(bep, variant);
            default -> new CompactMIStandardMachineBlockEntity(bep, kind, variant);
        };
    }

    private static void registerCompressedItem(
            CompactMIProcessingKind kind,
            CompactMIProcessingVariant variant,
            MekCompressionRatio ratio
    ) {
        // The id is the plain registry id, then an underscore, then the ratio suffix; with id "a"
        // and suffix "b" the result is "a_b".
        String id = variant.registryId(kind) + "_" + ratio.suffix();
        // The compressed item wraps the same block as the plain item and differs only by the extra
        // ratio argument.
        DeferredHolder<Item, CompactMIProcessingMachineBlockItem> item = ITEMS.register(id, () ->
                new CompactMIProcessingMachineBlockItem(
                        block(kind, variant).get(),
                        new Item.Properties(),
                        kind,
                        variant,
                        ratio
                ));
        COMPRESSED_ITEMS_BY_KIND.get(kind)
                .computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
                .put(ratio, item);
    }

    public static DeferredHolder<Block, MachineBlock> block(CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        // For any kind the inner map exists, so this returns null instead of throwing when the
        // variant was not registered.
        return BLOCKS_BY_KIND.get(kind).get(variant);
    }

    public static DeferredHolder<Item, CompactMIProcessingMachineBlockItem> item(CompactMIProcessingKind kind, CompactMIProcessingVariant variant) {
        return ITEMS_BY_KIND.get(kind).get(variant);
    }

    public static DeferredHolder<Item, CompactMIProcessingMachineBlockItem> compressedItem(
            CompactMIProcessingKind kind,
            CompactMIProcessingVariant variant,
            MekCompressionRatio ratio
    ) {
        Map<MekCompressionRatio, DeferredHolder<Item, CompactMIProcessingMachineBlockItem>> entries =
                COMPRESSED_ITEMS_BY_KIND.get(kind).get(variant);
        // Returns null when the variant has no compressed items, and for X1, which is never put.
        return entries == null ? null : entries.get(ratio);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each flux capability may be null, in which case its registration below is skipped.
        BlockCapability<Object, Direction> fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        BlockCapability<Object, Direction> fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        BlockCapability<Object, Direction> fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();

        // Only types registered for available variants are stored, so unavailable variants get no
        // capabilities.
        for (Map<CompactMIProcessingVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<?>>> byVariant : BES_BY_KIND.values()) {
            for (DeferredHolder<BlockEntityType<?>, BlockEntityType<?>> holder : byVariant.values()) {
                BlockEntityType<?> type = holder.get();
                // Each lambda casts to CompactMIProcessingMachineBlockEntity, so the classes built
                // for these types must extend it; the queried side is passed straight to the
                // handler.
                event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).energyHandler(side));
                // Registers Mekanism's strict energy capability next to the NeoForge energy
                // capability, both backed by the same machine.
                event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).strictEnergyHandler(side));
                event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).itemHandler(side));
                event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).fluidHandler(side));
                if (fluxLong != null) {
                    event.registerBlockEntity(fluxLong, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).fluxEnergyHandler(side));
                }
                if (fluxBigNumber != null) {
                    event.registerBlockEntity(fluxBigNumber, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).fluxBigNumberEnergyHandler(side));
                }
                if (fluxBigInteger != null) {
                    event.registerBlockEntity(fluxBigInteger, type, (machine, side) -> ((CompactMIProcessingMachineBlockEntity) machine).fluxBigIntegerEnergyHandler(side));
                }
            }
        }
    }
}
