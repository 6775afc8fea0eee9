/*
 * Creates the mod's item register and queues one guide book plus eleven plain material items on
 * it, each behind a DeferredItem handle. The material items share the material helper and carry
 * default properties with no behaviour of their own. The guide book is the only item with custom
 * use handling, and it opens the mod's guide on the client.
 */
package icu.kudikan.mekmi.init;

import guideme.GuidesCommon;

import icu.kudikan.mekmi.guidebook.MekmiGuide;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the guide book and the plain crafting materials. Each id is the field name in lower
 * case.
 */
public final class MekmiAuxiliaryRegistry {
    /**
     * The handles below resolve only after ITEMS has taken part in registration, so calling get()
     * on them earlier fails.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("mekmi");

    /**
     * The guide book is registered directly because it needs its own Item subclass instead of the
     * material helper.
     */
    public static final DeferredItem<Item> GUIDE_BOOK = ITEMS.register("guide_book",
            () -> new GuideBookItem(new Item.Properties()));
    /**
     * Stands in for any press or mold template in the auxiliary template store.
     */
    public static final DeferredItem<Item> UNIVERSAL_TEMPLATE = material("universal_template");
    public static final DeferredItem<Item> UNIVERSAL_FACTORY_FRAME = material("universal_factory_frame");
    public static final DeferredItem<Item> UNIVERSAL_FACTORY_CORE = material("universal_factory_core");
    public static final DeferredItem<Item> UNIVERSAL_FACTORY_MATRIX = material("universal_factory_matrix");
    public static final DeferredItem<Item> COMPRESSION_CORE = material("compression_core");
    public static final DeferredItem<Item> COMPRESSION_METAL_MIXTURE_ALPHA = material("compression_metal_mixture_alpha");
    public static final DeferredItem<Item> COMPRESSION_METAL_MIXTURE_BETA = material("compression_metal_mixture_beta");
    public static final DeferredItem<Item> COMPRESSION_METAL_MIXTURE_GAMMA = material("compression_metal_mixture_gamma");
    public static final DeferredItem<Item> COMPRESSION_METAL_MIXTURE_DELTA = material("compression_metal_mixture_delta");
    public static final DeferredItem<Item> COMPRESSION_METAL_MIXTURE_EPSILON = material("compression_metal_mixture_epsilon");
    public static final DeferredItem<Item> ULTIMATE_COMPRESSION_ALLOY = material("ultimate_compression_alloy");

    private MekmiAuxiliaryRegistry() {
    }

    /**
     * Registers a plain Item with default properties under the given id and returns its handle.
     */
    private static DeferredItem<Item> material(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    /**
     * Opens the mod's guide on the client when used; the server side does nothing.
     */
    private static final class GuideBookItem extends Item {
        private GuideBookItem(Item.Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            // openGuide is called only on the logical client, since the guide is a client screen.
            if (level.isClientSide()) {
                GuidesCommon.openGuide(player, MekmiGuide.ID);
            }
            // sidedSuccess reports success on the client, which swings the hand, and consume on
            // the server. The held stack is returned unchanged, so using the book never consumes
            // it.
            return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
        }
    }
}
