// Stand-in for Minecraft 1.21.1 (not the real class): the client's player, mirroring the server player (a stand-in shortcut).
package net.minecraft.client.player;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends AbstractClientPlayer {
    private final Player source;
    /** Stand-in: what "Respawn" on the death screen does (the host asks the server to respawn the player). */
    public Runnable respawnHandler = () -> {};

    public LocalPlayer(ClientLevel level, Player source) {
        super(level, source.getGameProfile());
        this.source = source;
        setId(source.getId());
        mirror();
    }

    /** Stand-in: the server player this client player mirrors. */
    public Player source() {
        return source;
    }

    /** Stand-in for the movement/health packets: copies position, rotation, motion, health and age from the server player. */
    public void mirror() {
        xo = source.xo;
        yo = source.yo;
        zo = source.zo;
        xOld = source.xOld;
        yOld = source.yOld;
        zOld = source.zOld;
        yRotO = source.yRotO;
        xRotO = source.xRotO;
        setPos(source.getX(), source.getY(), source.getZ());
        setYRot(source.getYRot());
        setXRot(source.getXRot());
        setDeltaMovement(source.getDeltaMovement());
        setOnGround(source.onGround());
        setHealth(source.getHealth());
        tickCount = source.tickCount;
    }

    @Override
    public boolean hasEffect(Holder<MobEffect> effect) {
        return source.hasEffect(effect);
    }

    @Nullable
    @Override
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return source.getEffect(effect);
    }

    @Override
    public Collection<MobEffectInstance> getActiveEffects() {
        return source.getActiveEffects();
    }

    @Override
    public boolean hasPermissions(int level) {
        return source.hasPermissions(level);
    }

    /** Shown on the action bar or in the chat of this client. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** Respawn: the server respawns the player, and the client takes the respawned one (the respawn packet). */
    public void respawn() {
        respawnHandler.run();
        mirror();
    }
}
