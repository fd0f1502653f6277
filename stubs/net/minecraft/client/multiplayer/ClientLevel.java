// Stand-in for Minecraft 1.21.1 (not the real class): the client's level; it lists the server level's own entities (a stand-in shortcut).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    /** Stand-in: the server level whose entities and time this level shows; the host sets it (and again on a dimension change). */
    public ServerLevel serverLevel;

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
