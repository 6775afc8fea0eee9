package icu.kudikan.mekmi;

import com.mojang.authlib.GameProfile;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The mod as the start loads it (once per JVM, client side, with mekanism_extras so every tier exists) and a small world.
 * A test that touches the mod's registries calls this first: its static registries read ModList when first loaded.
 */
public final class MekmiTestWorld {
    private static StandInLoader loader;

    private MekmiTestWorld() {
    }

    public static synchronized StandInLoader loader() {
        if (loader == null) {
            try {
                // -Dmekmi.gameDir: a child JVM started with its own config/ (the mod loads once per JVM).
                String dir = System.getProperty("mekmi.gameDir");
                Path gameDir = dir != null ? Path.of(dir) : Files.createTempDirectory("mekmi-game");
                loader = StandInLoader.load(Dist.CLIENT, Set.of("mekanism_extras"), gameDir);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return loader;
    }

    /** A fresh server with an empty overworld. */
    public static ServerLevel level() {
        loader();
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        return server.overworld();
    }

    /** A player in the level, connected: payloads reach the server as it and the client as Minecraft's local player. */
    public static ServerPlayer player(ServerLevel level) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "tester");
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile);
        level.addPlayer(player);
        ClientLevel clientLevel = new ClientLevel(level.getRecipeManager());
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = new LocalPlayer(clientLevel, profile);
        PacketDistributor.connect(player);
        return player;
    }

    /** Places a block item at pos as the player does, facing the player's way; returns the block entity there. */
    public static BlockEntity place(ServerLevel level, BlockPos pos, Item item, ServerPlayer player, Direction facing) {
        player.setDirection(facing);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        InteractionResult result = item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP)));
        if (!result.consumesAction()) {
            throw new IllegalStateException("Cannot place " + item + " at " + pos + ": " + result);
        }
        return level.getBlockEntity(pos);
    }

    public static void tick(ServerLevel level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.getServer().tick();
        }
    }
}
