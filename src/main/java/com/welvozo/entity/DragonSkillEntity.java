/*
 * Carries out one of four dragon ranged attacks (feather, crystal, thunder or spike), selected by
 * a synced kind value. spawn records the kind, ground height, delay, owner, owner attack damage
 * and optional target, then adds the entity to the level. Each tick dispatches on the kind. The
 * server moves the entity, finds hits and deals damage scaled from the owner's attack damage,
 * while the client adds warning and trail particles. Impacts are sent as entity event bytes 1 to
 * 4, which handleEntityEvent turns into local particle bursts. Static quake helpers throw
 * block-debris particles, and the entity is never written to disk.
 */
package com.welvozo.entity;

import com.welvozo.DragonCombatConfig;
import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Short-lived actors for the dragon's ranged moves.
 * <p>The feather is a homing single projectile; crystal, thunder and spike show
 * always-visible warnings before impact.</p>
 */
public class DragonSkillEntity extends Entity {
    /**
     * Kind codes stored in KIND. tick sends every value other than 1, 2 and 4 to the thunder
     * branch.
     */
    public static final int FEATHER = 1;
    public static final int CRYSTAL = 2;
    public static final int THUNDER = 3;
    public static final int SPIKE = 4;
    /** Spike age in ticks at which it starts to retract. */
    public static final int SPIKE_HOLD = 14;
    /** Ticks after the delay before a spike is removed. */
    public static final int SPIKE_END = 22;
    /**
     * Tick on which thunder strikes; it is also the lifetime of the thunder warning particle. The
     * flash lasts THUNDER_FLASH ticks, and the entity is discarded once tickCount exceeds 24 + 8 +
     * 2, so at tick 35.
     */
    public static final int THUNDER_DELAY = 24;
    public static final int THUNDER_FLASH = 8;
    /** Crystal descent speed in blocks per tick. */
    public static final double CRYSTAL_FALL_SPEED = 1.0D;

    /**
     * These values are synced so the client tick and renderer read the same kind, ground height
     * and delay. Only crystal uses GROUND_Y, and only spike uses DELAY.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.defineId(
            DragonSkillEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> GROUND_Y = SynchedEntityData.defineId(
            DragonSkillEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.defineId(
            DragonSkillEntity.class, EntityDataSerializers.INT);

    /**
     * Owner and target are kept as entity ids (-1 means none) and looked up again on every use, so
     * either may have left the level. They are set only by spawn on the server.
     */
    private int ownerId = -1;
    /**
     * Owner attack damage captured at spawn, used as the fallback when the owner can no longer be
     * found.
     */
    private double launchAttackDamage;
    private int targetId = -1;

    public DragonSkillEntity(EntityType<? extends DragonSkillEntity> type, Level level) {
        super(type, level);
        // With no physics, vanilla movement and collision do not move the entity; each tick branch
        // moves it with setPos.
        this.noPhysics = true;
    }

    /**
     * Returns null if creation fails or the level rejects the entity. owner must be non-null,
     * target may be null. Synced values are set before the entity is added so they are in place
     * when tracking begins.
     */
    public static DragonSkillEntity spawn(ServerLevel level, LivingEntity owner, int kind, Vec3 pos, Vec3 velocity,
                                          double groundY, int delay, LivingEntity target) {
        DragonSkillEntity entity = ModEntities.DRAGON_SKILL.get().create(level, EntitySpawnReason.TRIGGERED);
        if (entity == null) {
            return null;
        }
        entity.entityData.set(KIND, kind);
        entity.entityData.set(GROUND_Y, (float) groundY);
        entity.entityData.set(DELAY, delay);
        entity.ownerId = owner.getId();
        entity.launchAttackDamage = owner.getAttributeValue(Attributes.ATTACK_DAMAGE);
        if (target != null) {
            entity.targetId = target.getId();
        }
        entity.setPos(pos.x, pos.y, pos.z);
        entity.setDeltaMovement(velocity);
        // Points the entity along its launch velocity for the first frame; this does nothing when
        // the velocity is near zero.
        entity.faceVelocity();
        if (!level.addFreshEntity(entity)) {
            LogUtils.getLogger().warn("Dragon skill spawn rejected: kind={} owner={}", kind, owner.getUUID());
            return null;
        }
        LogUtils.getLogger().debug("Dragon skill spawned: kind={} owner={} position={}",
                kind, owner.getUUID(), pos);
        return entity;
    }

