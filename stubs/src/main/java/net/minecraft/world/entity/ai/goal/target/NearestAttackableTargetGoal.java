package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;

/** Stand-in for the game's NearestAttackableTargetGoal: now and then targets the nearest attackable entity of a class. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval = reducedTickDelay(10);

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        double range = getFollowDistance();
        targetMob = null;
        double best = Double.MAX_VALUE;
        // Players are looked for anywhere within the follow range; other targets in a box 4 blocks high.
        AABB area = Player.class.isAssignableFrom(targetType) ? mob.getBoundingBox().inflate(range) : mob.getBoundingBox().inflate(range, 4.0D, range);
        for (T candidate : mob.level().getEntitiesOfClass(targetType, area, this::canAttack)) {
            double distance = mob.distanceToSqr(candidate);
            // The range is not reduced for invisible or sneaking targets, unlike the game's
            // targeting conditions.
            if (distance <= range * range && distance < best && (!mustSee || mob.hasLineOfSight(candidate))) {
                best = distance;
                targetMob = candidate;
            }
        }
        return targetMob != null;
    }

    @Override
    public void start() {
        mob.setTarget(targetMob);
        super.start();
    }
}
