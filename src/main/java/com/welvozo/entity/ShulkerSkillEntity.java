/*
 * Runs three kinds of boss skill in one entity type, chosen by the synced KIND value: a homing
 * orb, a falling shard and a ground vine. The server creates each instance through spawn, which
 * fills in the synced values and the owner, target and silent fields before adding it to the
 * level. Each tick the server moves projectiles and tests their hits, or fires a vine once its
 * delay has passed, while the client draws only trails and warnings. Server-side impacts are
 * broadcast as event bytes 1 and 2, which m_7822_ turns into particles on the client.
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

/**
 * 潜影技能实体，一种实体对应三种形态：
 * <ul>
 *   <li>{@link #ORB}：缓慢追踪目标的弹体，命中施加短暂漂浮。</li>
 *   <li>{@link #SHARD}：无追踪、受重力下坠的弹体。</li>
 *   <li>{@link #VINE}：地面藤蔓，延迟后从地面窜起，
 *       客户端根据 {@link #getVineHeight} 渐变渲染。</li>
 * </ul>
 */
public class ShulkerSkillEntity extends Entity {

    /** 三种形态。 */
    public static final int ORB = 1;
    public static final int SHARD = 2;
    public static final int VINE = 3;

    /** 藤蔓：窜起后存在的刻数。 */
    public static final int VINE_HOLD = 40;
    /** 藤蔓最大窜升高度（格）。 */
    public static final float VINE_HEIGHT = 3.0F;

    /**
     * Kind and delay are synced so the client can choose its particle path and time the vine
     * height without any other messages; m_8097_ registers ORB and 0 as their defaults.
     */
    private static final EntityDataAccessor<Integer> KIND =
        SynchedEntityData.m_135353_(ShulkerSkillEntity.class, EntityDataSerializers.f_135028_);
    /** 藤蔓延迟起跳的刻数。 */
    private static final EntityDataAccessor<Integer> DELAY =
        SynchedEntityData.m_135353_(ShulkerSkillEntity.class, EntityDataSerializers.f_135028_);

    /**
     * These three fields are set only by spawn and exist only on the server copy; m_7380_ and
     * m_7378_ do not save or load them. The value -1 means no owner or target was given.
     */
    private int ownerId = -1;
    private int targetId = -1;
    private boolean silent;

    public ShulkerSkillEntity(EntityType<? extends ShulkerSkillEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** 服务端生成一枚技能实体。 */
    public static void spawn(ServerLevel level, LivingEntity owner, int kind,
                             Vec3 pos, Vec3 velocity, int delay, LivingEntity target, boolean silent) {
        // If the entity type cannot create an instance, nothing is spawned and the call quietly
        // returns.
        ShulkerSkillEntity entity = ModEntities.SHULKER_SKILL.get().m_20615_(level);
        if (entity == null) {
            return;
        }
        entity.f_19804_.m_135381_(KIND, kind);
        entity.f_19804_.m_135381_(DELAY, delay);
        entity.ownerId = owner.m_19879_();
        if (target != null) {
            entity.targetId = target.m_19879_();
        }
        entity.silent = silent;
        entity.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        entity.m_20256_(velocity);
        // Turns the entity to face its starting velocity before it is added, so the first rendered
        // frame already points along its path.
        entity.faceVelocity();
        level.m_7967_(entity);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, ORB);
        this.f_19804_.m_135372_(DELAY, 0);
    }

    public int getKind() {
        return this.f_19804_.m_135370_(KIND);
    }

    public int getDelay() {
        return this.f_19804_.m_135370_(DELAY);
    }

    /** 窜升高度随存活刻数由零升至 {@link #VINE_HEIGHT} 再回落（客户端渐变渲染用）。 */
    public float getVineHeight(float partialTicks) {
        // Age is counted from the end of the delay. The height rises over 4 ticks, holds, then
        // falls over the last 6 ticks before VINE_HOLD. With delay 10 at tick 12 and partialTicks
        // 0.5, age is 2.5 and the height is 3 × 2.5 / 4 = 1.875. At age 37 it is 3 × 3 / 6 = 1.5.
        float age = this.f_19797_ + partialTicks - getDelay();
        if (age <= 0.0F || age >= VINE_HOLD) {
            return 0.0F;
        }
        if (age < 4.0F) {
            return VINE_HEIGHT * age / 4.0F;
        }
        if (age > VINE_HOLD - 6.0F) {
            return VINE_HEIGHT * (VINE_HOLD - age) / 6.0F;
        }
        return VINE_HEIGHT;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Vines never move; both projectile kinds share one path, which uses kind checks inside
        // it.
        if (getKind() == VINE) {
            tickVine();
        } else {
            tickProjectile();
        }
    }

