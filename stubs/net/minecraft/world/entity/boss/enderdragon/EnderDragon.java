// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Flies (no gravity, no block collision); its death lasts 200 ticks, rising slowly, as in the game. */
public class EnderDragon extends Mob {
    public int dragonDeathTime;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        this.setHealth(this.getMaxHealth());
        this.noPhysics = true;
        this.setNoGravity(true);
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 200.0);
    }

    @Override
    protected void tickDeath() {
        dragonDeathTime++;
        move(MoverType.SELF, new Vec3(0.0, 0.1, 0.0));
        if (dragonDeathTime >= 200 && level() instanceof ServerLevel server) {
            // The fight ends with its dragon, so a later dragon in the End becomes the fight's dragon.
            if (server.getDragonFight() != null) server.getDragonFight().setDragonKilled(this);
            remove(RemovalReason.KILLED);
        }
    }
}
