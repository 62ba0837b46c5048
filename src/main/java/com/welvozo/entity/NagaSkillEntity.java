package com.welvozo.entity;

import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

/**
 * Kỹ năng của Xà Vương ({@link ModEntities#NAGA_SKILL}).
 *
 * - KIND = PILLAR (1): cột nước — cảnh báo trong DELAY tick đầu, gây sát thương ở tick DELAY.
 * - KIND = BOULDER (2): tảng đá bay theo parabol, gây sát thương + AOE nhỏ khi va chạm.
 */
public class NagaSkillEntity extends Entity {
    public static final int PILLAR = 1;
    public static final int BOULDER = 2;

    /** Cột dựng 3 tick, giữ 30, chìm 6. */
    public static final int PILLAR_RISE = 3;
    public static final int PILLAR_HOLD = 30;
    public static final int PILLAR_SINK = 6;

    /** Trọng lực mỗi tick của tảng đá. */
    public static final double BOULDER_GRAVITY = 0.06;

    private static final EntityDataAccessor<Integer> KIND =
            SynchedEntityData.m_135353_(NagaSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DELAY =
            SynchedEntityData.m_135353_(NagaSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> TARGET_X =
            SynchedEntityData.m_135353_(NagaSkillEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Y =
            SynchedEntityData.m_135353_(NagaSkillEntity.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> TARGET_Z =
            SynchedEntityData.m_135353_(NagaSkillEntity.class, EntityDataSerializers.f_135029_);

    private int ownerId = -1;

    public NagaSkillEntity(EntityType<? extends NagaSkillEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /** Cột nước: gây sát thương sau delay tick. */
    public static void spawnPillar(ServerLevel level, LivingEntity owner, Vec3 feet, int delay) {
        NagaSkillEntity entity = ModEntities.NAGA_SKILL.get().m_20615_(level);
        if (entity == null) return;
        // KIND and DELAY are synced data, so the client reads the same values to time its warning
        // and its pillar height.
        entity.f_19804_.m_135381_(KIND, PILLAR);
        entity.f_19804_.m_135381_(DELAY, delay);
        // Only the numeric id is kept. canHit and skillDamage resolve the owner through it, and it
        // is not written to NBT.
        entity.ownerId = owner.m_19879_();
        entity.m_6034_(feet.f_82479_, feet.f_82480_, feet.f_82481_);
        level.m_7967_(entity);
    }

    /**
     * Tảng đá: vận tốc đầu được tính để rơi tới landing sau khoảng flightTicks tick dưới trọng lực;
     * client hiện cảnh báo tại landing ngay từ tick đầu.
     */
    public static void spawnBoulder(ServerLevel level, LivingEntity owner, Vec3 start, Vec3 landing, int flightTicks) {
        NagaSkillEntity entity = ModEntities.NAGA_SKILL.get().m_20615_(level);
        if (entity == null) return;
        // Bù trọng lực cho thành phần dọc để quỹ đạo parabol kết thúc tại landing.
        double t = flightTicks;
        // flightTicks must be above zero, or every component divides by zero. Example: flightTicks
        // 20 on flat ground gives a vertical start speed of 0.06 * 19 * 0.5 = 0.57.
        Vec3 velocity = new Vec3(
                (landing.f_82479_ - start.f_82479_) / t,
                (landing.f_82480_ - start.f_82480_) / t + BOULDER_GRAVITY * (t - 1) * 0.5,
                (landing.f_82481_ - start.f_82481_) / t);
        entity.f_19804_.m_135381_(KIND, BOULDER);
        // DELAY holds the flight time here, so the client warning lasts as long as the flight and
        // the server timeout counts from it.
        entity.f_19804_.m_135381_(DELAY, flightTicks);
        // The landing point is synced so the client can draw the warning where the boulder will
        // land, not where it is now.
        entity.f_19804_.m_135381_(TARGET_X, (float) landing.f_82479_);
        entity.f_19804_.m_135381_(TARGET_Y, (float) landing.f_82480_);
        entity.f_19804_.m_135381_(TARGET_Z, (float) landing.f_82481_);
        entity.ownerId = owner.m_19879_();
        entity.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
        entity.m_20256_(velocity);
        level.m_7967_(entity);
    }

    @Override
    protected void m_8097_() {
        // These defaults apply until a spawn method overrides them, so a bare instance behaves as
        // a pillar with delay 0.
        this.f_19804_.m_135372_(KIND, PILLAR);
        this.f_19804_.m_135372_(DELAY, 0);
        this.f_19804_.m_135372_(TARGET_X, 0F);
        this.f_19804_.m_135372_(TARGET_Y, 0F);
        this.f_19804_.m_135372_(TARGET_Z, 0F);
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
        if (getKind() == BOULDER) tickBoulder();
        else tickPillar();
    }

    private void tickPillar() {
        int delay = getDelay();
        if (this.m_9236_().f_46443_) {
            // Cảnh báo AOE ngay tick đầu, kéo dài ít nhất 4 tick hoặc tới hết delay.
            if (this.f_19797_ == 1) {
                this.m_9236_().m_6485_(ModParticles.NAGA_WARNING.get(), true,
                        this.m_20185_(), this.m_20186_() + 0.1, this.m_20189_(),
                        1.5, Math.max(4, delay), 0.0);
            }
            // Hơi nước bốc lên suốt lúc chờ — đọc được "sắp có cột".
            if (this.f_19797_ < delay && this.f_19797_ % 3 == 0) {
                this.m_9236_().m_7106_(ParticleTypes.f_123760_,
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5), this.m_20186_() + 0.2,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5), 0.0, 0.3, 0.0);
            }
            return;
        }
        // The tick counter is already past 0 when this runs, so a delay of 0 never reaches the
        // damage tick. Use at least 1.
        if (this.f_19797_ == delay) {
            // Sát thương chỉ gây một lần, đúng tick cột trồi lên.
            AABB box = new AABB(this.m_20182_(), this.m_20182_())
                    .m_82377_(1.3, 0.0, 1.3)
                    .m_82363_(0.0, 3.0, 0.0);
            for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box, this::canHit)) {
                target.m_6469_(skillDamage(), 10.0F);
                RebornMobEntity.applyBossKnockback(target, new Vec3(0.0, 0.25, 0.0));
            }
            ModSounds.play(this.m_9236_(), "naga_pillar", this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    1.2F, 0.9F + this.f_19796_.m_188501_() * 0.2F);
            // Event 1 makes clients play the pillar burst in the event handler below.
            this.m_9236_().m_7605_(this, (byte) 1);
        }
        // The entity lives through the rise, hold and sink after the hit. With delay 20 it is
        // removed on tick 60.
        if (this.f_19797_ > delay + PILLAR_RISE + PILLAR_HOLD + PILLAR_SINK) this.m_146870_();
    }

    /** 0→1→1→0 — client scale cột theo tick client. */
    public float getPillarHeight(float partialTicks) {
        // Example: 1.5 ticks past the delay gives 0.5 while rising. At age 36 (3 rise + 30 hold +
        // 3) it gives 0.5 while sinking. From age 39 on it stays at 0.
        float age = this.f_19797_ + partialTicks - getDelay();
        if (age <= 0F) return 0F;
        if (age < PILLAR_RISE) return age / PILLAR_RISE;
        if (age < PILLAR_RISE + PILLAR_HOLD) return 1F;
        return Math.max(0F, 1F - (age - PILLAR_RISE - PILLAR_HOLD) / PILLAR_SINK);
    }

    private void tickBoulder() {
        Vec3 velocity = this.m_20184_();
        if (this.m_9236_().f_46443_) {
            // Vẽ cảnh báo tại điểm hạ cánh ngay từ tick bay đầu tiên.
            if (this.f_19797_ == 1) {
                this.m_9236_().m_6485_(ModParticles.NAGA_WARNING.get(), true,
                        this.f_19804_.m_135370_(TARGET_X),
                        this.f_19804_.m_135370_(TARGET_Y) + 0.1,
                        this.f_19804_.m_135370_(TARGET_Z),
                        3.0, Math.max(4, getDelay()), 0.0);
            }
            // Vụn đá bám theo sau, đọc được quỹ đạo bay.
            if (this.f_19797_ % 2 == 0) {
                this.m_9236_().m_7106_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152551_.m_49966_()),
                        this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0, 0.0, 0.0);
            }
        } else {
            // Dò trước một bước (raycast khối + quét AABB) trước khi di chuyển; va chạm hoặc
            // bay quá lâu thì nổ.
            Vec3 start = this.m_20182_();
            Vec3 end = start.m_82549_(velocity);
            BlockHitResult block = this.m_9236_().m_45547_(
                    new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            boolean entityHit = !this.m_9236_()
                    .m_6443_(LivingEntity.class, this.m_20191_().m_82369_(velocity).m_82400_(0.4), this::canHit)
                    .isEmpty();
            // The timeout gives up to 40 ticks past the planned flight for a boulder that misses
            // everything, so it cannot fly forever.
            if (block.m_6662_() != HitResult.Type.MISS || entityHit || this.f_19797_ > getDelay() + 40) {
                // On a block hit it explodes at the hit point. On an entity hit or timeout it
                // explodes at the end of this step.
                impact(block.m_6662_() != HitResult.Type.MISS ? block.m_82450_() : end);
                return;
            }
        }
        // The position moves by the old velocity first, and gravity is taken off after that. The
        // start speed in spawnBoulder depends on this order.
        this.m_6034_(this.m_20185_() + velocity.f_82479_, this.m_20186_() + velocity.f_82480_,
                this.m_20189_() + velocity.f_82481_);
        this.m_20256_(velocity.m_82492_(0.0, BOULDER_GRAVITY, 0.0));
    }

