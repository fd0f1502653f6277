// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/**
 * No network: what the client would show is printed ({@code [chat] }, {@code [actionbar] }).
 * {@link #connection} is the stand-in listener that prints what titles/sounds packets would show.
 */
public class ServerPlayer extends Player {
    public ServerGamePacketListenerImpl connection;
    public final MinecraftServer server;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, BlockPos.containing(0.5, 64.0, 0.5), 0.0F, profile);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[chat] " + message.getString());
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    /** Stand-in for the server's op list: 0 = none, 2 = cheats/commands, 4 = owner. */
    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void teleportTo(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        if (level != level()) {
            serverLevel().removePlayerImmediately(this, RemovalReason.CHANGED_DIMENSION);
            level.addNewPlayer(this);
        }
        moveTo(x, y, z, yaw, pitch);
    }

    public PlayerAdvancements getAdvancements() {
        return server.getPlayerList().getPlayerAdvancements(this);
    }

    /** Stand-in for the fresh player object vanilla's respawn builds: this one, alive at full health at the spawn. */
    public void restoreForRespawn() {
        unsetRemoved();
        dead = false;
        deathTime = 0;
        invulnerableTime = 0;
        lastHurt = 0.0F;
        removeAllEffects();
        setHealth(getMaxHealth());
        moveTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead) {
            Component message = source.getLocalizedDeathMessage(this);
            System.out.println("[chat] " + message.getString());
            combatKillHandler.accept(message);
        }
    }

    /** Stand-in for ClientboundPlayerCombatKillPacket: what this player's client does with it (the host opens the death screen). */
    public java.util.function.Consumer<Component> combatKillHandler = message -> {};
}
