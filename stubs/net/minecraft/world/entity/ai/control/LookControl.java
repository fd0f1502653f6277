// Stand-in for Minecraft 1.21.1 (not the real class): only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Without a look target the head turns back toward the body, at most 10 degrees a tick. */
public class LookControl {
    protected final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void tick() {
        float diff = ((mob.yBodyRot - mob.yHeadRot) % 360.0F + 540.0F) % 360.0F - 180.0F;
        mob.yHeadRot += Math.max(-10.0F, Math.min(10.0F, diff));
    }
}