    private void impact(Vec3 at) {
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        // The box is only a coarse filter. The 3-block sphere test below decides who is hit.
        AABB box = new AABB(at, at).m_82377_(2.8, 2.0, 2.8);
        for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, box, this::canHit)) {
            // Dùng khoảng cách 3D tới điểm va chạm.
            if (target.m_20182_().m_82557_(at) <= 3.0 * 3.0) {
                target.m_6469_(skillDamage(), 10.0F);
                Vec3 push = target.m_20182_().m_82546_(at);
                // The push is flattened to the ground plane, then made 0.3 long. A target straight
                // above the impact point gets no sideways push, only the 0.2 lift.
                push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.3);
                RebornMobEntity.applyBossKnockback(target, new Vec3(push.f_82479_, 0.2, push.f_82481_));
            }
        }
        ModSounds.play(this.m_9236_(), "naga_boulder_impact", at.f_82479_, at.f_82480_, at.f_82481_, 2.5F, 1.0F);
        // Event 2 makes clients play the impact effects before the entity is removed on the
        // server.
        this.m_9236_().m_7605_(this, (byte) 2);
        this.m_146870_();
    }

    private boolean canHit(Entity entity) {
        // The caster, other RebornMobEntity instances, dead entities and spectators are never hit.
        return entity.m_6084_() && entity.m_19879_() != this.ownerId
                && !(entity instanceof RebornMobEntity) && !entity.m_5833_();
    }

    /** Có nguồn → thông báo hạ gục ghi đúng chủ kỹ năng. */
    private DamageSource skillDamage() {
        // The owner is looked up by id on every hit. If that id no longer resolves, the damage has
        // no attacker.
        return this.m_269291_().m_269104_(this, this.m_9236_().m_6815_(this.ownerId));
    }

    @Override
    public void m_7822_(byte id) {
        RandomSource random = this.f_19796_;
        ParticleOptions stone = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152589_.m_49966_());
        switch (id) {
            case 1 -> {
                // Cột trồi lên: vòng chấn động + đá văng + bụi.
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        0.9, 1.8, 0.25, random);
                for (int i = 0; i < 12; i++) {
                    this.m_9236_().m_7106_(stone,
                            this.m_20185_() + random.m_188583_() * 0.5, this.m_20186_() + 0.3,
                            this.m_20189_() + random.m_188583_() * 0.5,
                            random.m_188583_() * 0.15, 0.3 + random.m_188500_() * 0.3, random.m_188583_() * 0.15);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 0.3,
                        this.m_20189_(), 0.0, 0.05, 0.0);
            }
            case 2 -> {
                // Đá va chạm: vòng va chạm + chấn động + đá văng tứ phía + nổ.
                this.m_9236_().m_6485_(ModParticles.NAGA_RING.get(), true,
                        this.m_20185_(), this.m_20186_() + 0.15, this.m_20189_(), 4.0, 12.0, 0.0);
                DragonSkillEntity.spawnQuakeRing(this.m_9236_(), this.m_20185_(), this.m_20186_(),
                        this.m_20189_(), 0.0, 2.6, 0.3, random);
                for (int i = 0; i < 30; i++) {
                    double angle = random.m_188500_() * Math.PI * 2;
                    this.m_9236_().m_7106_(stone,
                            this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                            Math.cos(angle) * 0.35, 0.3 + random.m_188500_() * 0.4, Math.sin(angle) * 0.35);
                }
                this.m_9236_().m_7106_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 0.5,
                        this.m_20189_(), 0.0, 0.0, 0.0);
            }
            default -> super.m_7822_(id);
        }
    }

    /** Góc quay theo tick client, 18° mỗi tick. */
    public float getSpin(float partialTicks) {
        return (this.f_19797_ + partialTicks) * 18F;
    }

    @Override
    public boolean m_6783_(double distance) {
        // The argument is a squared distance, so the entity renders up to 128 blocks away.
        return distance < 128.0 * 128.0;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_7378_(CompoundTag nbt) {
    }

    @Override
    protected void m_7380_(CompoundTag nbt) {
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
