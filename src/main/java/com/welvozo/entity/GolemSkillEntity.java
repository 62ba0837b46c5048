/*
 * A short-lived ground hazard is spawned on the server with a kind, a delay and a scale, and these
 * three values are synced to clients. During the delay the client shows warning and shard
 * particles. At the end of the delay the server erupts once, damaging living entities in a small
 * column, and a cage also does repeated damage while it holds. After delay + RISE + hold ticks the
 * entity removes itself. Entity events 1 (eruption) and 2 (shatter) are broadcast, and clients
 * turn them into particles in m_7822_.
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class GolemSkillEntity extends Entity {
    public static final int SPIKE = 1;
    public static final int CAGE = 2;
    public static final int CORE = 3;
    /**
     * RISE counts ticks, not a kind: it is the span over which getRise goes from 0 to 1 once the
     * delay ends, and it is part of the lifetime.
     */
    public static final int RISE = 3;

    /**
     * These values are registered as synched data, so what spawn sets on the server is also what
     * the client-side particle branch reads.
     */
    private static final EntityDataAccessor<Integer> KIND = SynchedEntityData.m_135353_(
        GolemSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DELAY = SynchedEntityData.m_135353_(
        GolemSkillEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> SCALE = SynchedEntityData.m_135353_(
        GolemSkillEntity.class, EntityDataSerializers.f_135029_);

    /**
     * ownerId and silent are neither synced nor saved, so only the server branch reads them; on
     * the client they keep these defaults.
     */
    private int ownerId = -1;
    private boolean silent;

    public GolemSkillEntity(EntityType<? extends GolemSkillEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    /**
     * Example: a SPIKE with delay 10 erupts at age 10 and is removed at age 10 + 3 + 16 = 29.
     */
    public static void spawn(ServerLevel level, LivingEntity owner, int kind,
                             Vec3 pos, int delay, float scale, boolean silent) {
        GolemSkillEntity e = ModEntities.GOLEM_SKILL.get().m_20615_(level);
        // If the type cannot create an instance, nothing is spawned and no error is raised.
        if (e == null) return;
        e.f_19804_.m_135381_(KIND, kind);
        e.f_19804_.m_135381_(DELAY, delay);
        e.f_19804_.m_135381_(SCALE, scale);
        // The owner is kept as a numeric id, which canHit uses to spare the owner and skillDamage
        // uses to look the owner up again.
        e.ownerId = owner.m_19879_();
        e.silent = silent;
        e.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
        // The yaw is random, in the range 0 to 360 degrees.
        e.m_146922_(level.f_46441_.m_188501_() * 360);
        level.m_7967_(e);
    }

    /**
     * These defaults only hold until spawn overwrites all three values.
     */
    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(KIND, SPIKE);
        this.f_19804_.m_135372_(DELAY, 0);
        this.f_19804_.m_135372_(SCALE, 1.0F);
    }

    public int getKind()      { return this.f_19804_.m_135370_(KIND); }
    public int getDelay()     { return this.f_19804_.m_135370_(DELAY); }
    public float getScale()   { return this.f_19804_.m_135370_(SCALE); }
    /**
     * Ticks the hazard stays after fully rising: 34 for CAGE, 12 for CORE and 16 for any other
     * kind.
     */
    private int getHold() {
        int k = getKind();
        return k == CAGE ? 34 : (k == CORE ? 12 : 16);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        int delay = getDelay();
        float s = getScale();
        int end = delay + RISE + getHold();

        // The client branch only emits particles and returns before any damage or removal logic.
        if (m_9236_().f_46443_) {
            // Fires once, on age 1, and only when there is a delay. The extra arguments are 1.0 +
            // 0.8s and max(4, delay); for example, scale 1 and delay 2 give 1.8 and 4.
            if (this.f_19797_ == 1 && delay > 0) {
                m_9236_().m_6485_(ModParticles.GOLEM_WARNING.get(), true,
                    m_20185_(), m_20186_() + 0.1, m_20189_(),
                    1.0 + s * 0.8, Math.max(4, delay), 0.0);
            }
            // Every third tick before eruption, a shard rises from a random point within s/2 of
            // the centre on each horizontal axis.
            if (this.f_19797_ < delay && this.f_19797_ % 3 == 0) {
                m_9236_().m_7106_(ModParticles.GOLEM_SHARD.get(),
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * s, m_20186_() + 0.1,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * s, 0, 0.15, 0);
            }
            // Cage only: every fourth tick between eruption and end, a particle appears at a
            // random height up to 3s.
            if (getKind() == CAGE && this.f_19797_ > delay && this.f_19797_ < end && this.f_19797_ % 4 == 0) {
                m_9236_().m_7106_(ParticleTypes.f_123810_,
                    m_20185_() + (f_19796_.m_188500_() - 0.5) * 0.6,
                    m_20186_() + f_19796_.m_188500_() * 3.0 * s,
                    m_20189_() + (f_19796_.m_188500_() - 0.5) * 0.6, 0, 0.03, 0);
            }
            return;
        }

        // Eruption fires exactly once, on the tick the age equals the delay; the age is already 1
        // at the first tick here, so a delay of 0 erupts on that first tick.
        if (this.f_19797_ == Math.max(1, delay)) erupt(s);
        // Cage only: after the rise, a 4-damage hit with no lift lands every 10 ticks. With delay
        // 10 the end is 47, so hits land at ages 20, 30 and 40.
        if (getKind() == CAGE && this.f_19797_ > delay + RISE && this.f_19797_ < end && this.f_19797_ % 10 == 0) {
            damageAround(0.9, s, 4.0F, 0.0);
        }
        // CORE plays the shatter sound even when silent. Event 2 is broadcast before the entity is
        // discarded.
        if (this.f_19797_ >= end) {
            if (!silent || getKind() == CORE) {
                ModSounds.play(m_9236_(), "golem_shatter", m_20185_(), m_20186_() + 1.0, m_20189_(),
                    0.8F + s * 0.4F, 1.0F);
            }
            m_9236_().m_7605_(this, (byte) 2);
            m_146870_();
        }
    }

    /**
     * CORE uses radius 3.0, damage 14 and lift 0.6. CAGE uses 0.9, 6 and 0.25. Any other kind uses
     * radius 0.8 + 0.5s, damage 10 and lift 0.4, so scale 1 gives radius 1.3. The sound is at
     * volume 1 + 0.5s and pitch 1.2 - 0.2s.
     */
    private void erupt(float s) {
        int kind = getKind();
        if (kind == CORE) damageAround(3.0, s, 14.0F, 0.6);
        else if (kind == CAGE) damageAround(0.9, s, 6.0F, 0.25);
        else damageAround(0.8 + s * 0.5, s, 10.0F, 0.4);
        if (!silent) {
            ModSounds.play(m_9236_(), "golem_spike", m_20185_(), m_20186_(), m_20189_(),
                1.0F + s * 0.5F, 1.2F - s * 0.2F);
        }
        m_9236_().m_7605_(this, (byte) 1);
    }

    /**
     * The box spans ±radius horizontally and extends 3s upward from the feet. It selects entities
     * whose hitboxes touch it, and the centre-distance test then allows 0.4 extra for body width.
     */
    private void damageAround(double radius, float s, float amount, double lift) {
        AABB area = new AABB(m_20182_(), m_20182_()).m_82377_(radius, 0.0, radius)
            .m_82363_(0.0, 3.0 * s, 0.0);
        for (LivingEntity target : m_9236_().m_6443_(LivingEntity.class, area, this::canHit)) {
            double dx = target.m_20185_() - m_20185_();
            double dz = target.m_20189_() - m_20189_();
            // Short-circuiting means damage is only tried inside the circle, and lift only applies
            // when the damage is accepted and lift is positive.
            if (dx * dx + dz * dz <= (radius + 0.4) * (radius + 0.4)
                && target.m_6469_(skillDamage(), amount) && lift > 0.0) {
                RebornMobEntity.applyBossKnockback(target, new Vec3(0.0, lift, 0.0));
            }
        }
    }

    /** 0 = underground, 1 = fully risen. */
    public float getRise(float partialTick) {
        // Example: with delay 10, age 11 and partialTick 0.5, age is 1.5 and the result is 1.5 / 3
        // = 0.5.
        float age = this.f_19797_ + partialTick - getDelay();
        if (age <= 0.0F) return 0.0F;
        return Math.min(1.0F, age / RISE);
    }

    private boolean canHit(Entity e) {
        // Every RebornMobEntity is excluded, which includes NagaEntity.
        return e.m_6084_() && e.m_19879_() != ownerId && !(e instanceof RebornMobEntity) && !e.m_5833_();
    }

    private DamageSource skillDamage() {
        // The source names this entity as the direct cause and uses the owner looked up by id as
        // the other entity.
        return m_269291_().m_269104_(this, m_9236_().m_6815_(ownerId));
    }

    /**
     * This runs on clients for the events broadcast by erupt (1) and by the end of life (2).
     */
    @Override public void m_7822_(byte id) {
        RandomSource r = this.f_19796_;
        float s = getScale();
        switch (id) {
            case 1 -> {
                DragonSkillEntity.spawnQuakeRing(m_9236_(),
                    m_20185_(), m_20186_(), m_20189_(), 0.0, 0.8 + s * 0.8, 0.22 + s * 0.06, r);
                // Example: scale 1.5 gives 4 + 9 = 13 shards.
                int shards = 4 + (int) (s * 6);
                for (int i = 0; i < shards; i++) {
                    m_9236_().m_7106_(ModParticles.GOLEM_SHARD.get(),
                        m_20185_(), m_20186_() + 0.3, m_20189_(),
                        r.m_188583_() * 0.15, 0.35 + r.m_188500_() * 0.35, r.m_188583_() * 0.15);
                }
                if (getKind() == CORE) {
                    m_9236_().m_6485_(ModParticles.GOLEM_RING.get(), true,
                        m_20185_(), m_20186_() + 0.15, m_20189_(), 5.0, 12.0, 0.0);
                    m_9236_().m_7106_(ParticleTypes.f_123747_, m_20185_(), m_20186_() + 2.0, m_20189_(),
                        0.0, 0.0, 0.0);
                }
            }
            case 2 -> {
                // Example: scale 1 gives 6 + 8 = 14 shards, scattered up to a height of 2.5.
                int n = 6 + (int) (s * 8);
                for (int i = 0; i < n; i++) {
                    double y = m_20186_() + r.m_188500_() * 2.5 * s;
                    m_9236_().m_7106_(ModParticles.GOLEM_SHARD.get(), m_20185_(), y, m_20189_(),
                        r.m_188583_() * 0.2, r.m_188500_() * 0.25, r.m_188583_() * 0.2);
                }
            }
            default -> super.m_7822_(id);
        }
    }

    @Override public boolean m_6783_(double dist) { return dist < 16384; }
    @Override public boolean m_142391_() { return false; }
    /**
     * Nothing is saved, so after a reload the kind, delay and scale fall back to their defaults
     * and the owner id is -1.
     */
    @Override protected void m_7378_(CompoundTag tag) {}
    @Override protected void m_7380_(CompoundTag tag) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
