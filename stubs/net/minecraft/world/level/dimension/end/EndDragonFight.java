// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.level.dimension.end;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** Stand-in: tracks the fight's dragon by UUID; no portal, crystals or gateways. */
public class EndDragonFight {
    @Nullable
    private UUID dragonUUID;

    @Nullable
    public UUID getDragonUUID() {
        return dragonUUID;
    }

    public void updateDragon(EnderDragon dragon) {
        if (dragonUUID == null) {
            dragonUUID = dragon.getUUID();
        }
    }

    public void setDragonKilled(EnderDragon dragon) {
        if (dragon.getUUID().equals(dragonUUID)) {
            dragonUUID = null;
        }
    }
}
