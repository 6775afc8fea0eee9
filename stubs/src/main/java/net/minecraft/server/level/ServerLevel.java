// Stand-in for Minecraft 1.21.1 (net.minecraft.server.level.ServerLevel): only what mekmi calls; written from mekmi's callers.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server) {
        super(false, server.getRecipeManager());
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public void addPlayer(ServerPlayer player) {
        player.setLevel(this);
        players.add(player);
    }

    /** A server tick: block entities, then each player's open menu sends its changes. */
    @Override
    public void tick() {
        super.tick();
        for (ServerPlayer player : new ArrayList<>(players)) {
            player.containerMenu.broadcastChanges();
        }
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        boolean changed = super.setBlock(pos, state, flags);
        if (changed) {
            sendToClient(pos);
        }
        return changed;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        sendToClient(pos);
    }

    /** What the block and block-entity update packets carry to the connected client's level: the state and the update tag. */
    private void sendToClient(BlockPos pos) {
        // This writes the state and update tag straight into the client level, and only when the
        // connected player is in this level. Minecraft batches changes per chunk and sends them to
        // each player tracking that chunk.
        ServerPlayer player = PacketDistributor.connectedPlayer();
        ClientLevel client = Minecraft.getInstance().level;
        if (player == null || player.level() != this || client == null) {
            return;
        }
        client.setBlock(pos, getBlockState(pos), Block.UPDATE_CLIENTS);
        BlockEntity blockEntity = getBlockEntity(pos);
        BlockEntity copy = client.getBlockEntity(pos);
        if (blockEntity != null && copy != null) {
            copy.loadWithComponents(blockEntity.getUpdateTag(registryAccess()), registryAccess());
        }
    }

    public boolean setChunkForced(int chunkX, int chunkZ, boolean add) {
        // This only records the chunk, where Minecraft's also saves it with the level and adds or
        // removes a forced ticket.
        long key = ChunkPos.asLong(chunkX, chunkZ);
        return add ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public Set<Long> getForcedChunks() {
        return java.util.Collections.unmodifiableSet(forcedChunks);
    }
}
