/*
 * Runs two boss-style spirit attacks on one entity type, chosen by a synced kind value. The static
 * spawn factory writes kind, ground height and delay into synced data, and stores owner and target
 * ids on the spawning side before adding the entity to the world. Each tick picks a path by kind.
 * A rune drifts and slows during its delay, then flies toward its target with brief homing, and
 * bursts on an entity hit, a block hit or a timeout. A sword's height follows from its age: it
 * falls onto the ground point, hurts and knocks back nearby living entities on its landing tick,
 * then is discarded. Damage, sounds and removal happen on the server; clients draw particles, and
 * entity events 1 and 2 trigger the landing and burst effects.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import net.minecraft.core.particles.ParticleOptions;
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

/**
 * 魂灵者远程 / 范围技能的共用实体，不受重力；用 kind 区分两种招式：
 *   RUNE  1  魂环齐射：驻留 delay tick 后飞出，飞行前段微调追向目标，命中实体或方块即爆散
 *   SWORD 2  魂力剑直落：落点预先铺 3.2 格警示环，落地时范围取伤 + 击退
 *
 * 剑的高度由 (age - delay) 算出，每 tick 直接设置位置。
 */
public class SpiritSkillEntity extends Entity {

    /**
     * Stored in KIND; the tick dispatch treats any value other than SWORD as a rune.
     */
    public static final int RUNE   = 1;
    public static final int SWORD  = 2;

    /** 剑从 groundY + SWORD_HEIGHT 处开始降落。 */
    public static final double SWORD_HEIGHT = 14.0D;
    /** 剑坠落速度（格/tick）。 */
    public static final double SWORD_FALL_SPEED = 1.6D;
    /** 剑落地后停留的 tick 数，之后 discard。 */
    public static final int    SWORD_STAY   = 24;
    /** 剑入地深度（格）：最低落到 groundY - SWORD_SINK。 */
    public static final double SWORD_SINK   = 1.0D;

    /**
     * These three values are synced, so clients can compute the sword's height, landing tick and
     * fade without the server; their defaults are set in m_8097_.
     */
    private static final EntityDataAccessor<Integer> KIND     =
            SynchedEntityData.m_135353_(SpiritSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float>   GROUND_Y =
            SynchedEntityData.m_135353_(SpiritSkillEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Integer> DELAY     =
            SynchedEntityData.m_135353_(SpiritSkillEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Kept only on the spawning side and never synced; canHit uses it to skip the owner, and
     * skillDamage uses it to look up the attacker.
     */
    private int ownerId  = -1;
    /**
     * Stays -1 when spawn gets a null target; the rune then launches toward +Z.
     */
    private int targetId = -1;

    public SpiritSkillEntity(EntityType<? extends SpiritSkillEntity> type, Level level) {
        super(type, level);
        // Every movement below sets the position directly from the stored velocity.
        this.f_19794_ = true;
    }

    /**
     * 单点工厂：建实体 + 填元数据 + 入世界。RUNE / SWORD 共用。
     * @param groundY 地面 Y（kind=SWORD 时剑直落到此 Y）
     */
    public static SpiritSkillEntity spawn(ServerLevel level, LivingEntity owner, int kind,
                                   Vec3 pos, Vec3 velocity, double groundY,
                                   int delayTicks, LivingEntity target) {
        // If the type cannot create an instance, spawn returns null and adds nothing; owner must
        // be non-null because its id is read unconditionally.
        SpiritSkillEntity e  = ModEntities.SPIRIT_SKILL.get().m_20615_(level);
        if (e == null) return null;
        // The synced values are set before the entity is added to the level, so its first sync
        // already carries the right kind, ground Y and delay.
        e.f_19804_.m_135381_(KIND, kind);
        e.f_19804_.m_135381_(GROUND_Y, (float) groundY);
        e.f_19804_.m_135381_(DELAY, delayTicks);
        e.ownerId = owner.m_19879_();
        if (target != null) e.targetId = target.m_19879_();
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        e.m_20256_(velocity);
        level.m_7967_(e);
        return e;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, RUNE);
        this.f_19804_.m_135372_(GROUND_Y, 0.0F);
        this.f_19804_.m_135372_(DELAY, 0);
    }

    public int getKind() { return this.f_19804_.m_135370_(KIND); }
    public float getGroundY() { return this.f_19804_.m_135370_(GROUND_Y); }
    public int getDelay() { return this.f_19804_.m_135370_(DELAY); }

    // ======================
    //  Tick：按 kind 分发
    // ======================

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (getKind() == SWORD) {
            tickSword();
        } else {
            tickRune();
        }
    }

    // ---------- RUNE：魂环齐射 ----------
    private void tickRune() {
        int delay = getDelay();
        Vec3 motion = this.m_20184_();

        // Runs on both sides during the delay: each tick the velocity is scaled by 0.82 (a speed
        // of 1.0 becomes 0.82, 0.67, then 0.55), and the early return means no hits are checked
        // yet.
        if (this.f_19797_ < delay) {
            motion = motion.m_82490_(0.82D);
            this.m_20256_(motion);
            this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_,
                    this.m_20189_() + motion.f_82481_);
            if (this.m_9236_().f_46443_ && this.f_19797_ % 3 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 0.6D,
                        this.m_20186_() + (this.f_19796_.m_188500_() - 0.5D) * 0.6D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 0.6D,
                        0, 0.02D, 0);
            }
            return;
        }