    private void tickProjectile() {
        boolean orb = getKind() == ORB;
        Vec3 velocity = m_20184_();
        // The server branch steers the projectile, tests hits and may end it; the client branch
        // only draws trails. Both branches then fall through to the same manual move.
        if (!this.m_9236_().f_46443_) {
            Entity target = this.m_9236_().m_6815_(this.targetId);
            // The orb homes only between ticks 7 and 69. want points at the target's mid-height
            // with a speed of 0.42 per tick, and the velocity is blended 8% toward it, so the orb
            // turns slowly and can be dodged.
            if (orb && this.f_19797_ > 6 && this.f_19797_ < 70
                && target instanceof LivingEntity living && living.m_6084_()) {
                Vec3 want = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0)
                    .m_82546_(this.m_20182_()).m_82541_().m_82490_(0.42);
                velocity = velocity.m_165921_(want, 0.08);
                this.m_20256_(velocity);
            }
            // Shards have no homing and lose 0.015 of vertical speed each tick, which gives them a
            // falling arc.
            if (!orb) {
                velocity = velocity.m_82492_(0.0, 0.015, 0.0);
                this.m_20256_(velocity);
            }

            // The sweep covers this tick's step. A block hit cuts the segment short, so entities
            // behind a wall cannot be hit.
            Vec3 start = this.m_20182_();
            Vec3 end = start.m_82549_(velocity);
            BlockHitResult block = this.m_9236_().m_45547_(new ClipContext(
                start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (block.m_6662_() != HitResult.Type.MISS) {
                end = block.m_82450_();
            }
            // The entity search box is the bounding box stretched along the velocity and grown by
            // 0.4, then filtered by canHit.
            EntityHitResult hit = ProjectileUtil.m_37304_(this.m_9236_(), this, start, end,
                this.m_20191_().m_82369_(velocity).m_82400_(0.4), this::canHit);
            // An entity hit is checked before the block or timeout case, and burst returns before
            // any move. The orb deals 5 damage plus a 30-tick effect; the shard deals 6.
            if (hit != null && hit.m_82443_() instanceof LivingEntity hitLiving) {
                if (orb) {
                    hitLiving.m_6469_(skillDamage(), 5.0F);
                    hitLiving.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 30, 0));
                } else {
                    hitLiving.m_6469_(skillDamage(), 6.0F);
                }
                burst(hit.m_82450_());
                return;
            }
            // A blocked sweep or an age over 100 ticks ends the projectile at end, which is the
            // block hit point when there is one.
            if (block.m_6662_() != HitResult.Type.MISS || this.f_19797_ > 100) {
                burst(end);
                return;
            }
        } else {
            // The orb leaves a spark every tick, thrown a little against its motion, and a second
            // particle every other tick. The shard leaves a spark every other tick.
            if (orb) {
                this.m_9236_().m_7106_(ModParticles.SHULKER_SPARK.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    velocity.f_82479_ * -0.1, 0.0, velocity.f_82481_ * -0.1);
                if (this.f_19797_ % 2 == 0) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123810_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
                }
            } else if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(ModParticles.SHULKER_SPARK.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
        }

