package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's RandomStrollGoal: now and then walks to a random nearby spot. */
public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected int interval;
    protected double wantedX;
    protected double wantedY;
    protected double wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.isVehicle() || mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) {
            return false;
        }
        Vec3 position = getPosition();
        if (position == null) {
            return false;
        }
        wantedX = position.x;
        wantedY = position.y;
        wantedZ = position.z;
        return true;
    }

    /** A random spot within 10 blocks across and 7 up or down. */
    @Nullable
    protected Vec3 getPosition() {
        // No check for ground or blocks is made, unlike the game, which searches for a reachable
        // walkable spot and may return null.
        return mob.position().add((mob.getRandom().nextDouble() * 2.0D - 1.0D) * 10.0D,
                (mob.getRandom().nextDouble() * 2.0D - 1.0D) * 7.0D, (mob.getRandom().nextDouble() * 2.0D - 1.0D) * 10.0D);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
