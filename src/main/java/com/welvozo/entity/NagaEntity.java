/*
 * A multipart mob whose five hitbox parts are repositioned on every tick and on every position
 * change. When the skill changes, the server records a synced animation start time, so clients
 * compute the same time into the skill for hitbox motion. Clients also smooth a tail bend from the
 * body's turn rate.
 */
package com.welvozo.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public final class NagaEntity extends RebornMobEntity {
    /**
     * Holds the game time at which the current skill began, less the ticks it had already run.
     */
    private static final EntityDataAccessor<Long> ANIMATION_START = SynchedEntityData.m_135353_(
        NagaEntity.class, EntityDataSerializers.f_244073_);
    private final NagaPart[] parts;
    /**
     * Starts at -1 so that the first server tick always records a start time.
     */
    private int hitboxSkill = -1;
    private float tailBend;
    private float tailBendO;

    public NagaEntity(EntityType<? extends RebornMobEntity> type, Level level) {
        super(type, level);
        this.parts = NagaHitboxes.createParts(this);
        // Reserves parts.length + 1 consecutive ids. With the counter at 100 and five parts, the
        // counter becomes 106, the parent gets 101 and the parts get 102 to 106.
        this.m_20234_(f_19843_.getAndAdd(this.parts.length + 1) + 1);
        // Running this here means the part boxes are valid as soon as construction finishes.
        updateParts();
    }

    @Override protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(ANIMATION_START, 0L);
    }

    @Override public void m_20234_(int id) {
        super.m_20234_(id);
        // The guard matters because parts is still null while the superclass constructor runs, if
        // it calls this override.
        if (this.parts != null) {
            for (int i = 0; i < this.parts.length; i++) this.parts[i].m_20234_(id + i + 1);
        }
    }

    @Override public boolean isMultipartEntity() { return true; }
    @Override public NagaPart[] getParts() { return this.parts; }

    @Override public void m_6034_(double x, double y, double z) {
        super.m_6034_(x, y, z);
        if (this.parts != null) updateParts();
    }

    @Override public void m_8119_() {
        super.m_8119_();
        int skill = getNagaSkill();
        // The server refreshes the start time only when the skill value changes.
        if (!m_9236_().f_46443_ && skill != this.hitboxSkill) {
            this.hitboxSkill = skill;
            this.f_19804_.m_135381_(ANIMATION_START, m_9236_().m_46467_() - getNagaCombat().getSkillTicks());
        }
        updateParts();
        if (m_9236_().f_46443_) {
            // The body rotation change this tick is wrapped to degrees, tripled and clamped to
            // ±40. The bend then eases 12% of the way toward it each tick. For example, a 5° turn
            // gives a target of 15, and a bend at 0 moves to 1.8.
            float turn = Mth.m_14177_(this.f_20883_ - this.f_20884_);
            float target = Mth.m_14036_(turn * 3.0F, -40.0F, 40.0F);
            this.tailBendO = this.tailBend;
            this.tailBend += (target - this.tailBend) * 0.12F;
        }
    }

    /** Smoothed tail bend following the body's turn rate. */
    public float getTailBend(float partialTick) {
        // This interpolates between the previous and current bend for smooth rendering.
        return Mth.m_14179_(partialTick, this.tailBendO, this.tailBend);
    }

    private void updateParts() {
        // The result is in seconds. Skill 0 uses the entity's age; any other skill uses game time
        // since the start, clamped so it is never negative.
        double time = getNagaSkill() == 0
            ? this.f_19797_ / 20.0
            : Math.max(0L, m_9236_().m_46467_() - this.f_19804_.m_135370_(ANIMATION_START)) / 20.0;
        NagaHitboxes.update(this, this.parts, time);
    }
}
