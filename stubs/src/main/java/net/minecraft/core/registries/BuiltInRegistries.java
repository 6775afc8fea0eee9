// Stand-in for Minecraft 1.21.1 (net.minecraft.core.registries.BuiltInRegistries): only what mekmi calls; written from mekmi's callers.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** All registries in registration order; the host's registry events walk them in this order. */
public final class BuiltInRegistries {
    public static final Map<ResourceKey<? extends Registry<?>>, Registry<?>> REGISTRIES = new LinkedHashMap<>();

    static {
        add(NeoForgeRegistries.FLUID_TYPES);
    }

    public static final DefaultedRegistry<Fluid> FLUID = add(new DefaultedMappedRegistry<>("empty", Registries.FLUID));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM) {
        @Override
        public <V extends Item> V registerValue(ResourceLocation id, V value) {
            super.registerValue(id, value);
            if (value instanceof BlockItem blockItem) {
                Item.BY_BLOCK.put(blockItem.getBlock(), value);
            }
            return value;
        }
    });
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(new MappedRegistry<>(Registries.BLOCK_ENTITY_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<RecipeType<?>> RECIPE_TYPE = add(new MappedRegistry<>(Registries.RECIPE_TYPE));
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(new MappedRegistry<>(Registries.RECIPE_SERIALIZER));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(new MappedRegistry<>(Registries.CREATIVE_MODE_TAB));

    static {
        bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** Adds a registry (the host's and other mods' own registries go after the vanilla ones). */
    public static <T, R extends Registry<T>> R add(R registry) {
        REGISTRIES.putIfAbsent(registry.key(), registry);
        return registry;
    }

    public static void bootstrap() {
        // touching the vanilla holders registers their entries (a no-op while one of them is being set up)
        Object[] vanilla = {net.minecraft.world.level.material.Fluids.EMPTY, net.minecraft.world.level.block.Blocks.AIR};
    }
}
