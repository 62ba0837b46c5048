/*
 * One entity type plays four boss skills, chosen by the synced KIND value: a homing bubble, a
 * delayed geyser column, an advancing curved wave and a delayed salt strike. spawn fills in kind,
 * delay, owner, optional target, position, velocity and yaw before adding the entity to the level.
 * Each tick dispatches on kind. When f_46443_ is set, the handlers only draw particles; otherwise
 * they apply damage and knockback and send byte events that m_7822_ turns into particle bursts.
 * The height and rise getters take a partialTicks fraction so their values change smoothly between
 * ticks.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class CrabSkillEntity extends Entity {

    /**
     * Values for the KIND data; any value not 2, 3 or 4 is ticked as a bubble by the default
     * branch of the dispatch.
     */
    public static final int BUBBLE = 1, GEYSER = 2, WAVE = 3, SALT = 4;
    /**
     * GEYSER_HOLD and SALT_HOLD are tick counts added after the delay; WAVE_LIFE is the wave's
     * tick limit and WAVE_SPEED its step per tick along its facing.
     */
    public static final int GEYSER_HOLD = 14;
    public static final float GEYSER_HEIGHT = 4.5f;
    public static final double WAVE_SPEED = 0.55;
    public static final int WAVE_LIFE = 28;
    public static final float WAVE_HALF_WIDTH = 4.5f, WAVE_HEIGHT = 2.6f;
    public static final int SALT_HOLD = 20;

    /**
     * Kind and delay are synced data, so both sides read the same values that spawnAt wrote;
     * defaults come from m_8097_.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(CrabSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.m_135353_(CrabSkillEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Owner and homing target are stored as entity ids, with -1 when none was given, and are
     * looked up again by id when needed.
     */
    private int ownerId = -1;
    private int targetId = -1;
    private boolean silent;
    /**
     * Ids of entities this wave has already damaged; Set.add returns false for an id already
     * present, which skips repeat hits.
     */
    private final Set<Integer> waveHits = new HashSet<>();

    public CrabSkillEntity(EntityType<? extends CrabSkillEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public static void spawn(ServerLevel level, LivingEntity owner, int kind, Vec3 pos, Vec3 vel, float yaw,
                             int delayTicks, LivingEntity target, boolean quiet) {
        // The second Vec3 goes to spawnAt as its vel, while the first is used as the spawn
        // position. Callers must pass the position first and the velocity second.
        spawnAt(level, owner, kind, pos, vel, yaw, delayTicks, target, quiet);
    }

    /**
     * All fields are set before the level receives the entity, so the kind, delay, owner and
     * silence flag are in place before the entity's first tick.
     */
    private static void spawnAt(ServerLevel level, LivingEntity owner, int kind, Vec3 pos, Vec3 vel, float yaw,
                                int delayTicks, LivingEntity target, boolean quiet) {
        CrabSkillEntity e = ModEntities.CRAB_SKILL.get().m_20615_(level);
        // No entity is created or added if the factory returns null.
        if (e == null) return;
        e.f_19804_.m_135381_(KIND, kind);
        e.f_19804_.m_135381_(DELAY, delayTicks);
        e.ownerId = owner.m_19879_();
        if (target != null) e.targetId = target.m_19879_();
        e.silent = quiet;
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.m_20256_(vel);
        e.m_146922_(yaw);
        e.f_19859_ = yaw;
        level.m_7967_(e);
    }

    @Override
    protected void m_8097_() {
        // A new entity is a bubble with no delay until spawnAt overwrites these values.
        this.f_19804_.m_135372_(KIND, BUBBLE);
        this.f_19804_.m_135372_(DELAY, 0);
    }

    public int getKind() {
        return this.f_19804_.m_135370_(KIND);
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DELAY);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The kind is read from synced data on each tick, so both sides take the same branch.
        switch (getKind()) {
            case GEYSER -> tickGeyser();
            case WAVE -> tickWave();
            case SALT -> tickSalt();
            default -> tickBubble();
        }
    }

    private void tickBubble() {
        Vec3 vel = this.m_20184_();
        if (!this.m_9236_().f_46443_) {
            Entity homing = this.m_9236_().m_6815_(targetId);
            // Homing runs only during the first 30 ticks and only while the looked-up target is a
            // LivingEntity that passes m_6084_.
            if (f_19797_ < 30 && homing instanceof LivingEntity living && living.m_6084_()) {
                // The aim point is half of m_20206_ above the target's position; the direction is
                // rescaled to the current speed, so the 0.06 steer bends the path without changing
                // the length of the blended vectors.
                Vec3 toward = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0)
                        .m_82546_(this.m_20182_()).m_82541_().m_82490_(vel.m_82553_());
                vel = vel.m_165921_(toward, 0.06);
                this.m_20256_(vel);
            }
            Vec3 start = this.m_20182_();
            Vec3 end = start.m_82549_(vel);
            // The block ray covers only this tick's step; a block hit shortens end, so the entity
            // sweep cannot reach targets behind a wall.
            BlockHitResult clip = this.m_9236_().m_45547_(new ClipContext(
                    start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (clip.m_6662_() != HitResult.Type.MISS) end = clip.m_82450_();
            // Entities are searched along the same segment with the box swept by vel and grown by
            // 0.5, filtered through canHit.
            EntityHitResult hit = ProjectileUtil.m_37304_(this.m_9236_(), this, start, end,
                    this.m_20191_().m_82369_(vel).m_82400_(0.5), this::canHit);
            if (hit != null && hit.m_82443_() instanceof LivingEntity living) {
                living.m_6469_(skillDamage(), 6.0f);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1));
                pop(hit.m_82450_());
                return;
            }
            // A bubble that hit a block, or has lived more than 80 ticks, pops at the clipped end
            // point.
            if (clip.m_6662_() != HitResult.Type.MISS || f_19797_ > 80) {
                pop(end);
                return;
            }
        } else if (f_19797_ % 3 == 0) {
            this.m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
        }
        // Movement is applied on both sides; on the f_46443_ side the bubble only drifts by its
        // stored velocity and leaves a particle every third tick.
        this.m_6034_(m_20185_() + vel.f_82479_, m_20186_() + vel.f_82480_, m_20189_() + vel.f_82481_);
    }

    /**
     * Moves to the impact point first so the sound and the event burst play where the bubble
     * struck, then calls m_146870_.
     */
    private void pop(Vec3 at) {
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        ModSounds.play(m_9236_(), "crab_bubble_pop", at.f_82479_, at.f_82480_, at.f_82481_, 1.2f, 1.0f);
        // Event id 1 matches the bubble-pop case of m_7822_.
        this.m_9236_().m_7605_(this, (byte) 1);
        this.m_146870_();
    }

    private void tickGeyser() {
        int delay = getDelay();
        // Example: a delay of 10 makes the active column run from tick 10 until tick 24.
        int total = delay + GEYSER_HOLD;
        if (this.m_9236_().f_46443_) {
            // The warning marker is drawn once, with a size argument of at least 4 even for short
            // delays.
            if (f_19797_ == 1) this.m_9236_().m_6485_(ModParticles.SALT_WARNING.get(),
                    true, m_20185_(), m_20186_() + 0.1, m_20189_(), 2.2, Math.max(4, delay), 0);
            // Before the delay, bubbles and spray rise from random points within one unit of the
            // centre every second tick.
            if (f_19797_ < delay && f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_() + (f_19796_.m_188500_() - 0.5) * 2,
                        m_20186_() + 0.1, m_20189_() + (f_19796_.m_188500_() - 0.5) * 2, 0, 0.1, 0);
                this.m_9236_().m_7106_(ModParticles.SALT_SPRAY.get(), m_20185_() + (f_19796_.m_188500_() - 0.5) * 2,
                        m_20186_() + 0.1, m_20189_() + (f_19796_.m_188500_() - 0.5) * 2, 0, 0.1, 0);
            }
            // While the column is up, spray is drawn at the current column top, taken from
            // getGeyserHeight.
            if (f_19797_ >= delay && f_19797_ < total) {
                float h = getGeyserHeight(0);
                for (int i = 0; i < 4; i++) {
                    this.m_9236_().m_7106_(ModParticles.SALT_SPRAY.get(),
                            m_20185_() + f_19796_.m_188583_() * 0.5, m_20186_() + h,
                            m_20189_() + f_19796_.m_188583_() * 0.5,
                            f_19796_.m_188583_() * 0.2, 0.3, f_19796_.m_188583_() * 0.2);
                }
                this.m_9236_().m_7106_(ModParticles.SALT_SPRAY.get(),
                        m_20185_() + f_19796_.m_188583_() * 0.8, m_20186_() + h,
                        m_20189_() + f_19796_.m_188583_() * 0.8, 0, 0, 0);
            }
            return;
        }
        // Damage and the strong lift happen on exactly one tick, the tick equal to the delay, or
        // the first tick for a delay of 0.
        // After that, a narrower column gives a weaker lift every 4 ticks until the hold ends.
        if (f_19797_ == Math.max(1, delay)) {
            // The strike box is 3.2 wide and rises GEYSER_HEIGHT from the entity's feet; its lift
            // of 0.65 is passed to RebornMobEntity.applyBossKnockback.
            AABB col = new AABB(m_20182_(), m_20182_()).m_82377_(1.6, 0, 1.6).m_82363_(0, GEYSER_HEIGHT, 0);
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, col, this::canHit)) {
                living.m_6469_(skillDamage(), 9.0f);
                RebornMobEntity.applyBossKnockback(living, new Vec3(0, 0.65, 0));
                living.f_19864_ = true;
            }
            if (!silent) ModSounds.play(m_9236_(), "crab_geyser", m_20185_(), m_20186_(), m_20189_(), 2.0f, 1.0f);
            this.m_9236_().m_7605_(this, (byte) 2);
        }
        // Example with delay 10 and total 24: weak lifts fall on ticks 12, 16 and 20.
        if (f_19797_ > delay && f_19797_ < total && f_19797_ % 4 == 0) {
            AABB col = new AABB(m_20182_(), m_20182_()).m_82377_(1.3, 0, 1.3).m_82363_(0, GEYSER_HEIGHT, 0);
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, col, this::canHit)) {
                RebornMobEntity.applyBossKnockback(living, new Vec3(0, 0.175, 0));
                living.f_19864_ = true;
            }
        }
        // Removal waits until one tick past total, so the column top can sink back to 0 first.
        if (f_19797_ > total) this.m_146870_();
    }

    /** Geyser column height; 0 outside the active window, rises over 3 ticks and sinks over the last 4. */
    public float getGeyserHeight(float partialTicks) {
        // Example with delay 10: age 1.5 gives 2.25, ages 3 to 10 give 4.5, age 12 gives 2.25, age
        // 14 or more gives 0.
        float age = f_19797_ + partialTicks - getDelay();
        if (age <= 0 || age >= GEYSER_HOLD) return 0;
        if (age < 3) return GEYSER_HEIGHT * age / 3f;
        if (age > 10) return GEYSER_HEIGHT * (GEYSER_HOLD - age) / 4f;
        return GEYSER_HEIGHT;
    }

    public Vec3 getWaveDirection() {
        // Yaw in degrees is turned into radians with the factor pi/180 before the horizontal
        // direction is built; y is always 0.
        float yaw = m_146908_() * 0.017453292F;
        return new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
    }

    private void tickWave() {
        Vec3 dir = getWaveDirection();
        if (this.m_9236_().f_46443_) {
            // right is dir turned a quarter circle in the horizontal plane; for dir (0,0,1) it is
            // (-1,0,0).
            Vec3 right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // Parabolic crest: spray along the arc, set back toward the ends, with bubble foam at one point.
            for (int i = 0; i < 6; i++) {
                double u = f_19796_.m_188500_() * 2.0 - 1.0;
                double s = u * WAVE_HALF_WIDTH;
                // back grows with the square of the sideways offset: 0 at the centre, 0.3 at s =
                // 2.25 and 1.2 at either end.
                double back = (s * s) / (WAVE_HALF_WIDTH * WAVE_HALF_WIDTH) * 1.2;
                Vec3 at = m_20182_().m_82549_(right.m_82490_(s)).m_82546_(dir.m_82490_(back));
                this.m_9236_().m_7106_(ModParticles.SALT_SPRAY.get(), at.f_82479_, at.f_82480_ + getWaveHeight(0), at.f_82481_,
                        dir.f_82479_ * 0.3, 0.2, dir.f_82481_ * 0.3);
                if (i == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_ + 0.2, at.f_82481_, 0, 0, 0);
                }
            }
        } else {
            // The damage zone follows the same parabolic crest: within the half width sideways,
            // within 1.2 of the bent front, and each target is hit only once.
            Vec3 right = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
            // The box is widened to WAVE_HALF_WIDTH + 1 so entities near the bent ends are
            // included; the exact shape test follows.
            AABB col = new AABB(m_20182_(), m_20182_())
                    .m_82377_(WAVE_HALF_WIDTH + 1.0, 0, WAVE_HALF_WIDTH + 1.0)
                    .m_82363_(0, WAVE_HEIGHT, 0);
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, col, this::canHit)) {
                Vec3 rel = living.m_20182_().m_82546_(m_20182_());
                double side = rel.m_82526_(right);
                double s = side * side / (WAVE_HALF_WIDTH * WAVE_HALF_WIDTH);
                // d adds back the same setback the crest uses, so a point on the curve gives 0:
                // side 4.5 and forward -1.2 give d = 0 and count as a hit, while side 0 and
                // forward 1.5 give d = 1.5, which is out of range.
                double d = rel.m_82526_(dir) + s * 1.2;
                if (Math.abs(side) > WAVE_HALF_WIDTH || d < -1.2 || d > 1.2 || rel.f_82480_ > WAVE_HEIGHT) continue;
                // Damage, knockback along dir and the f_19864_ flag are applied only on the first
                // add of an id.
                if (waveHits.add(living.m_19879_())) {
                    living.m_6469_(skillDamage(), 10.0f);
                    RebornMobEntity.applyBossKnockback(living, new Vec3(dir.f_82479_ * 0.8, 0.25, dir.f_82481_ * 0.8));
                    living.f_19864_ = true;
                }
            }
            if (f_19797_ % 8 == 0) ModSounds.play(m_9236_(), "crab_wave", m_20185_(), m_20186_(), m_20189_(), 1.5f, 1.0f);
            // Removal returns before the move, so the wave never steps past WAVE_LIFE.
            if (f_19797_ > WAVE_LIFE) {
                this.m_146870_();
                return;
            }
        }
        // Both sides step the wave forward, then drop a ray from 1.5 above to 3 below the new
        // point; a hit sets y to the ground, a miss keeps the old height.
        double x = m_20185_() + dir.f_82479_ * WAVE_SPEED, z = m_20189_() + dir.f_82481_ * WAVE_SPEED, y = m_20186_();
        BlockHitResult down = this.m_9236_().m_45547_(new ClipContext(
                new Vec3(x, y + 1.5, z), new Vec3(x, y - 3.0, z),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (down.m_6662_() != HitResult.Type.MISS) y = down.m_82450_().f_82480_;
        this.m_6034_(x, y, z);
    }

    /** Crest height; rises over the first 4 ticks and falls over the last 6. */
    public float getWaveHeight(float partialTicks) {
        // Example: age 2 gives 1.3, age 25 gives 1.3, and age 28 or more gives 0 because Math.max
        // clamps it.
        float age = f_19797_ + partialTicks;
        if (age < 4) return WAVE_HEIGHT * age / 4f;
        if (age > WAVE_LIFE - 6) return WAVE_HEIGHT * Math.max(0, WAVE_LIFE - age) / 6f;
        return WAVE_HEIGHT;
    }

    private void tickSalt() {
        int delay = getDelay();
        // The 3 extra ticks match the rise time in getSaltRise; with delay 8 the strike lands on
        // tick 8 and the entity ends on tick 31.
        int total = delay + 3 + SALT_HOLD;
        if (this.m_9236_().f_46443_) {
            // No warning is drawn for an undelayed strike.
            if (f_19797_ == 1 && delay > 0) this.m_9236_().m_6485_(ModParticles.SALT_WARNING.get(),
                    true, m_20185_(), m_20186_() + 0.1, m_20189_(), 1.4, Math.max(4, delay), 0);
            return;
        }
        // A delay of 0 strikes on tick 1; the box is 2.4 wide and 2.5 high, with a lift of 0.35.
        if (f_19797_ == Math.max(1, delay)) {
            AABB col = new AABB(m_20182_(), m_20182_()).m_82377_(1.2, 0, 1.2).m_82363_(0, 2.5, 0);
            for (LivingEntity living : m_9236_().m_6443_(LivingEntity.class, col, this::canHit)) {
                living.m_6469_(skillDamage(), 9.0f);
                RebornMobEntity.applyBossKnockback(living, new Vec3(0, 0.35, 0));
                living.f_19864_ = true;
            }
            if (!silent) ModSounds.play(m_9236_(), "crab_salt", m_20185_(), m_20186_(), m_20189_(), 1.5f, 1.0f);
            this.m_9236_().m_7605_(this, (byte) 4);
        }
        // Event 5 fires just before removal, so the burst in m_7822_ plays at the entity's last
        // position.
        if (f_19797_ >= total) {
            this.m_9236_().m_7605_(this, (byte) 5);
            this.m_146870_();
        }
    }

    /** Rise fraction from 0 to 1 over the 3 ticks after the delay. */
    public float getSaltRise(float partialTicks) {
        // Example with delay 8: tick 9.5 gives 0.5, and from tick 11 on the value stays at 1.
        float age = f_19797_ + partialTicks - getDelay();
        if (age <= 0) return 0;
        return Math.min(1f, age / 3f);
    }

    /**
     * Excludes the owner by id and every RebornMobEntity instance, along with any entity that
     * fails m_6084_ or m_6087_ or passes m_5833_; all skills and the bubble sweep use this filter.
     */
    private boolean canHit(Entity entity) {
        return entity.m_6084_() && entity.m_6087_() && entity.m_19879_() != ownerId
                && !(entity instanceof RebornMobEntity) && !entity.m_5833_();
    }

    private DamageSource skillDamage() {
        // The owner is looked up by its stored id each time a hit is dealt and passed to the
        // damage source together with this entity.
        return m_269291_().m_269104_(this, m_9236_().m_6815_(ownerId));
    }

    @Override
    public void m_7822_(byte id) {
        RandomSource r = this.f_19796_;
        switch (id) {
            case 1 -> { // bubble pop
                this.m_9236_().m_6485_(ModParticles.SALT_RING.get(), true, m_20185_(), m_20186_(), m_20189_(),
                        1.8, 6, 0);
                for (int i = 0; i < 12; i++) this.m_9236_().m_7106_(ModParticles.SALT_SPRAY.get(),
                        m_20185_(), m_20186_(), m_20189_(), r.m_188583_() * 0.25, r.m_188500_() * 0.3, r.m_188583_() * 0.25);
                this.m_9236_().m_7106_(ParticleTypes.f_123810_, m_20185_(), m_20186_(), m_20189_(), 0, 0, 0);
            }
            case 2 -> { // geyser eruption
                this.m_9236_().m_6485_(ModParticles.SALT_RING.get(), true, m_20185_(), m_20186_() + 0.15, m_20189_(),
                        3.0, 10, 0);
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), m_20185_(), m_20186_(), m_20189_(), 0.6, 2.0, 0.28, r);
                for (int i = 0; i < 10; i++) this.m_9236_().m_7106_(ModParticles.SALT_SHARD.get(),
                        m_20185_(), m_20186_() + 0.5, m_20189_(), r.m_188583_() * 0.2, 0.5 + r.m_188500_() * 0.4,
                        r.m_188583_() * 0.2);
            }
            case 4 -> { // salt strike
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), m_20185_(), m_20186_(), m_20189_(), 0, 1.3, 0.22, r);
                for (int i = 0; i < 6; i++) this.m_9236_().m_7106_(ModParticles.SALT_SHARD.get(),
                        m_20185_(), m_20186_() + 0.3, m_20189_(), r.m_188583_() * 0.15, 0.35 + r.m_188500_() * 0.3,
                        r.m_188583_() * 0.15);
            }
            case 5 -> {
                for (int i = 0; i < 10; i++) this.m_9236_().m_7106_(ModParticles.SALT_SHARD.get(),
                        m_20185_(), m_20186_() + r.m_188500_() * 2.5, m_20189_(), r.m_188583_() * 0.18,
                        r.m_188500_() * 0.2, r.m_188583_() * 0.18);
            }
            default -> super.m_7822_(id);
        }
    }

    @Override
    public boolean m_6783_(double sqr) {
        // Accepts any squared distance below 128 squared, which is 16384.
        return sqr < 128.0 * 128.0;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
