// Stand-in for Minecraft 1.21.1 (not the real class): the client's level; it lists the server level's own entities (a stand-in shortcut).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;

public class ClientLevel extends Level {
    /** Stand-in: the server level whose entities and time this level shows; the host sets it (and again on a dimension change). */
    public ServerLevel serverLevel;

    static {
        // Stand-in for the spawn and remove packets: the mirrored server level's entities join and leave this one too.
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class,
                e -> mirror(e.getLevel(), e.getEntity(), true));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityLeaveLevelEvent.class,
                e -> mirror(e.getLevel(), e.getEntity(), false));
    }

    private static void mirror(Level level, Entity entity, boolean join) {
        ClientLevel client = Minecraft.getInstance().level;
        if (client == null || level != client.serverLevel || entity instanceof Player) return;
        client.run(() -> NeoForge.EVENT_BUS.post(join ? new EntityJoinLevelEvent(entity, client) : new EntityLeaveLevelEvent(entity, client)));
    }

    /** Stand-in: runs client code; the server level's entities answer level() with this level meanwhile. */
    public void run(Runnable work) {
        Level.runAs(serverLevel, this, work);
    }

    public ClientLevel(ServerLevel serverLevel) {
        super(serverLevel.dimension(), true);
        this.serverLevel = serverLevel;
    }

    /** Entity queries on this level look at the server level's entities. */
    @Override
    protected Iterable<Entity> entitySource() {
        return serverLevel.getAllEntities();
    }

    public Iterable<Entity> entitiesForRendering() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entitySource()) {
            if (!entity.isRemoved()) {
                out.add(entity);
            }
        }
        return out;
    }

    @Override
    public long getGameTime() {
        return serverLevel.getGameTime();
    }

    @Override
    public long getDayTime() {
        return serverLevel.getDayTime();
    }
}