    /** Skill entities cannot be damaged. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(KIND, FEATHER);
        builder.define(GROUND_Y, 0.0F);
        builder.define(DELAY, 0);
    }

    public int getKind() {
        return this.entityData.get(KIND);
    }

    public float getGroundY() {
        return this.entityData.get(GROUND_Y);
    }

    public int getDelay() {
        return this.entityData.get(DELAY);
    }

    @Override
    public void tick() {
        super.tick();
        switch (getKind()) {
            case FEATHER -> tickFeather();
            case CRYSTAL -> tickCrystal();
            case SPIKE -> tickSpike();
            default -> tickThunder();
        }
    }

    /**
     * For the first 15 ticks, steers toward the live target's eyes by lerping 8% toward a vector
     * of the current speed. Lerping shortens the vector a little: (1,0,0) toward (0,0,1) gives
     * (0.92,0,0.08), length about 0.923, so turning bleeds speed.
     */
    private void tickFeather() {
        Vec3 velocity = this.getDeltaMovement();
        if (!this.level().isClientSide()) {
            Entity target = level().getEntity(targetId);
            if (tickCount < 15 && target instanceof LivingEntity living && living.isAlive()) {
                Vec3 want = living.getEyePosition().subtract(this.position()).normalize().scale(velocity.length());
                velocity = velocity.lerp(want, 0.08D);
                this.setDeltaMovement(velocity);
            }
            // Ray-casts one tick of travel against block colliders. On a block hit, end is pulled
            // back to the hit point so the entity scan does not reach past the wall.
            Vec3 start = this.position();
            Vec3 end = start.add(velocity);
            BlockHitResult block = level().clip(new ClipContext(start, end,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (block.getType() != HitResult.Type.MISS) {
                end = block.getLocation();
            }
            // Searches the box swept along the velocity, inflated by 0.6, for entities accepted by
            // canHit, with a 0.3 margin on each target's box.
            EntityHitResult hit = ProjectileUtil.getEntityHitResult(level(), this, start, end,
                    this.getBoundingBox().expandTowards(velocity).inflate(0.6D), this::canHit, 0.3F);
            if (hit != null) {
                LogUtils.getLogger().debug("Dragon feather hit: target={} targetType={} intendedTarget={} position={}",
                        hit.getEntity().getId(), BuiltInRegistries.ENTITY_TYPE.getKey(hit.getEntity().getType()),
                        targetId, hit.getLocation());
                hit.getEntity().hurtOrSimulate(skillDamage(), skillDamageAmount(DragonCombatConfig.FEATHER.get()));
                burst(hit.getLocation());
                return;
            }
            // The feather bursts at a block or after 80 ticks, even when nothing was hit.
            if (block.getType() != HitResult.Type.MISS || tickCount > 80) {
                burst(end);
                return;
            }
        } else if (tickCount % 2 == 0) {
            level().addParticle(ModParticles.DRAGON_SHARD.get(), getX(), getY(), getZ(),
                    -velocity.x * 0.05D, 0.02D, -velocity.z * 0.05D);
        }
        // Both sides advance the position by the velocity. The server reaches this line only when
        // nothing was hit.
        this.setPos(getX() + velocity.x, getY() + velocity.y, getZ() + velocity.z);
        faceVelocity();
    }

    private void tickCrystal() {
        if (level().isClientSide()) {
            if (tickCount == 1) {
                // Warning lifetime is the number of ticks needed to fall to the ground, at least
                // 4. For example, spawning 12 blocks above groundY at 1 block per tick gives 12.
                int fallTicks = Math.max(4, Mth.ceil((getY() - getGroundY()) / CRYSTAL_FALL_SPEED));
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_WARNING.get(), true,
                        getX(), getGroundY() + 0.1D, getZ(), 3.5D, fallTicks, 0.0D);
            }
            level().addParticle(ModParticles.DRAGON_SHARD.get(), getX() + (random.nextDouble() - 0.5D),
                    getY() + 2.5D, getZ() + (random.nextDouble() - 0.5D), 0.0D, 0.15D, 0.0D);
        }
        // Falls one block per tick on both sides. The server tests y <= groundY, so overshooting
        // the ground still triggers the impact.
        this.setPos(getX(), getY() - CRYSTAL_FALL_SPEED, getZ());
        if (!level().isClientSide() && getY() <= getGroundY()) {
            // Area damage of radius 3 is centred on the ground point, not on the current position,
            // which may be below the ground.
            damageArea(new Vec3(getX(), getGroundY(), getZ()), 3.0D,
                    skillDamageAmount(DragonCombatConfig.CRYSTAL.get()));
            ModSounds.play(level(), "dragon_crystal_impact", getX(), getGroundY(), getZ(), 3.0F, 1.0F);
            level().broadcastEntityEvent(this, (byte) 1);
            discard();
        }
    }

    private void tickThunder() {
        if (level().isClientSide()) {
            if (tickCount == 1) {
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_WARNING.get(), true,
                        getX(), getY() + 0.1D, getZ(), 3.0D, THUNDER_DELAY, 1.0D);
            }
            // Before the strike, a rune particle appears every third tick at a random point on a
            // circle of radius 2.5.
            if (tickCount < THUNDER_DELAY && tickCount % 3 == 0) {
                double angle = random.nextDouble() * Math.PI * 2.0D;
                level().addParticle(ModParticles.RUNESEFFECT.get(),
                        getX() + Math.cos(angle) * 2.5D, getY() + 0.2D,
                        getZ() + Math.sin(angle) * 2.5D, 0.0D, 0.06D, 0.0D);
            }
            return;
        }
        // Damage happens on exactly one tick. Sounds are played with a null player, so every
        // nearby player hears them.
        if (tickCount == THUNDER_DELAY) {
            damageArea(this.position(), 2.5D, skillDamageAmount(DragonCombatConfig.THUNDER.get()));
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_THUNDER,
                    SoundSource.HOSTILE, 2.0F, 1.5F);
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.LIGHTNING_BOLT_IMPACT,
                    SoundSource.HOSTILE, 2.0F, 1.0F);
            level().broadcastEntityEvent(this, (byte) 2);
        }
        if (tickCount > THUNDER_DELAY + THUNDER_FLASH + 2) {
            discard();
        }
    }

    /**
     * DELAY is the number of ticks before the spike erupts. The warning lasts at least 4 ticks,
     * and a delay of 0 still erupts on tick 1 because of max(1, delay).
     */
    private void tickSpike() {
        int delay = getDelay();
        if (level().isClientSide()) {
            if (tickCount == 1) {
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_WARNING.get(), true,
                        getX(), getY() + 0.1D, getZ(), 1.6D, Math.max(4, delay), 0.0D);
            }
            return;
        }
        if (tickCount == Math.max(1, delay)) {
            // The hit box extends 1.5 blocks horizontally and 3 blocks vertically from the spawn
            // point, so it is 3 by 6 by 3.
            AABB box = new AABB(this.position(), this.position()).inflate(1.5D, 3.0D, 1.5D);
            for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
                living.hurtOrSimulate(skillDamage(), skillDamageAmount(DragonCombatConfig.SPIKE.get()));
                RebornMobEntity.applyBossKnockback(living, new Vec3(0.0D, 0.45D, 0.0D));
                // Marks velocity as changed so the upward knockback is sent to clients.
                living.hurtMarked = true;
            }
            ModSounds.play(level(), "dragon_spike_erupt", getX(), getY(), getZ(), 2.0F, 1.0F);
            level().broadcastEntityEvent(this, (byte) 4);
        }
        // Removed SPIKE_END ticks after the delay. With delay 10, discard happens at tickCount 33.
        if (tickCount > delay + SPIKE_END) {
            discard();
        }
    }

    /** Block-debris particles thrown up from the ground in a ring around a centre. */
    public static void spawnQuakeRing(Level level, double cx, double cy, double cz, double inner, double outer,
                                      double lift, RandomSource random) {
        // Scans the square of block columns within ceil(outer) of the centre block. It keeps
        // columns whose centre lies between inner and outer blocks away horizontally, both bounds
        // inclusive. baseY is the block under the feet: cy 64.0 gives 63.
        int range = Mth.ceil(outer);
        int baseY = Mth.floor(cy - 0.5D);
        int bx0 = Mth.floor(cx);
        int bz0 = Mth.floor(cz);
        for (int bx = bx0 - range; bx <= bx0 + range; bx++) {
            for (int bz = bz0 - range; bz <= bz0 + range; bz++) {
                double dx = bx + 0.5D - cx;
                double dz = bz + 0.5D - cz;
                double distance = Math.sqrt(dx * dx + dz * dz);
                if (distance < inner || distance > outer) {
                    continue;
                }
                quakeColumn(level, bx, baseY, bz, lift, random);
            }
        }
    }

    /**
     * Throws debris along the segment from (x0,z0) to (x1,z1), keeping columns whose centre is
     * within halfWidth of the segment.
     */
    public static void spawnQuakeLine(Level level, double x0, double y, double z0, double x1, double z1,
                                      double halfWidth, double lift, RandomSource random) {
        int baseY = Mth.floor(y - 0.5D);
        int minX = Mth.floor(Math.min(x0, x1) - halfWidth);
        int maxX = Mth.floor(Math.max(x0, x1) + halfWidth);
        int minZ = Mth.floor(Math.min(z0, z1) - halfWidth);
        int maxZ = Mth.floor(Math.max(z0, z1) + halfWidth);
        double sx = x1 - x0;
        double sz = z1 - z0;
        // Clamped so that equal endpoints do not divide by zero. In that case t is always 0, and
        // the strip becomes a disc around the start point.
        double lengthSqr = Math.max(0.0001D, sx * sx + sz * sz);
        for (int bx = minX; bx <= maxX; bx++) {
            for (int bz = minZ; bz <= maxZ; bz++) {
                double px = bx + 0.5D - x0;
                double pz = bz + 0.5D - z0;
                // t is the clamped projection of the column centre onto the segment, so distance
                // is measured to the nearest point on it. Lift grows with t, from 0.7 times at the
                // start to 1.2 times at the end.
                double t = Mth.clamp((px * sx + pz * sz) / lengthSqr, 0.0D, 1.0D);
                double dx = px - sx * t;
                double dz = pz - sz * t;
                if (dx * dx + dz * dz > halfWidth * halfWidth) {
                    continue;
                }
                quakeColumn(level, bx, baseY, bz, lift * (0.7D + 0.5D * t), random);
            }
        }
    }

    /**
     * Looks downward through four blocks, from baseY+1 to baseY-2, for the first non-air block
     * with a full collision shape. If a full block sits above it, the column counts as buried and
     * no particle is added. Otherwise one particle of that block's state is thrown up at 0.8 to
     * 1.2 times lift.
     */
    private static void quakeColumn(Level level, int bx, int baseY, int bz, double lift, RandomSource random) {
        for (int y = baseY + 1; y >= baseY - 2; y--) {
            BlockPos pos = new BlockPos(bx, y, bz);
            BlockState state = level.getBlockState(pos);
            if (!state.isAir() && state.isCollisionShapeFullBlock(level, pos)) {
                if (level.getBlockState(pos.above()).isCollisionShapeFullBlock(level, pos.above())) {
                    return;
                }
                level.addParticle(new BlockParticleOption(ModParticles.DRAGON_QUAKE_BLOCK.get(), state),
                        bx, y, bz, 0.0D, lift * (0.8D + random.nextDouble() * 0.4D), 0.0D);
                return;
            }
        }
    }

    /** 0..1 vertical growth/retraction progress of a spike. */
    public float getSpikeHeight(float partialTicks) {
        // Age is counted from the eruption tick. The spike grows over 3 ticks, holds until age 14,
        // then shrinks over 8 ticks to 0 at age 22, which matches SPIKE_END. At age 18 the height
        // is 1 - 4/8 = 0.5.
        float age = tickCount + partialTicks - getDelay();
        if (age <= 0.0F) {
            return 0.0F;
        }
        if (age < 3.0F) {
            return age / 3.0F;
        }
        if (age < SPIKE_HOLD) {
            return 1.0F;
        }
        return Math.max(0.0F, 1.0F - (age - SPIKE_HOLD) / 8.0F);
    }

    /**
     * Returns the brief bolt flash alpha from 1 to 0 (0 outside the flash window).
     */
    public float getThunderFlash(float partialTicks) {
        // Age is counted from the strike tick. The flash starts at 1 and fades linearly, so at age
        // 2 it is 1 - 2/8 = 0.75.
        float age = tickCount + partialTicks - THUNDER_DELAY;
        if (age < 0 || age > THUNDER_FLASH) {
            return 0.0F;
        }
        return 1.0F - (age / THUNDER_FLASH);
    }

    /**
     * Called only from the server branch of tickFeather. It moves the entity to the impact point,
     * plays the hit sound, sends event 3 and removes the entity.
     */
    private void burst(Vec3 pos) {
        this.setPos(pos.x, pos.y, pos.z);
        ModSounds.play(level(), "dragon_feather_hit", pos.x, pos.y, pos.z, 1.5F, 1.0F);
        level().broadcastEntityEvent(this, (byte) 3);
        discard();
    }

    private void damageArea(Vec3 center, double radius, float amount) {
        LogUtils.getLogger().debug("Dragon skill impact: kind={} owner={} damage={} position={}",
                getKind(), ownerId, amount, center);
        // The box reaches radius + 1 vertically, and the loop then keeps entities whose feet are
        // within radius + 0.5 of the centre. For radius 3 the box is ±3 by ±4 by ±3, and the hit
        // range is 3.5 blocks.
        AABB box = new AABB(center, center).inflate(radius, radius + 1.0D, radius);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, box, this::canHit)) {
            if (living.position().distanceToSqr(center) <= (radius + 0.5D) * (radius + 0.5D)) {
                living.hurtOrSimulate(skillDamage(), amount);
            }
        }
    }

    /**
     * Excludes dead and unpickable entities, the owner by id, and every RebornMobEntity, not just
     * the owner.
     */
    private boolean canHit(Entity entity) {
        return entity.isAlive() && entity.isPickable() && entity.getId() != ownerId
                && !(entity instanceof RebornMobEntity);
    }

    /**
     * Converts a skill multiplier from {@code DragonCombatConfig} to absolute damage, based on the
     * owner's current attack damage or, if the owner is gone, its attack damage at launch.
     */
    private float skillDamageAmount(double multiplier) {
        // Damage follows the owner's current attack damage while the owner exists. For example,
        // attack damage 10 with multiplier 1.5 deals 15.
        Entity owner = level().getEntity(ownerId);
        double attackDamage = owner instanceof LivingEntity living
                ? living.getAttributeValue(Attributes.ATTACK_DAMAGE)
                : launchAttackDamage;
        return (float) (attackDamage * multiplier);
    }

    private DamageSource skillDamage() {
        // This entity is the direct source and the owner is the cause. The owner is null once it
        // is gone from the level.
        return this.damageSources().indirectMagic(this, level().getEntity(ownerId));
    }

    private void faceVelocity() {
        Vec3 v = this.getDeltaMovement();
        if (v.lengthSqr() < 1.0E-6D) {
            return;
        }
        // atan2 gives radians, and 57.295776 converts them to degrees. Yaw comes from x over z,
        // and pitch from y over the horizontal length.
        this.setYRot((float) (Mth.atan2(v.x, v.z) * 57.295776F));
        this.setXRot((float) (Mth.atan2(v.y, v.horizontalDistance()) * 57.295776F));
        // Copying the previous rotation from the new one stops the renderer interpolating from a
        // stale angle.
        this.yRotO = this.getYRot();
        this.xRotO = this.getXRot();
    }

    /** Local feedback for impacts; state remains server-authoritative via synced data. */
    @Override
    public void handleEntityEvent(byte id) {
        // Event codes: 1 is crystal impact at ground height, 2 is thunder strike, 3 is feather
        // burst, 4 is spike eruption. Effects use this entity's position on the client.
        RandomSource random = this.random;
        switch (id) {
            case 1 -> {
                double gy = getGroundY() + 0.15D;
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true,
                        getX(), gy, getZ(), 4.5D, 12.0D, 0.0D);
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true,
                        getX(), gy + 0.05D, getZ(), 2.5D, 8.0D, 0.0D);
                for (int i = 0; i < 24; i++) {
                    double angle = random.nextDouble() * Math.PI * 2.0D;
                    level().addParticle(ModParticles.DRAGON_SHARD.get(), getX(), gy + 0.3D, getZ(),
                            Math.cos(angle) * 0.35D, 0.35D + random.nextDouble() * 0.45D,
                            Math.sin(angle) * 0.35D);
                }
                level().addParticle(ParticleTypes.EXPLOSION, getX(), gy + 0.5D, getZ(), 0.0D, 0.0D, 0.0D);
            }
            case 2 -> {
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true,
                        getX(), getY() + 0.15D, getZ(), 4.0D, 10.0D, 0.0D);
                for (int i = 0; i < 18; i++) {
                    double angle = random.nextDouble() * Math.PI * 2.0D;
                    level().addParticle(ModParticles.DRAGON_SHARD.get(), getX(), getY() + 0.3D, getZ(),
                            Math.cos(angle) * 0.25D, 0.5D + random.nextDouble() * 0.4D,
                            Math.sin(angle) * 0.25D);
                }
            }
            case 3 -> {
                for (int i = 0; i < 8; i++) {
                    level().addParticle(ModParticles.DRAGON_SHARD.get(), getX(), getY(), getZ(),
                            random.nextGaussian() * 0.15D, 0.1D + random.nextDouble() * 0.2D,
                            random.nextGaussian() * 0.15D);
                }
            }
            case 4 -> {
                spawnQuakeRing(level(), getX(), getY(), getZ(), 0.0D, 1.6D, 0.25D, random);
                for (int i = 0; i < 8; i++) {
                    level().addParticle(ModParticles.DRAGON_SHARD.get(), getX(), getY() + 0.5D, getZ(),
                            random.nextGaussian() * 0.15D, 0.4D + random.nextDouble() * 0.3D,
                            random.nextGaussian() * 0.15D);
                }
            }
            default -> super.handleEntityEvent(id);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders up to 128 blocks away, compared as a squared distance.
        return distance < 128.0D * 128.0D;
    }

    @Override
    public boolean shouldBeSaved() {
        // Never saved with the chunk, so the save hooks below write and read nothing, and the
        // owner and target ids never need to survive a reload.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput tag) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        // Uses the standard spawn packet, which carries position and velocity. The kind, ground
        // height and delay arrive through synced data.
        return new ClientboundAddEntityPacket(this, serverEntity);
    }
}
