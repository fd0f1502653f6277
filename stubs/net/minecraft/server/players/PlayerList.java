// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The online players, the op list (permission level per player) and the view distances. */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    private final Map<UUID, PlayerAdvancements> advancements = new HashMap<>();
    /**
     * View and simulation distances stay at 10 in this stub, with no setter, while Minecraft sets
     * them from the server's settings.
     */
    private int viewDistance = 10;
    private int simulationDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Stand-in login: the player enters its level and PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        player.setPermissionLevel(ops.getOrDefault(player.getUUID(), 0));
        players.add(player);
        player.serverLevel().addNewPlayer(player);
        System.out.println("[chat] " + player.getName().getString() + " joined the game");
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Logout: PlayerLoggedOutEvent, then the player leaves its level. */
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        player.serverLevel().removePlayerImmediately(player, Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        players.remove(player);
        System.out.println("[chat] " + player.getName().getString() + " left the game");
    }

    /** The death screen's Respawn: the player leaves its level and re-enters the overworld's spawn; PlayerRespawnEvent posted. */
    public ServerPlayer respawn(ServerPlayer player, boolean keepInventory, Entity.RemovalReason reason) {
        player.serverLevel().removePlayerImmediately(player, reason);
        player.restoreForRespawn();
        server.overworld().addNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepInventory));
        return player;
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) return p;
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    public PlayerAdvancements getPlayerAdvancements(ServerPlayer player) {
        return advancements.computeIfAbsent(player.getUUID(), id -> new PlayerAdvancements(player));
    }

    // ---- ops ----

    public void op(GameProfile profile) {
        // Always grants level 4 and keeps the list only in memory, while Minecraft uses the
        // server's configured op level and saves the list to ops.json.
        ops.put(profile.getId(), 4);
        ServerPlayer p = getPlayer(profile.getId());
        if (p != null) p.setPermissionLevel(4);
    }

    public void deop(GameProfile profile) {
        ops.remove(profile.getId());
        ServerPlayer p = getPlayer(profile.getId());
        if (p != null) p.setPermissionLevel(0);
    }

    // ---- distances ----

    public int getViewDistance() {
        return viewDistance;
    }

    public int getSimulationDistance() {
        return simulationDistance;
    }
}
