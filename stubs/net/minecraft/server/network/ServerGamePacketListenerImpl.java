// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;

/** No network: packets are kept, and what the player would see or hear from them is printed. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final List<Packet<?>> sent = new ArrayList<>();

    /**
     * The game's listener is built from the server, the network connection, the player and a
     * connection cookie, while this stub takes only the player.
     */
    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        sent.add(packet);
        if (packet instanceof ClientboundSetTitleTextPacket title) {
            System.out.println("[title] " + title.text().getString());
        } else if (packet instanceof ClientboundSetSubtitleTextPacket subtitle) {
            System.out.println("[subtitle] " + subtitle.text().getString());
        } else if (packet instanceof ClientboundStopSoundPacket stop) {
            System.out.println("[stopsound] " + (stop.getName() != null ? stop.getName() : "*")
                    + (stop.getSource() != null ? " " + stop.getSource().getName() : ""));
        } else if (packet instanceof ClientboundRemoveEntitiesPacket remove) {
            System.out.println("[hide] " + remove.getEntityIds());
        }
    }
}
