package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/** Stand-in for the game's LookControl: turns a mob's head toward a point. */
public class LookControl {
    protected final Mob mob;
    private double wantedX;
    private double wantedZ;
    private int lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * The y argument is ignored and only yaw turns, while the game also pitches the head.
     */
    public void setLookAt(double x, double y, double z) {
        this.wantedX = x;
        this.wantedZ = z;
        this.lookAtCooldown = 2;
    }

    public void tick() {
        if (lookAtCooldown > 0) {
            lookAtCooldown--;
            float yaw = (float) (Mth.atan2(wantedZ - mob.getZ(), wantedX - mob.getX()) * Mth.RAD_TO_DEG) - 90.0F;
            mob.yHeadRot = Mth.approachDegrees(mob.yHeadRot, yaw, 10.0F);
        }
    }
}
