package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Stand-in for the game's GroundPathNavigation: walking goals count only the horizontal distance. */
public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected double remainingDistance(Vec3 goal) {
        double dx = goal.x - mob.getX();
        double dz = goal.z - mob.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
