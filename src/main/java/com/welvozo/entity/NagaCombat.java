/*
 * Runs a boss's melee and ranged skills: picking one, timing it tick by tick, and mirroring it
 * with client effects. On the server, CombatGoal calls tick each tick with the current target.
 * While no skill is set, tick steers the boss, waits out a gap, then picks a skill. While a skill
 * runs, tick advances skillTicks and calls that skill's handler until DURATION is reached.
 * Handlers do damage, spawn helper entities and broadcast event bytes; handleEvent and clientTick
 * turn those bytes and the synced skill id into particles on the client.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class NagaCombat {
    /**
     * Skill ids index DURATION, COOLDOWN, ANIMATIONS and cooldowns. Id 0 means no skill, so slot 0
     * of each table is unused.
     */
    static final int BITE = 1;
    static final int TAIL_SWEEP = 2;
    static final int BURROW = 3;
    static final int BEAM = 4;
    static final int PILLARS = 5;
    static final int BOULDER = 6;
    static final int ENRAGE = 7;

    /**
     * Ticks each skill lasts before stop runs. For example, the beam lasts 70 ticks, though its
     * damage window ends at BEAM_END (60).
     */
    private static final int[] DURATION = new int[]{0, 30, 40, 80, 70, 50, 44, 40};
    /**
     * Base cooldowns set when a skill starts. ENRAGE has 0 because the enraged flag already keeps
     * it from being picked twice.
     */
    private static final int[] COOLDOWN = new int[]{0, 50, 90, 320, 260, 180, 160, 0};
    private static final String[] ANIMATIONS = new String[]{
        "", "skill_bite", "skill_tail_sweep", "skill_burrow", "skill_beam", "skill_pillars", "skill_boulder", "enrage"
    };

    /**
     * Eight consecutive negative ids, -126 through -119, that are broadcast as entity events;
     * isEvent relies on them staying contiguous and in this order.
     */
    static final byte EVENT_BITE = -126;
    static final byte EVENT_SWEEP = -125;
    static final byte EVENT_DIVE = -124;
    static final byte EVENT_ERUPT = -123;
    static final byte EVENT_RESURFACE = -122;
    static final byte EVENT_SLAM = -121;
    static final byte EVENT_THROW = -120;
    static final byte EVENT_ENRAGE = -119;

    /**
     * Burrow timeline in skillTicks: dive sound at 8 (HIDE - 7), travel underground from 15, chase
     * the target until 36, lock the spot, erupt at 46, resurface at 67, and end at the skill's
     * 80-tick duration.
     */
    private static final int BURROW_HIDE = 15;
    private static final int BURROW_LOCK = 36;
    private static final int BURROW_ERUPT = 46;
    private static final int BURROW_RESURFACE = 67;
    /**
     * The beam is live for ticks 20 through 59, so 40 ticks.
     */
    private static final int BEAM_START = 20;
    private static final int BEAM_END = 60;
    /**
     * Sets both the beam's reach and the farthest distance at which tickIdle offers the beam.
     */
    private static final double BEAM_RANGE = 24.0;

    /**
     * The only combat state written to NBT. Cooldowns, the gap and any running skill are not
     * saved.
     */
    private static final String ENRAGE_TAG = "reborn_naga_enraged";

    private final RebornMobEntity naga;
    /**
     * Remaining cooldown ticks per skill id. tick lowers them by one each tick, down to zero, even
     * while another skill is running.
     */
    private final int[] cooldowns = new int[ANIMATIONS.length];
    /**
     * Ticks since the current skill started. The skill handlers compare it against their fixed
     * timings.
     */
    private int skillTicks;
    /**
     * Idle ticks that must pass before a new skill can be picked. It starts at 30, and after each
     * skill it is reset to 18, or 10 once enraged.
     */
    private int gap = 30;
    /**
     * Set once health first drops to half. It unlocks the enrage skill, cuts cooldowns and gaps,
     * speeds the beam's turning and triples the pillar lines.
     */
    private boolean enraged;
    /**
     * The spot the burrow moves toward. It is refreshed from the target until BURROW_LOCK, then
     * frozen so the eruption can be dodged.
     */
    private Vec3 burrowTarget = Vec3.f_82478_;

    /**
     * Client-side copies: the skill id last seen and the ticks since it changed. They let
     * clientTick follow the same timings as skillTicks.
     */
    private int clientSkill;
    private int clientTicks;

    NagaCombat(RebornMobEntity mob) {
        this.naga = mob;
    }

    /**
     * Ids outside 1..7, including 0, give an empty string. Otherwise the result is the prefix plus
     * the skill's name; for example, 4 gives "animation.slider.skill_beam".
     */
    static String getAnimation(int skill) {
        if (skill <= 0 || skill >= ANIMATIONS.length) {
            return "";
        }
        return "animation.slider." + ANIMATIONS[skill];
    }

    int getSkillTicks() {
        return skillTicks;
    }

    /**
     * Stores only the enraged flag. After a reload, the boss cannot enrage a second time.
     */
    void save(CompoundTag tag) {
        tag.m_128379_(ENRAGE_TAG, this.enraged);
    }

    /**
     * A tag without the key reads as false, so a fresh boss starts calm.
     */
    void load(CompoundTag tag) {
        this.enraged = tag.m_128471_(ENRAGE_TAG);
    }

    /**
     * Clears the running skill and turns the beam flag off. It leaves gap alone, so each caller
     * decides how long the boss rests.
     */
    void stop() {
        this.skillTicks = 0;
        this.naga.setBossSkill(0);
        this.naga.setBossBeam(false);
    }

    /**
     * True from tick 10 of a burrow, slightly before the travel at BURROW_HIDE starts, until the
     * eruption tick.
     */
    boolean isBurrowed() {
        return naga.getNagaSkill() == BURROW && skillTicks >= 10 && skillTicks < BURROW_ERUPT;
    }

    /**
     * Horizontal unit vector from the body yaw in degrees. Yaw 0 gives (0, 0, 1) and yaw 90 gives
     * (-1, 0, 0).
     */
    private Vec3 forward() {
        float radians = this.naga.f_20883_ * 0.017453292F;
        return new Vec3(-Mth.m_14031_(radians), 0.0, Mth.m_14089_(radians));
    }

    /**
     * Mob-attack damage credited to the boss. Bite, sweep and eruption use it; the beam builds a
     * different source.
     */
    private DamageSource source() {
        return this.naga.m_269291_().m_269333_(this.naga);
    }

    /**
     * The beam's start point: 0.75 blocks ahead of the body position along forward and 2.25 blocks
     * up.
     */
    private Vec3 mouth() {
        return this.naga.m_20182_().m_82549_(this.forward().m_82490_(0.75)).m_82520_(0.0, 2.25, 0.0);
    }

    /**
     * Called each goal tick with a live target. It lowers the cooldowns, then either runs the idle
     * logic or advances the current skill and ends it at DURATION[skill].
     */
    void tick(LivingEntity target) {
        for (int index = 1; index < this.cooldowns.length; ++index) {
            if (this.cooldowns[index] <= 0) continue;
            --this.cooldowns[index];
        }
        int skill = this.naga.getNagaSkill();
        if (skill == 0) {
            this.tickIdle(target);
            return;
        }
        // Navigation is halted every tick of a skill, so movement comes only from the handlers.
        this.naga.m_21573_().m_26573_();
        ++this.skillTicks;
        // The skill handlers run only on a server level. skillTicks and the end check below run on
        // any level.
        if (this.naga.m_9236_() instanceof ServerLevel server) {
            switch (skill) {
                case BITE: {
                    this.tickBite(target);
                    break;
                }
                case TAIL_SWEEP: {
                    this.tickSweep();
                    break;
                }
                case BURROW: {
                    this.tickBurrow(target);
                    break;
                }
                case BEAM: {
                    this.tickBeam(target);
                    break;
                }
                case PILLARS: {
                    this.tickPillars(server, target);
                    break;
                }
                case BOULDER: {
                    this.tickBoulder(server, target);
                    break;
                }
                default: {
                    this.tickEnrage(server);
                }
            }
        }
        // When a skill ends, the boss rests before choosing again. The rest is shorter when
        // enraged.
        if (this.skillTicks >= DURATION[skill]) {
            this.stop();
            this.gap = 18;
            if (this.enraged) {
                this.gap = 10;
            }
        }
    }

    /**
     * Chases the target when it is more than 5 blocks away, repathing every 8 ticks or when the
     * path finishes. Closer in, it stops and turns toward the target. Once gap reaches zero, it
     * picks a skill by distance and facing.
     */
    private void tickIdle(LivingEntity target) {
        double distance = this.naga.m_20270_(target);
        this.naga.m_21563_().m_24960_(target, 30.0f, 30.0f);
        if (distance > 5.0) {
            if (this.naga.f_19797_ % 8 == 0 || this.naga.m_21573_().m_26571_()) {
                this.naga.m_21573_().m_5624_(target, 1.0);
            }
        } else {
            this.naga.m_21573_().m_26573_();
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0f);
        }
        // While resting, the boss keeps moving and looking but picks no skill.
        if (this.gap > 0) {
            --this.gap;
            return;
        }
        // front is the cosine between the body forward and the horizontal direction to the target:
        // 1 is straight ahead and -1 is directly behind. Right on top of the target it defaults to
        // 1.
        Vec3 toward = target.m_20182_().m_82546_(this.naga.m_20182_());
        Vec3 flat = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
        double front = 1.0;
        if (flat.m_82556_() > 1.0E-4) {
            front = flat.m_82541_().m_82526_(this.forward());
        }
        int chosen = 0;
        // Enrage takes priority and fires once: the first time health is at or below half of max
        // health while not yet enraged.
        if (!this.enraged && this.naga.m_21223_() <= this.naga.m_21233_() * 0.5f) {
            chosen = ENRAGE;
            this.enraged = true;
        } else if (distance <= 11.0 && front < -0.1 && this.cooldowns[TAIL_SWEEP] <= 0) {
            chosen = TAIL_SWEEP;
        } else {
            // Candidates are filtered by range and facing. Bite is added three times to triple its
            // odds. For example, at distance 7 with front 0.2 and all cooldowns ready, the list is
            // sweep, pillars and beam.
            List<Integer> ready = new ArrayList<Integer>();
            if (distance <= 6.5 && front > 0.4 && this.cooldowns[BITE] <= 0) {
                ready.add(BITE);
                ready.add(BITE);
                ready.add(BITE);
            }
            if (distance <= 11.0 && front < 0.3 && this.cooldowns[TAIL_SWEEP] <= 0) {
                ready.add(TAIL_SWEEP);
            }
            if (distance >= 5.0 && distance <= 22.0 && this.cooldowns[PILLARS] <= 0) {
                ready.add(PILLARS);
            }
            if (distance >= 6.0 && distance <= BEAM_RANGE && this.cooldowns[BEAM] <= 0) {
                ready.add(BEAM);
            }
            if (distance >= 8.0 && this.cooldowns[BOULDER] <= 0) {
                ready.add(BOULDER);
            }
            if (distance >= 9.0 && this.cooldowns[BURROW] <= 0) {
                ready.add(BURROW);
            }
            // Each entry is equally likely. An empty list leaves chosen at 0, and the boss tries
            // again next tick.
            if (!ready.isEmpty()) {
                chosen = ready.get(this.naga.m_217043_().m_188503_(ready.size()));
            }
        }
        if (chosen == 0) {
            return;
        }
        // Enraged cooldowns are 65 percent, rounded: 320 becomes 208, 90 becomes 59 (58.5), and 50
        // becomes 33 (32.5 rounds up).
        int cooldown = COOLDOWN[chosen];
        if (this.enraged) {
            cooldown = Math.round(cooldown * 0.65f);
        }
        this.cooldowns[chosen] = cooldown;
        this.skillTicks = 0;
        this.naga.m_21573_().m_26573_();
        this.naga.setBossSkill(chosen);
    }

    /**
     * Tracks the target for 10 ticks, hisses at tick 2, lunges forward on ticks 10 to 13, then
     * bites once on tick 13.
     */
    private void tickBite(LivingEntity target) {
        int t = this.skillTicks;
        if (t <= 9) {
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 12.0f);
        }
        if (t == 2) {
            ModSounds.play(this.naga.m_9236_(), "naga_hiss", this.naga.m_20185_(), this.naga.m_20186_() + 1.0, this.naga.m_20189_(), 1.5f, 1.0f);
        }
        // Each lunge tick moves one block along forward and 0.2 down, so the boss covers about 4
        // blocks by the bite.
        if (t >= 10 && t <= 13) {
            Vec3 forward = this.forward();
            this.naga.m_6478_(MoverType.SELF, new Vec3(forward.f_82479_, -0.2, forward.f_82481_));
        }
        if (t != 13) {
            return;
        }
        // The bite zone is centred 1.6 blocks ahead and 0.8 up. The box query is trimmed to a
        // 3.2-block sphere. Only targets that take the 12 damage are pushed forward.
        Vec3 center = this.naga.m_20182_().m_82549_(this.forward().m_82490_(1.6)).m_82520_(0.0, 0.8, 0.0);
        boolean landed = false;
        AABB box = new AABB(center, center).m_82377_(2.8, 2.0, 2.8);
        for (LivingEntity living : this.naga.m_9236_().m_6443_(LivingEntity.class, box, this.naga::canDragonSkillHit)) {
            if (living.m_20182_().m_82557_(center) > 3.2 * 3.2 || !living.m_6469_(this.source(), 12.0f)) continue;
            landed = true;
            Vec3 push = this.forward().m_82490_(0.4);
            RebornMobEntity.applyBossKnockback(living, new Vec3(push.f_82479_, 0.15, push.f_82481_));
        }
        ModSounds.play(this.naga.m_9236_(), "naga_bite", center.f_82479_, center.f_82480_, center.f_82481_, 2.0f, 1.0f);
        // The hit sound plays only if at least one hurt call succeeded. The bite event is
        // broadcast either way.
        if (landed) {
            ModSounds.play(this.naga.m_9236_(), "naga_bite_hit", center.f_82479_, center.f_82480_, center.f_82481_, 1.5f, 1.0f);
        }
        this.naga.m_9236_().m_7605_(this.naga, EVENT_BITE);
    }

    /**
     * Hisses at tick 2, then at tick 18 strikes everything around a point 3.5 blocks behind the
     * boss, except targets in front.
     */
    private void tickSweep() {
        int t = this.skillTicks;
        if (t == 2) {
            ModSounds.play(this.naga.m_9236_(), "naga_hiss", this.naga.m_20185_(), this.naga.m_20186_() + 1.0, this.naga.m_20189_(), 1.5f, 0.8f);
        }
        if (t != 18) {
            return;
        }
        Vec3 forward = this.forward();
        // Horizontal perpendicular (fz, 0, -fx). With forward (0, 0, 1) it is (1, 0, 0). Every hit
        // target is knocked this way.
        Vec3 left = new Vec3(forward.f_82481_, 0.0, -forward.f_82479_);
        Vec3 body = this.naga.m_20182_().m_82546_(forward.m_82490_(3.5));
        AABB box = new AABB(body, body).m_82377_(8.0, 2.5, 8.0);
        for (LivingEntity living : this.naga.m_9236_().m_6443_(LivingEntity.class, box, this.naga::canDragonSkillHit)) {
            Vec3 offset = living.m_20182_().m_82546_(body);
            double distance = Math.sqrt(offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_);
            Vec3 fromHead = living.m_20182_().m_82546_(this.naga.m_20182_());
            Vec3 flat = new Vec3(fromHead.f_82479_, 0.0, fromHead.f_82481_);
            // Skips targets more than 8 blocks from the tail point horizontally. It also skips
            // targets within 60 degrees of forward as seen from the boss position (dot above 0.5),
            // so the sweep only reaches the sides and rear.
            if (distance > 8.0 || flat.m_82556_() > 1.0E-4 && flat.m_82541_().m_82526_(forward) > 0.5 || !living.m_6469_(this.source(), 12.0f)) continue;
            RebornMobEntity.applyBossKnockback(living, new Vec3(left.f_82479_ * 0.65, 0.225, left.f_82481_ * 0.65));
        }
        ModSounds.play(this.naga.m_9236_(), "naga_tail_sweep", body.f_82479_, body.f_82480_ + 1.0, body.f_82481_, 2.5f, 1.0f);
        this.naga.m_9236_().m_7605_(this.naga, EVENT_SWEEP);
    }

    /**
     * Drives the burrow: tracking and a dive cue, then underground travel toward burrowTarget,
     * then an eruption and a resurfacing cue.
     */
    private void tickBurrow(LivingEntity target) {
        int t = this.skillTicks;
        if (t <= 8) {
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 15.0f);
        }
        // Tick 8. The dive event comes before BURROW_HIDE, so the client shows the dive before
        // travel starts.
        if (t == BURROW_HIDE - 7) {
            ModSounds.play(this.naga.m_9236_(), "naga_burrow", this.naga.m_20185_(), this.naga.m_20186_(), this.naga.m_20189_(), 2.5f, 1.0f);
            this.naga.m_9236_().m_7605_(this.naga, EVENT_DIVE);
        }
        if (t >= BURROW_HIDE && t < BURROW_ERUPT) {
            // Up to and including tick 36 the goal follows the target; after that it stays fixed
            // for the last 9 ticks before the eruption.
            if (t <= BURROW_LOCK) {
                this.burrowTarget = target.m_20182_();
            }
            Vec3 want = this.burrowTarget.m_82546_(this.naga.m_20182_());
            Vec3 flat = new Vec3(want.f_82479_, 0.0, want.f_82481_);
            // Travel is capped at 0.9 blocks per tick. Under 0.01 blocks from the goal the boss
            // holds still, which avoids normalising a near-zero vector.
            double step = Math.min(0.9, flat.m_82553_());
            if (step > 0.01) {
                Vec3 move = flat.m_82541_().m_82490_(step);
                double nx = this.naga.m_20185_() + move.f_82479_;
                double nz = this.naga.m_20189_() + move.f_82481_;
                // Each step snaps to ground found from 3 blocks above the current height,
                // searching 8 blocks, with the current height passed as the last argument.
                double ny = this.naga.findGroundY(nx, this.naga.m_20186_() + 3.0, nz, 8.0, this.naga.m_20186_());
                this.naga.m_6034_(nx, ny, nz);
                this.naga.faceDragonTowards(this.burrowTarget.f_82479_, this.burrowTarget.f_82481_, 30.0f);
            }
            // Velocity is cleared each underground tick so only the direct position steps move the
            // boss.
            this.naga.m_20256_(Vec3.f_82478_);
            if (t % 6 == 0) {
                ModSounds.play(this.naga.m_9236_(), "naga_rumble", this.naga.m_20185_(), this.naga.m_20186_(), this.naga.m_20189_(), 1.5f, 1.0f);
            }
        }
        // The eruption hits within a 4.5-block horizontal radius. The check below uses 20.25 = 4.5
        // squared. Knockback grows with the offset from the centre: a target 4 blocks east is
        // pushed 0.24 east and 0.325 up.
        if (t == BURROW_ERUPT) {
            Vec3 center = this.naga.m_20182_();
            AABB box = new AABB(center, center).m_82377_(4.5, 3.0, 4.5);
            for (LivingEntity living : this.naga.m_9236_().m_6443_(LivingEntity.class, box, this.naga::canDragonSkillHit)) {
                Vec3 offset = living.m_20182_().m_82546_(center);
                if (offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_ > 20.25 || !living.m_6469_(this.source(), 15.0f)) continue;
                RebornMobEntity.applyBossKnockback(living, new Vec3(offset.f_82479_ * 0.06, 0.325, offset.f_82481_ * 0.06));
            }
            ModSounds.play(this.naga.m_9236_(), "naga_erupt", center.f_82479_, center.f_82480_, center.f_82481_, 3.0f, 1.0f);
            ModSounds.play(this.naga.m_9236_(), "naga_hiss", center.f_82479_, center.f_82480_ + 3.0, center.f_82481_, 2.0f, 0.7f);
            this.naga.m_9236_().m_7605_(this.naga, EVENT_ERUPT);
        }
        if (t == BURROW_RESURFACE) {
            ModSounds.play(this.naga.m_9236_(), "naga_burrow", this.naga.m_20185_(), this.naga.m_20186_(), this.naga.m_20189_(), 2.0f, 1.2f);
            this.naga.m_9236_().m_7605_(this.naga, EVENT_RESURFACE);
        }
    }

    /**
     * Charges while turning fast (10 per tick) until BEAM_START. Then it fires and turns slowly,
     * 2.2 or 3.2 when enraged, so a moving target can outpace the beam.
     */
    private void tickBeam(LivingEntity target) {
        int t = this.skillTicks;
        float turn = 2.2f;
        if (this.enraged) {
            turn = 3.2f;
        }
        if (t < BEAM_START) {
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0f);
        } else {
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), turn);
        }
        if (t == 2) {
            ModSounds.play(this.naga.m_9236_(), "naga_beam_charge", this.naga.m_20185_(), this.naga.m_20186_() + 2.0, this.naga.m_20189_(), 2.0f, 1.0f);
        }
        if (t == BEAM_START) {
            this.naga.setBossBeam(true);
            ModSounds.play(this.naga.m_9236_(), "naga_beam_fire", this.naga.m_20185_(), this.naga.m_20186_() + 2.0, this.naga.m_20189_(), 3.0f, 1.0f);
        }
        // The beam's yaw follows the body's forward, not the target. Only the pitch is aimed at
        // the target's mid-height.
        if (t >= BEAM_START && t < BEAM_END) {
            Vec3 start = this.mouth();
            Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
            // Horizontal distance is floored at 0.5, which keeps the pitch from snapping to
            // straight up or down when the target is almost under the mouth.
            double horizontal = Math.max(0.5, new Vec3(aim.f_82479_ - start.f_82479_, 0.0, aim.f_82481_ - start.f_82481_).m_82553_());
            double pitch = Math.atan2(aim.f_82480_ - start.f_82480_, horizontal);
            Vec3 forward = this.forward();
            Vec3 dir = new Vec3(forward.f_82479_ * Math.cos(pitch), Math.sin(pitch), forward.f_82481_ * Math.cos(pitch));
            Vec3 end = start.m_82549_(dir.m_82490_(BEAM_RANGE));
            // Blocks cut the beam short, fluids do not. The resulting end point is published
            // through setBossSkillPoint for client particles.
            BlockHitResult hit = this.naga.m_9236_().m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this.naga));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                end = hit.m_82450_();
            }
            this.naga.setBossSkillPoint(end);
            // Damage lands on ticks 20, 24, …, 56: ten pulses.
            if (t % 4 == 0) {
                this.damageBeam(start, end);
            }
            if (t % 10 == 0) {
                ModSounds.play(this.naga.m_9236_(), "naga_beam_loop", end.f_82479_, end.f_82480_, end.f_82481_, 1.5f, 1.0f);
            }
        }
        if (t == BEAM_END) {
            this.naga.setBossBeam(false);
        }
    }

    /**
     * Damages living entities whose mid-point lies near the segment from start to end. Each pulse
     * does 4 damage, credited to the boss as both source and cause.
     */
    private void damageBeam(Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = Math.max(1.0E-4, segment.m_82556_());
        AABB box = new AABB(start, end).m_82400_(1.5);
        for (LivingEntity living : this.naga.m_9236_().m_6443_(LivingEntity.class, box, this.naga::canDragonSkillHit)) {
            Vec3 center = living.m_20182_().m_82520_(0.0, living.m_20206_() * 0.5, 0.0);
            // Projects the entity onto the segment and clamps to [0, 1] so the nearest point stays
            // between the endpoints. lengthSqr is floored so a zero-length beam does not divide by
            // zero.
            double along = Mth.m_14008_(center.m_82546_(start).m_82526_(segment) / lengthSqr, 0.0, 1.0);
            Vec3 closest = start.m_82549_(segment.m_82490_(along));
            // Hit radius squared is 1.44 plus width squared. A 0.6-wide entity is hit within
            // sqrt(1.8), about 1.34 blocks.
            if (closest.m_82557_(center) > 1.44 + living.m_20205_() * living.m_20205_()) continue;
            living.m_6469_(this.naga.m_269291_().m_269104_(this.naga, this.naga), 4.0f);
        }
    }

    /**
     * Turns to the target until tick 13, hisses at tick 2, and at tick 17 sends one line of
     * pillars, or three when enraged, from the head toward the target.
     */
    private void tickPillars(ServerLevel server, LivingEntity target) {
        int t = this.skillTicks;
        if (t <= 13) {
            this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0f);
        }
        if (t == 2) {
            ModSounds.play(server, "naga_hiss", this.naga.m_20185_(), this.naga.m_20186_() + 1.5, this.naga.m_20189_(), 1.5f, 1.1f);
        }
        if (t != 17) {
            return;
        }
        Vec3 forward = this.forward();
        Vec3 head = this.naga.m_20182_().m_82549_(forward.m_82490_(1.0));
        ModSounds.play(server, "naga_stone_slam", head.f_82479_, head.f_82480_, head.f_82481_, 3.0f, 1.0f);
        server.m_7605_(this.naga, EVENT_SLAM);
        // Yaw from atan2(dz, dx), matching the direction vector (cos, 0, sin) built below.
        double baseYaw = Math.atan2(target.m_20189_() - head.f_82481_, target.m_20185_() - head.f_82479_);
        double[] spreads = new double[]{0.0};
        // When enraged, two extra lines fan out 0.4 radians (about 23 degrees) to each side.
        if (this.enraged) {
            spreads = new double[]{-0.4, 0.0, 0.4};
        }
        for (double spread : spreads) {
            double yaw = baseYaw + spread;
            Vec3 dir = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
            // Twelve pillars per line, 3.1 to 20.7 blocks out in 1.6-block steps. The last
            // argument, 3 + 2k, runs from 5 to 27 ticks, so the pillars rise in order outward.
            for (int k = 1; k <= 12; ++k) {
                Vec3 at = head.m_82549_(dir.m_82490_(1.5 + k * 1.6));
                double groundY = this.naga.findGroundY(at.f_82479_, head.f_82480_ + 4.0, at.f_82481_, 10.0, head.f_82480_);
                NagaSkillEntity.spawnPillar(server, this.naga, new Vec3(at.f_82479_, groundY, at.f_82481_), 3 + k * 2);
            }
        }
    }

    /**
     * Keeps turning toward the target and at tick 17 throws three boulders from a point 6.9 blocks
     * behind the boss and 3 blocks up.
     */
    private void tickBoulder(ServerLevel server, LivingEntity target) {
        int t = this.skillTicks;
        this.naga.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0f);
        if (t != 17) {
            return;
        }
        Vec3 forward = this.forward();
        Vec3 tail = this.naga.m_20182_().m_82546_(forward.m_82490_(6.9)).m_82520_(0.0, 3.0, 0.0);
        RandomSource random = this.naga.m_217043_();
        // The target's horizontal velocity times 10, which predicts roughly where it will be 10
        // ticks later.
        Vec3 lead = target.m_20184_().m_82542_(10.0, 0.0, 10.0);
        for (int i = 0; i < 3; ++i) {
            double x = target.m_20185_() + lead.f_82479_;
            double z = target.m_20189_() + lead.f_82481_;
            // The first boulder lands on the predicted spot. The other two land at a random angle,
            // with x and z each pushed by its own random length of 2.5 to 4.5 blocks.
            if (i > 0) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                x += Math.cos(angle) * (2.5 + random.m_188500_() * 2.0);
                z += Math.sin(angle) * (2.5 + random.m_188500_() * 2.0);
            }
            // The landing height is found by searching from 6 blocks above the target over 16
            // blocks. Flight times are 22, 25 and 28 ticks.
            double groundY = this.naga.findGroundY(x, target.m_20186_() + 6.0, z, 16.0, target.m_20186_());
            NagaSkillEntity.spawnBoulder(server, this.naga, tail, new Vec3(x, groundY, z), 22 + i * 3);
        }
        ModSounds.play(server, "naga_boulder_throw", tail.f_82479_, tail.f_82480_, tail.f_82481_, 2.5f, 1.0f);
        server.m_7605_(this.naga, EVENT_THROW);
    }

    /**
     * Fires once, at tick 10 of the enrage. It pushes nearby entities horizontally away from the
     * boss (0.7 out, 0.25 up) and raises a ring of pillars.
     */
    private void tickEnrage(ServerLevel server) {
        if (this.skillTicks != 10) {
            return;
        }
        AABB box = this.naga.m_20191_().m_82377_(7.0, 3.0, 7.0);
        for (LivingEntity living : server.m_6443_(LivingEntity.class, box, this.naga::canDragonSkillHit)) {
            Vec3 push = living.m_20182_().m_82546_(this.naga.m_20182_());
            push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.7);
            RebornMobEntity.applyBossKnockback(living, new Vec3(push.f_82479_, 0.25, push.f_82481_));
        }
        // Ten pillars 5 blocks from the boss, 36 degrees apart, all with the same short delay of
        // 4.
        int pillars = 10;
        for (int i = 0; i < pillars; ++i) {
            double angle = Math.PI * 2 * i / pillars;
            double x = this.naga.m_20185_() + Math.cos(angle) * 5.0;
            double z = this.naga.m_20189_() + Math.sin(angle) * 5.0;
            double groundY = this.naga.findGroundY(x, this.naga.m_20186_() + 4.0, z, 10.0, this.naga.m_20186_());
            NagaSkillEntity.spawnPillar(server, this.naga, new Vec3(x, groundY, z), 4);
        }
        ModSounds.play(server, "naga_enrage", this.naga.m_20185_(), this.naga.m_20186_() + 2.0, this.naga.m_20189_(), 4.0f, 1.0f);
        server.m_7605_(this.naga, EVENT_ENRAGE);
    }

    /**
     * Matches exactly the eight EVENT_ ids, -126 to -119.
     */
    static boolean isEvent(byte id) {
        return id >= EVENT_BITE && id <= EVENT_ENRAGE;
    }

    /**
     * Client-side effects driven by the synced skill id. Counting starts from a change in skill,
     * so clientTicks reaches 1 on the first tick a skill is seen and lines up with the server's
     * skillTicks.
     */
    void clientTick() {
        int skill = this.naga.getNagaSkill();
        if (skill != this.clientSkill) {
            this.clientSkill = skill;
            this.clientTicks = 0;
        }
        ++this.clientTicks;
        int t = this.clientTicks;
        Level level = this.naga.m_9236_();
        RandomSource random = this.naga.m_217043_();
        Vec3 pos = this.naga.m_20182_();
        Vec3 forward = this.forward();
        switch (skill) {
            case BEAM: {
                // During the charge, three particles per tick start at random around the mouth and
                // move 18 percent of the way back to it.
                if (t < BEAM_START) {
                    Vec3 mouth = this.mouth();
                    for (int i = 0; i < 3; ++i) {
                        Vec3 from = mouth.m_82520_(random.m_188583_() * 2.0, random.m_188583_() * 2.0, random.m_188583_() * 2.0);
                        Vec3 velocity = mouth.m_82546_(from).m_82490_(0.18);
                        level.m_7106_(ParticleTypes.f_123771_, from.f_82479_, from.f_82480_, from.f_82481_, velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
                    }
                    break;
                }
                // After the charge, effects appear at the end point published by the server, but
                // only while the beam flag is set.
                if (!this.naga.isNagaBeamActive()) break;
                Vec3 end = this.naga.getBossSkillPoint();
                BlockParticleOption stone = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152550_.m_49966_());
                for (int i = 0; i < 2; ++i) {
                    level.m_7106_(stone, end.f_82479_, end.f_82480_ + 0.2, end.f_82481_, random.m_188583_() * 0.2, 0.3 + random.m_188500_() * 0.2, random.m_188583_() * 0.2);
                }
                level.m_7106_(ParticleTypes.f_123771_, end.f_82479_, end.f_82480_ + 0.3, end.f_82481_, 0.0, 0.1, 0.0);
                if (t % 5 != 0) break;
                level.m_6485_(ModParticles.NAGA_RING.get(), true, end.f_82479_, end.f_82480_ + 0.1, end.f_82481_, 2.5, 8.0, 0.0);
                break;
            }
            case BURROW: {
                // While underground: a small quake ring every other tick, plus dirt particles
                // taken from the block under the boss.
                if (t >= BURROW_HIDE && t < BURROW_ERUPT) {
                    if (t % 2 == 0) {
                        DragonSkillEntity.spawnQuakeRing(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 1.6, 0.22, random);
                    }
                    BlockParticleOption dirt = new BlockParticleOption(ParticleTypes.f_123794_, level.m_8055_(this.naga.m_20183_().m_7495_()));
                    for (int i = 0; i < 4; ++i) {
                        level.m_7106_(dirt, pos.f_82479_ + random.m_188583_() * 0.8, pos.f_82480_ + 0.2, pos.f_82481_ + random.m_188583_() * 0.8, 0.0, 0.25, 0.0);
                    }
                }
                // At the lock tick, a warning ring of radius 4.5 marks the spot, the same radius
                // the eruption hits.
                if (t != BURROW_LOCK) break;
                level.m_6485_(ModParticles.NAGA_WARNING.get(), true, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_, 4.5, 10.0, 0.0);
                break;
            }
            case PILLARS: {
                // Even ticks below 14 drop particles just ahead of the boss and 2.5 up, during the
                // windup before the tick-17 slam.
                if (t >= 14 || t % 2 != 0) break;
                level.m_7106_(ParticleTypes.f_123760_, pos.f_82479_ + forward.f_82479_ + random.m_188583_() * 0.5, pos.f_82480_ + 2.5, pos.f_82481_ + forward.f_82481_ + random.m_188583_() * 0.5, 0.0, -0.3, 0.0);
            }
        }
    }

    /**
     * Plays the client burst for each broadcast event id, placed from the boss's current position
     * and forward vector. Unknown ids do nothing.
     */
    void handleEvent(byte id) {
        Level level = this.naga.m_9236_();
        RandomSource random = this.naga.m_217043_();
        Vec3 pos = this.naga.m_20182_();
        Vec3 forward = this.forward();
        float yaw = this.naga.f_20883_;
        BlockParticleOption stone = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_152589_.m_49966_());
        if (id == EVENT_BITE) {
            Vec3 center = pos.m_82549_(forward.m_82490_(2.2)).m_82520_(0.0, 0.8, 0.0);
            level.m_6485_(ModParticles.NAGA_BITE.get(), true, center.f_82479_, center.f_82480_, center.f_82481_, 1.4, yaw, 0.0);
            level.m_6485_(ModParticles.NAGA_BITE.get(), true, center.f_82479_, center.f_82480_, center.f_82481_, 1.4, yaw, 1.0);
            for (int i = 0; i < 10; ++i) {
                level.m_7106_(ParticleTypes.f_123771_, center.f_82479_, center.f_82480_, center.f_82481_, random.m_188583_() * 0.2, random.m_188500_() * 0.2, random.m_188583_() * 0.2);
            }
        } else if (id == EVENT_SWEEP) {
            Vec3 body = pos.m_82546_(forward.m_82490_(3.5));
            level.m_6485_(ModParticles.NAGA_SLASH.get(), true, body.f_82479_, body.f_82480_ + 0.8, body.f_82481_, 7.0, yaw + 180.0f, 1.0);
            Vec3 right = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
            Vec3 previous = null;
            // Eleven points from 0 to 180 degrees in 18-degree steps, at radius 6 around the tail
            // point. They sweep from the boss's right through behind to its left. Each pair of
            // neighbouring points is joined by a quake line.
            for (int i = 0; i <= 10; ++i) {
                double angle = Math.toRadians(i * 18);
                Vec3 dir = right.m_82490_(Math.cos(angle)).m_82546_(forward.m_82490_(Math.sin(angle)));
                Vec3 at = body.m_82549_(dir.m_82490_(6.0));
                if (previous != null) {
                    DragonSkillEntity.spawnQuakeLine(level, previous.f_82479_, pos.f_82480_, previous.f_82481_, at.f_82479_, at.f_82481_, 0.8, 0.25, random);
                }
                level.m_7106_(ParticleTypes.f_123796_, at.f_82479_, pos.f_82480_ + 0.3, at.f_82481_, -right.f_82479_ * 0.2, 0.05, -right.f_82481_ * 0.2);
                previous = at;
            }
        } else if (id == EVENT_DIVE) {
            Vec3 head = pos.m_82549_(forward.m_82490_(1.0));
            DragonSkillEntity.spawnQuakeRing(level, head.f_82479_, pos.f_82480_, head.f_82481_, 0.0, 2.8, 0.35, random);
            level.m_6485_(ModParticles.NAGA_RING.get(), true, head.f_82479_, pos.f_82480_ + 0.12, head.f_82481_, 3.5, 10.0, 0.0);
            for (int i = 0; i < 20; ++i) {
                level.m_7106_(stone, head.f_82479_, pos.f_82480_ + 0.4, head.f_82481_, random.m_188583_() * 0.25, 0.3 + random.m_188500_() * 0.3, random.m_188583_() * 0.25);
            }
        } else if (id == EVENT_ERUPT) {
            DragonSkillEntity.spawnQuakeRing(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 4.5, 0.45, random);
            level.m_6485_(ModParticles.NAGA_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 6.0, 14.0, 0.0);
            level.m_6485_(ModParticles.NAGA_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_, 3.5, 10.0, 0.0);
            for (int i = 0; i < 36; ++i) {
                level.m_7106_(stone, pos.f_82479_ + random.m_188583_() * 0.8, pos.f_82480_ + 0.5, pos.f_82481_ + random.m_188583_() * 0.8, random.m_188583_() * 0.25, 0.6 + random.m_188500_() * 0.5, random.m_188583_() * 0.25);
            }
            level.m_7106_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 0.0, 0.0, 0.0);
        } else if (id == EVENT_RESURFACE) {
            Vec3 tail = pos.m_82546_(forward.m_82490_(8.0));
            DragonSkillEntity.spawnQuakeLine(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, tail.f_82479_, tail.f_82481_, 1.4, 0.3, random);
        } else if (id == EVENT_SLAM) {
            Vec3 head = pos.m_82549_(forward.m_82490_(1.0));
            DragonSkillEntity.spawnQuakeRing(level, head.f_82479_, pos.f_82480_, head.f_82481_, 0.0, 2.5, 0.35, random);
            level.m_6485_(ModParticles.NAGA_RING.get(), true, head.f_82479_, pos.f_82480_ + 0.12, head.f_82481_, 4.0, 12.0, 0.0);
            for (int i = 0; i < 16; ++i) {
                level.m_7106_(ParticleTypes.f_123771_, head.f_82479_, pos.f_82480_ + 0.5, head.f_82481_, random.m_188583_() * 0.3, random.m_188500_() * 0.3, random.m_188583_() * 0.3);
            }
        } else if (id == EVENT_THROW) {
            Vec3 tail = pos.m_82546_(forward.m_82490_(6.9)).m_82520_(0.0, 3.0, 0.0);
            for (int i = 0; i < 16; ++i) {
                level.m_7106_(stone, tail.f_82479_, tail.f_82480_, tail.f_82481_, random.m_188583_() * 0.25, random.m_188500_() * 0.3, random.m_188583_() * 0.25);
            }
        } else if (id == EVENT_ENRAGE) {
            level.m_6485_(ModParticles.NAGA_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 9.0, 16.0, 0.0);
            level.m_6485_(ModParticles.NAGA_RING.get(), true, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_, 6.0, 12.0, 0.0);
            for (int i = 0; i < 40; ++i) {
                level.m_7106_(ParticleTypes.f_123760_, pos.f_82479_ + random.m_188583_() * 2.0, pos.f_82480_ + random.m_188500_() * 3.0, pos.f_82481_ + random.m_188583_() * 2.0, random.m_188583_() * 0.5, random.m_188500_() * 0.5, random.m_188583_() * 0.5);
            }
        }
    }

    /**
     * AI goal holding the MOVE and LOOK flags for as long as the boss has a living target. Each
     * tick it hands that target to the combat tick, and on stop it clears the current skill and
     * halts navigation.
     */
    static final class CombatGoal
    extends Goal {
        private final RebornMobEntity naga;

        CombatGoal(RebornMobEntity mob) {
            this.naga = mob;
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        public boolean m_8036_() {
            LivingEntity target = this.naga.m_5448_();
            return target != null && target.m_6084_();
        }

        public boolean m_8045_() {
            return this.m_8036_();
        }

        public boolean m_183429_() {
            return true;
        }

        public void m_8041_() {
            this.naga.getNagaCombat().stop();
            this.naga.m_21573_().m_26573_();
        }

        public void m_8037_() {
            this.naga.getNagaCombat().tick(this.naga.m_5448_());
        }
    }
}
