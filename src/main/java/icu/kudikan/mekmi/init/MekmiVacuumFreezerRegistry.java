/*
 * Registers the compact vacuum freezer machines with the game's block, item and block entity
 * registries. Each available variant gets one set of entries, plus one extra item for each
 * compression ratio other than X1. A variant that needs Mekanism Extras is registered only when
 * that mod is loaded. The static block fills the per-variant maps that later calls read, and
 * copies the COMPACT entries into three shortcut fields. registerCapabilities calls get on each
 * block entity holder, so it must run after registration has resolved them.
 */
package icu.kudikan.mekmi.init;

import aztech.modern_industrialization.machines.BEP;
import aztech.modern_industrialization.machines.MachineBlock;

import icu.kudikan.mekmi.compression.MekCompressionRatio;
import icu.kudikan.mekmi.integration.flux.FluxNetworksEnergyIntegration;
import icu.kudikan.mekmi.machines.blockentities.CompactVacuumFreezerBlockEntity;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerBlockItem;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerMachineBlock;
import icu.kudikan.mekmi.machines.compact.CompactVacuumFreezerVariant;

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

public final class MekmiVacuumFreezerRegistry {
    /**
     * Mod id that isVariantAvailable looks up in the loaded mod list.
     */
    private static final String MEKANISM_EXTRAS_MOD_ID = "mekanism_extras";

    /**
     * All three registers use the "mekmi" namespace; their entries are built when the registered
     * suppliers run, not when register is called.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "mekmi");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "mekmi");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(
        Registries.BLOCK_ENTITY_TYPE,
        "mekmi"
    );

    /**
     * Filled only by registerVariant, so a lookup for a variant that was skipped as unavailable
     * returns null.
     */
    public static final Map<CompactVacuumFreezerVariant, DeferredHolder<Block, MachineBlock>> BLOCKS_BY_VARIANT =
        new EnumMap<>(CompactVacuumFreezerVariant.class);
    public static final Map<CompactVacuumFreezerVariant, DeferredHolder<Item, CompactVacuumFreezerBlockItem>> ITEMS_BY_VARIANT =
        new EnumMap<>(CompactVacuumFreezerVariant.class);
    /**
     * Inner map is keyed by ratio and is created on the variant's first compressed item; it never
     * holds X1.
     */
    public static final Map<CompactVacuumFreezerVariant, Map<MekCompressionRatio, DeferredHolder<Item, CompactVacuumFreezerBlockItem>>> COMPRESSED_ITEMS_BY_VARIANT =
        new EnumMap<>(CompactVacuumFreezerVariant.class);
    public static final Map<CompactVacuumFreezerVariant, DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactVacuumFreezerBlockEntity>>> BES_BY_VARIANT =
        new EnumMap<>(CompactVacuumFreezerVariant.class);

    /**
     * These three are read from the maps at the end of the static block and are null if COMPACT
     * was not available.
     */
    public static final DeferredHolder<Block, MachineBlock> COMPACT_VACUUM_FREEZER;
    public static final DeferredHolder<Item, CompactVacuumFreezerBlockItem> COMPACT_VACUUM_FREEZER_ITEM;
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CompactVacuumFreezerBlockEntity>> TYPE;

    static {
        for (var variant : CompactVacuumFreezerVariant.values()) {
            if (isVariantAvailable(variant)) {
                registerVariant(variant);
            }
        }
        // Second pass uses the same availability check, so compressed items exist only for
        // variants whose block the first pass put in BLOCKS_BY_VARIANT, which their suppliers read
        // later.
        for (var variant : CompactVacuumFreezerVariant.values()) {
            if (!isVariantAvailable(variant)) continue;
            for (var ratio : MekCompressionRatio.values()) {
                // X1 gets no entry here; every other ratio gets its own item named after the
                // variant id and the ratio suffix.
                if (ratio != MekCompressionRatio.X1) registerCompressedItem(variant, ratio);
            }
        }
        COMPACT_VACUUM_FREEZER = BLOCKS_BY_VARIANT.get(CompactVacuumFreezerVariant.COMPACT);
        COMPACT_VACUUM_FREEZER_ITEM = ITEMS_BY_VARIANT.get(CompactVacuumFreezerVariant.COMPACT);
        TYPE = BES_BY_VARIANT.get(CompactVacuumFreezerVariant.COMPACT);
    }

    private MekmiVacuumFreezerRegistry() {}

    /**
     * True when the variant does not need Mekanism Extras, or when that mod is loaded.
     */
    public static boolean isVariantAvailable(CompactVacuumFreezerVariant variant) {
        return !variant.requiresMekanismExtras() || ModList.get().isLoaded(MEKANISM_EXTRAS_MOD_ID);
    }