        // Position is advanced by hand from the velocity on both sides, so the client keeps the
        // projectile moving between server updates.
        this.m_6034_(this.m_20185_() + velocity.f_82479_, this.m_20186_() + velocity.f_82480_, this.m_20189_() + velocity.f_82481_);
        faceVelocity();
    }

    /** 命中、触壁或超时处原地碎裂，特效由客户端事件绘制。 */
    private void burst(Vec3 at) {
        // Moves to the impact point first so the client effects for event 1 appear where the hit
        // happened. The orb always plays the hit sound, while a shard plays it one time in three.
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (getKind() == ORB || this.f_19796_.m_188503_(3) == 0) {
            ModSounds.play(this.m_9236_(), "shulker_orb_hit", at.f_82479_, at.f_82480_, at.f_82481_, 1.0F, 1.0F);
        }
        this.m_9236_().m_7605_(this, (byte) 1);
        this.m_146870_();
    }

    private void tickVine() {
        int delay = getDelay();
        // The vine lives from tick 0 to delay + VINE_HOLD, which matches the span that
        // getVineHeight renders.
        int end = delay + VINE_HOLD;
        if (this.m_9236_().f_46443_) {
            // 客户端：起跳前的地面预警提示。
            if (this.f_19797_ == 1) {
                // The ground warning is spawned once, on the client's first tick, with a duration
                // of max(4, delay), so even a very short delay still shows a visible warning.
                this.m_9236_().m_6485_(ModParticles.SHULKER_WARNING.get(), true,
                    this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(), 1.6, Math.max(4, delay), 0.0);
            }
            if (this.f_19797_ < delay && this.f_19797_ % 3 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                    this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 1.5,
                    this.m_20186_() + 0.2,
                    this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 1.5, 0.0, 0.05, 0.0);
            }
            return;
        }
        // Damage is dealt only on the exact tick the delay ends. The box is 2.8 wide around the
        // base and 3 tall, so the full height is tested at once instead of growing with the
        // rendered rise.
        if (this.f_19797_ == delay) {
            // 起跳时按最大高度一次性判定命中。
            AABB box = new AABB(this.m_20182_(), this.m_20182_())
                .m_82377_(1.4, 0.0, 1.4)
                .m_82363_(0.0, VINE_HEIGHT, 0.0);
            for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, box, this::canHit)) {
                living.m_6469_(skillDamage(), 7.0F);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50, 3));
                // Each victim takes 7 damage and a 50-tick effect at amplifier 3, and its motion
                // is set to zero.
                living.m_20256_(Vec3.f_82478_);
                living.f_19864_ = true;
            }
            if (!this.silent) {
                ModSounds.play(this.m_9236_(), "shulker_vine", this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5F, 1.0F);
            }
            // Event 2 tells clients to draw the eruption ring and debris; silent only mutes the
            // sound, not this event.
            this.m_9236_().m_7605_(this, (byte) 2);
        }
        if (this.f_19797_ > end) {
            this.m_146870_();
        }
    }

    private void faceVelocity() {
        Vec3 v = this.m_20184_();
        // A nearly zero velocity would give an angle of zero and snap the facing, so the old
        // rotation is kept. Yaw comes from x and z, pitch from y against the horizontal length;
        // 57.2957… is 180/π.
        if (v.m_82556_() < 1.0E-6) {
            return;
        }
        // 弧度转角度
        this.m_146922_((float) (Mth.m_14136_(v.f_82479_, v.f_82481_) * 57.2957763671875));
        this.m_146926_((float) (Mth.m_14136_(v.f_82480_, v.m_165924_()) * 57.2957763671875));
    }

    private boolean canHit(Entity entity) {
        // The owner is excluded by entity id, and RebornMobEntity instances are never hit, whoever
        // owns the projectile.
        return entity.m_6084_() && entity.m_6087_()
            && entity.m_19879_() != this.ownerId
            && !(entity instanceof RebornMobEntity) && !entity.m_5833_();
    }

    private DamageSource skillDamage() {
        // The damage source uses this entity as the direct source and the entity looked up by
        // ownerId as the one responsible.
        return this.m_269291_().m_269104_(this, this.m_9236_().m_6815_(this.ownerId));
    }

    @Override
    public void m_7822_(byte id) {
        RandomSource random = this.f_19796_;
        switch (id) {
            // Event 1 draws the burst: one ring particle and 8 sparks scattered at random.
            case 1 -> {
                this.m_9236_().m_6485_(ModParticles.SHULKER_RING.get(), true,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(), 1.5, 6.0, 0.0);
                for (int i = 0; i < 8; i++) {
                    this.m_9236_().m_7106_(ModParticles.SHULKER_SPARK.get(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        random.m_188583_() * 0.15, random.m_188500_() * 0.2, random.m_188583_() * 0.15);
                }
            }
            // Event 2 draws the vine eruption: a quake ring from DragonSkillEntity and 12
            // particles spread up to 2.5 blocks high.
            case 2 -> {
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    0.0, 1.5, 0.22, random);
                for (int i = 0; i < 12; i++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123749_,
                        this.m_20185_() + random.m_188583_() * 0.6,
                        this.m_20186_() + random.m_188500_() * 2.5,
                        this.m_20189_() + random.m_188583_() * 0.6, 0.0, 0.05, 0.0);
                }
            }
            default -> super.m_7822_(id);
        }
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is compared with 128 squared, so it is a squared distance and the entity
        // renders out to 128 blocks.
        return distance < 128.0 * 128.0;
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
        // The spawn packet is built with Forge's NetworkHooks, so clients receive this custom
        // entity type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
