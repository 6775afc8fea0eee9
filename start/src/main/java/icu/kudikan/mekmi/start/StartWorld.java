/*
 * Builds the world the start program runs in. level() creates a server, runs the
 * server-about-to-start hook with it and returns its overworld. player(level) adds a player to
 * that level, sets up a matching client level and local player on the client instance, then
 * connects the player for packets. place then uses that player to put block items down the way a
 * click in the game would, so player must be called on the level before place is used.
 */
package icu.kudikan.mekmi.start;

import com.mojang.authlib.GameProfile;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** A server with one level and a connected player, as the game starts a single-player world. */
final class StartWorld {
    private StartWorld() {
    }

    static ServerLevel level() {
        MinecraftServer server = new MinecraftServer();
        // The lifecycle hook sees the server before its overworld is handed out, the same order as
        // a world start in the game.
        ServerLifecycleHooks.handleServerAboutToStart(server);
        return server.overworld();
    }

    static ServerPlayer player(ServerLevel level) {
        GameProfile profile = new GameProfile(UUID.randomUUID(), "starter");
        ServerPlayer player = new ServerPlayer(level.getServer(), level, profile);
        level.addPlayer(player);
        // The client level is built from the server level's recipe manager, so client-side code
        // looks up recipes in the same manager the server uses.
        ClientLevel clientLevel = new ClientLevel(level.getRecipeManager());
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = new LocalPlayer(clientLevel, profile);
        // Connecting comes after the client level and local player are set, so whatever the
        // connection delivers already finds both in place.
        PacketDistributor.connect(player);
        return player;
    }

    /** Places a block item as the player does (the item in hand used on the position). */
    static void place(ServerLevel level, BlockPos pos, Item item, ServerPlayer player, Direction facing) {
        // The facing is set first because a block placed from an item takes its orientation from
        // the player using it.
        player.setDirection(facing);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // The click hits the top face of pos: when pos is air (replaceable), vanilla placement
        // puts the block at pos itself, otherwise above it; a result that does not consume the
        // action means nothing was placed, and the run stops here.
        if (!item.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(pos, Direction.UP))).consumesAction()) {
            throw new IllegalStateException("cannot place " + item);
        }
    }
}