    private static void registerVariant(CompactVacuumFreezerVariant variant) {
        // Holds the block entity type once it is built, so the block's factory can reach it later
        BlockEntityType<?>[] type = new BlockEntityType<?>[1];
        // Block is mined with hardness 5 and blast resistance 6, does not occlude neighbours, and
        // gives light level 10 while its ACTIVE property is true and 0 otherwise.
        DeferredHolder<Block, MachineBlock> block = BLOCKS.register(variant.registryId(), () -> new CompactVacuumFreezerMachineBlock(
            (pos, state) -> new CompactVacuumFreezerBlockEntity(
                new BEP(type[0], pos, state),
                variant
            ),
            BlockBehaviour.Properties.of().strength(5.0F, 6.0F).noOcclusion().lightLevel(
                state -> state.getValue(CompactVacuumFreezerMachineBlock.ACTIVE) ? 10 : 0
            ),
            variant
        ));
        // Item shares the block's registry id, and its supplier calls block.get(), so it can only
        // run once the block has been created.
        var item = ITEMS.register(variant.registryId(), () -> new CompactVacuumFreezerBlockItem(
            block.get(),
            new Item.Properties(),
            variant
        ));
        // Supplier writes the new type into type[0] before returning it, so both entity factories
        // read a non-null type, provided no block entity is built before this supplier runs;
        // build(null) passes no data-fixer type.
        var be = BLOCK_ENTITIES.register(variant.registryId(), () -> {
            BlockEntityType<CompactVacuumFreezerBlockEntity> created = BlockEntityType.Builder.of(
                (pos, state) -> new CompactVacuumFreezerBlockEntity(
                    new BEP(type[0], pos, state),
                    variant
                ),
                block.get()
            ).build(null);
            type[0] = created;
            return created;
        });
        // Holders are stored while still unresolved; callers must not call get on them before
        // registration.
        BLOCKS_BY_VARIANT.put(variant, block);
        ITEMS_BY_VARIANT.put(variant, item);
        BES_BY_VARIANT.put(variant, be);
    }

    private static void registerCompressedItem(
        CompactVacuumFreezerVariant variant,
        MekCompressionRatio ratio
    ) {
        // Registry id is the variant id, an underscore, then the ratio suffix; the item places the
        // same block as the variant's plain item but also carries the ratio.
        var item = ITEMS.register(
            variant.registryId() + "_" + ratio.suffix(),
            () -> new CompactVacuumFreezerBlockItem(
                BLOCKS_BY_VARIANT.get(variant).get(),
                new Item.Properties(),
                variant,
                ratio
            )
        );
        // computeIfAbsent creates the ratio map on the variant's first compressed item and reuses
        // it for later ratios.
        COMPRESSED_ITEMS_BY_VARIANT.computeIfAbsent(variant, ignored -> new EnumMap<>(MekCompressionRatio.class))
            .put(ratio, item);
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each Flux Networks capability handle may be null, and a null handle is skipped for every
        // type below.
        var fluxLong = FluxNetworksEnergyIntegration.blockCapability();
        var fluxBigNumber = FluxNetworksEnergyIntegration.bigNumberBlockCapability();
        var fluxBigInteger = FluxNetworksEnergyIntegration.bigIntegerBlockCapability();
        for (var holder : BES_BY_VARIANT.values()) {
            var type = holder.get();
            // Every registered type gets the standard energy, Mekanism strict energy, item and
            // fluid capabilities, each one handing the side to the matching handler method on the
            // block entity.
            event.registerBlockEntity(Capabilities.EnergyStorage.BLOCK, type, (machine, side) -> machine.energyHandler(side));
            event.registerBlockEntity(mekanism.common.capabilities.Capabilities.STRICT_ENERGY.block(), type, (machine, side) -> machine.strictEnergyHandler(side));
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, type, (machine, side) -> machine.itemHandler(side));
            event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, type, (machine, side) -> machine.fluidHandler(side));
            if (fluxLong != null) {
                event.registerBlockEntity(fluxLong, type, (machine, side) -> machine.fluxEnergyHandler(side));
            }
            if (fluxBigNumber != null) {
                event.registerBlockEntity(fluxBigNumber, type, (machine, side) -> machine.fluxBigNumberEnergyHandler(side));
            }
            if (fluxBigInteger != null) {
                event.registerBlockEntity(fluxBigInteger, type, (machine, side) -> machine.fluxBigIntegerEnergyHandler(side));
            }
        }
    }
}
