package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's PathNavigation: heads straight for the goal through the move control
 * and finishes once close enough. There is no path finding around obstacles.
 */
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    @Nullable
    protected Vec3 target;
    protected double speedModifier;
    protected boolean canFloat;
    protected boolean canOpenDoors;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speed;
        // Always true here; the game returns false when no path can be found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
    }

    public void stop() {
        target = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public void setCanFloat(boolean canFloat) {
        // Only stored here; the game's path finding uses it to cross water.
        this.canFloat = canFloat;
    }

    public void setCanOpenDoors(boolean canOpenDoors) {
        this.canOpenDoors = canOpenDoors;
    }

    /** How far from the goal counts as arrived: half the mob's width, at least 0.75 blocks. */
    protected double reachDistance() {
        return Math.max(0.75D, mob.getBbWidth() / 2.0D);
    }

    protected abstract double remainingDistance(Vec3 goal);

    public void tick() {
        if (target == null) {
            return;
        }
        if (remainingDistance(target) <= reachDistance()) {
            stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
