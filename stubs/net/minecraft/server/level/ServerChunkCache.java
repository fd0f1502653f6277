// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Stand-in: no chunks or trackers; an entity's packets go to every player of its level. */
public class ServerChunkCache {
    private final ServerLevel level;
    private int packetsSent;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public void broadcast(Entity entity, Packet<?> packet) {
        send(entity, packet, false);
    }

    public void broadcastAndSend(Entity entity, Packet<?> packet) {
        send(entity, packet, true);
    }

    private void send(Entity entity, Packet<?> packet, boolean includeSelf) {
        packetsSent++;
        for (ServerPlayer player : level.players()) {
            if ((includeSelf || player != entity) && player.connection != null) player.connection.send(packet);
        }
    }

    public int packetsSent() {
        return packetsSent;
    }
}