        // Aiming, homing and collision run only on the server, which is the only side that knows
        // targetId.
        if (!this.m_9236_().f_46443_) {
            Entity target = this.m_9236_().m_6815_(this.targetId);
            // 飞出那刻锁定方向；之后 22 tick 内按 0.1 插值微调追向目标
            if (this.f_19797_ == delay) {
                // Fallback aim one block along +Z, used when the target is missing or dead.
                Vec3 aim = this.m_20182_().m_82520_(0, 0, 1);
                if (target instanceof LivingEntity le && le.m_6084_()) {
                    aim = le.m_20182_().m_82520_(0, le.m_20206_() * 0.6D, 0);
                }
                // The launch direction is normalized and scaled to a fixed speed of 0.95 blocks
                // per tick, whatever speed remained after the delay.
                motion = aim.m_82546_(this.m_20182_()).m_82541_().m_82490_(0.95D);
                this.m_20256_(motion);
                ModSounds.play(this.m_9236_(), "spirit_rune_launch",
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.2F, 1.0F);
            } else if (this.f_19797_ < delay + 22 && target instanceof LivingEntity le && le.m_6084_()) {
                // Homing runs from tick delay+1 through delay+21. Each tick the velocity moves 10%
                // toward a vector of the same length aimed at 0.6 of the target's height; for a
                // 90° gap the first step turns about 6°.
                Vec3 want = le.m_20182_().m_82520_(0, le.m_20206_() * 0.6D, 0)
                        .m_82546_(this.m_20182_()).m_82541_().m_82490_(motion.m_82553_());
                motion = motion.m_165921_(want, 0.10D);
                this.m_20256_(motion);
            }
            // Blocks are traced first, so the entity search below stops at any wall and cannot
            // reach entities behind it.
            Vec3 from = this.m_20182_();
            Vec3 step = from.m_82549_(motion);
            BlockHitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                    from, step, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 checkTo = blockHit.m_6662_() != HitResult.Type.MISS ? blockHit.m_82450_() : step;
            // The search box is the entity's box swept along this tick's motion and inflated by
            // 0.6, which makes the hit test more forgiving than the rune's own size.
            EntityHitResult entityHit = ProjectileUtil.m_37304_(this.m_9236_(), this,
                    from, checkTo, this.m_20191_().m_82369_(motion).m_82400_(0.6D), this::canHit);
            if (entityHit != null) {
                // An entity hit takes priority over a block hit on the same tick and deals 7
                // damage.
                entityHit.m_82443_().m_6469_(this.skillDamage(), 7.0F);
                burst(entityHit.m_82450_());
                return;
            }
            // The rune also bursts once it has flown more than 80 ticks past its delay.
            if (blockHit.m_6662_() != HitResult.Type.MISS || this.f_19797_ > delay + 80) {
                burst(checkTo);
                return;
            }
        } else {
            // The client draws a trail opposite to its local velocity, with shard particles on
            // even ticks only.
            this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    motion.f_82479_ * -0.05D, 0, motion.f_82481_ * -0.05D);
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ModParticles.SPIRIT_SHARD.get(),
                        this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        motion.f_82479_ * -0.1D, 0.05D, motion.f_82481_ * -0.1D);
            }
        }
        // The position advances by the motion on both sides; on the server this is reached only
        // when nothing burst this tick.
        this.m_6034_(this.m_20185_() + motion.f_82479_, this.m_20186_() + motion.f_82480_,
                this.m_20189_() + motion.f_82481_);
    }

    // ---------- SWORD：魂力剑直落 ----------
    private void tickSword() {
        int delay = getDelay();
        // Example: with delay 10, landTick is 19.
        int landTick = getSwordLandTick();
        // 剑随时间从 groundY+SWORD_HEIGHT 直落到 groundY-SWORD_SINK
        this.m_6034_(this.m_20185_(), getSwordY(this.f_19797_), this.m_20189_());

        // The client only draws particles; the warning ring is created once, at age 1.
        if (this.m_9236_().f_46443_) {
            // age=1 时铺警示环，持续到落地前
            if (this.f_19797_ == 1) {
                // The velocity arguments carry 3.2 and landTick - 1 (18 when delay is 10) to the
                // warning particle.
                this.m_9236_().m_6485_(ModParticles.SPIRIT_WARNING.get(), true,
                        this.m_20185_(), getGroundY() + 0.1D, this.m_20189_(),
                        3.2D, landTick - 1, 0.0D);
            }
            // 下落全程拖尾（age < landTick）
            if (this.f_19797_ < landTick && this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D),
                        this.m_20186_() + 4.0D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D),
                        0, 0.05D, 0);
            }
            // 落地后留地期（最后 6 tick 除外）：落点周围飘散晶雾
            if (this.f_19797_ > landTick && this.f_19797_ < landTick + SWORD_STAY - 6
                    && this.f_19797_ % 4 == 0) {
                // The mist stops 6 ticks before the stay ends: with landTick 19, it appears on
                // ticks 20, 24, 28, 32 and 36.
                this.m_9236_().m_7106_(ParticleTypes.f_123746_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5D) * 1.4D,
                        getGroundY() + 0.2D,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5D) * 1.4D,
                        0, 0.04D, 0);
            }
            return;
        }

        // 开坠时起声
        if (this.f_19797_ == delay) {
            // The fall sound plays at the starting height, not at the sword's current position.
            ModSounds.play(this.m_9236_(), "spirit_sword_fall",
                    this.m_20185_(), getGroundY() + SWORD_HEIGHT, this.m_20189_(), 2.0F, 1.0F);
        }
        // 落地 tick：半径 3.4 格内取伤 + 击退
        if (this.f_19797_ == landTick) {
            Vec3 impact = new Vec3(this.m_20185_(), getGroundY(), this.m_20189_());
            // An entity must be inside this box and also within 3.4 blocks of the impact point in
            // 3D. An offset of (3, 0, 3) lies inside the box, but its squared distance of 18
            // exceeds 11.56, so it is not hit.
            AABB zone = new AABB(impact, impact).m_82377_(3.2D, 3.0D, 3.2D);
            for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, zone, this::canHit)) {
                // 只取判定圆内（zone 是方框，近角落不算中）
                if (living.m_20182_().m_82557_(impact) <= 3.4D * 3.4D) {
                    // 12 damage, then knockback; setting the flag makes the new velocity get sent
                    // to the client.
                    living.m_6469_(this.skillDamage(), 12.0F);
                    RebornMobEntity.applyBossKnockback(living, new Vec3(0, 0.25D, 0));
                    living.f_19864_ = true;
                }
            }
            ModSounds.play(this.m_9236_(), "spirit_sword_impact",
                    this.m_20185_(), getGroundY(), this.m_20189_(), 2.5F, 1.0F);
            // Event 1 makes clients play the landing rings and burst of particles.
            this.m_9236_().m_7605_(this, (byte) 1);
        }
        // 落地后留地：SWORD_STAY tick 后消失
        if (this.f_19797_ > landTick + SWORD_STAY) {
            // Discarded on the first tick past landTick + SWORD_STAY, which is tick 44 when delay
            // is 10.
            this.m_146870_();
        }
    }

    /** SWORD 落地时的 age。 */
    public int getSwordLandTick() {
        // 14 / 1.6 = 8.75 rounds up to 9 ticks of falling.
        return getDelay() + Mth.m_14165_(SWORD_HEIGHT / SWORD_FALL_SPEED);
    }

    /** SWORD 当前 Y：clamp 在 [groundY - SWORD_SINK, groundY + SWORD_HEIGHT]。 */
    public double getSwordY(float age) {
        // With delay 10, age 15 gives groundY + 14 - 8 = groundY + 6; from about age 19.4 onward
        // the value is clamped at groundY - 1.
        float fall = age - getDelay();
        if (fall <= 0.0F) return getGroundY() + SWORD_HEIGHT;
        return Math.max(getGroundY() - SWORD_SINK, getGroundY() + SWORD_HEIGHT - fall * SWORD_FALL_SPEED);
    }

    /** 剑 alpha：开头 6 tick 淡入，消失前 8 tick 淡出。 */
    public float getSwordAlpha(float partialTicks) {
        // The fade-in counts from age 0, not from the delay. With landTick 19, end is 43, the
        // fade-out starts at 35, and alpha is 0.5 at age 39.
        float a = this.f_19797_ + partialTicks;
        float end = getSwordLandTick() + SWORD_STAY;
        if (a < 6.0F) return a / 6.0F;
        if (a > end - 8.0F) return Mth.m_14036_((end - a) / 8.0F, 0.0F, 1.0F);
        return 1.0F;
    }

    /**
     * The position is moved to the hit point, where the sound plays; event 2 then triggers the
     * client burst before the entity is discarded.
     */
    private void burst(Vec3 pos) {
        this.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        ModSounds.play(this.m_9236_(), "spirit_rune_hit",
                pos.f_82479_, pos.f_82480_, pos.f_82481_, 1.5F, 1.0F);
        this.m_9236_().m_7605_(this, (byte) 2);
        this.m_146870_();
    }

    /**
     * Hits only living, pickable entities that are neither the owner nor any RebornMobEntity.
     */
    private boolean canHit(Entity entity) {
        return entity.m_6084_() && entity.m_6087_()
                && entity.m_19879_() != this.ownerId
                && !(entity instanceof RebornMobEntity);
    }

    private DamageSource skillDamage() {
        // The attacker is looked up by ownerId each time, so it reflects whether the owner is
        // still loaded at that moment.
        return this.m_269291_().m_269104_(this, this.m_9236_().m_6815_(this.ownerId));
    }

    @Override
    public void m_7822_(byte id) {
        RandomSource rand = this.f_19796_;
        switch (id) {
            // Concentric rings of 4.5 and 2.5 with lifetimes of 12 and 8, a quake ring, 20
            // particles spread in random directions and 10 rising shards.
            case 1 -> { // 魂力剑落地：双环 + 震地环 + 晶雾爆散
                double ly = getGroundY() + 0.15D;
                // 外环（4.5）+ 内环（2.5）叠成同心双环
                this.m_9236_().m_6485_(ModParticles.SPIRIT_RING.get(), true,
                        this.m_20185_(), ly, this.m_20189_(), 4.5D, 12, 0.0D);
                this.m_9236_().m_6485_(ModParticles.SPIRIT_RING.get(), true,
                        this.m_20185_(), ly + 0.05D, this.m_20189_(), 2.5D, 8, 0.0D);
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), this.m_20185_(), getGroundY(),
                        this.m_20189_(), 0.8D, 2.6D, 0.30D, rand);
                for (int i = 0; i < 20; i++) {
                    double ang = rand.m_188500_() * Math.PI * 2;
                    this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                            this.m_20185_(), ly + 0.3D, this.m_20189_(),
                            Math.cos(ang) * 0.25D, 0.15D + rand.m_188500_() * 0.25D, Math.sin(ang) * 0.25D);
                }
                for (int i = 0; i < 10; i++) {
                    this.m_9236_().m_7106_(ModParticles.SPIRIT_SHARD.get(),
                            this.m_20185_(), ly + 0.5D, this.m_20189_(),
                            rand.m_188583_() * 0.2D, 0.4D + rand.m_188500_() * 0.3D, rand.m_188583_() * 0.2D);
                }
            }
            // A small 1.6 ring and 10 particles scattered with Gaussian speeds at the rune's
            // current client position.
            case 2 -> { // 魂环破裂
                this.m_9236_().m_6485_(ModParticles.SPIRIT_RING.get(), true,
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.6D, 6, 0.0D);
                for (int i = 0; i < 10; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123745_,
                            this.m_20185_(), this.m_20186_(), this.m_20189_(),
                            rand.m_188583_() * 0.12D, rand.m_188583_() * 0.12D, rand.m_188583_() * 0.12D);
                }
            }
            // Any other event id falls back to the base handling.
            default -> super.m_7822_(id);
        }
    }

    /**
     * The argument is a squared distance, so the entity renders within 128 blocks.
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 128.0D * 128.0D; }

    /**
     * Always false, whatever state the entity is in.
     */
    @Override
    public boolean m_142391_() { return false; }

    /**
     * Nothing is read or written here, so kind, delay, ownerId and targetId are not kept in saved
     * data.
     */
    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // Uses Forge's spawn packet so the entity can be created on clients.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
