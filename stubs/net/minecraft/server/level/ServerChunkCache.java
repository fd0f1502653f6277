// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Stand-in: no chunks or trackers; an entity's packets go to every player of its level. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void broadcastAndSend(Entity entity, Packet<?> packet) {
        for (ServerPlayer player : level.players()) {
            if (player.connection != null) player.connection.send(packet);
        }
    }
}
