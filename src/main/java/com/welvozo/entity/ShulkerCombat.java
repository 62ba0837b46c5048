/*
 * Runs a boss's skill cycle on the server and mirrors it with particles on the client. CombatGoal
 * calls tick on every tick while a living target exists. tick counts the per-skill cooldowns down;
 * when no skill runs, tickIdle waits out the gap, picks a weighted random ready skill, stores its
 * cooldown and sets it on the entity. While a skill runs, skillTicks drives that skill's script of
 * sounds, damage, spawns and event bytes until the DURATION table ends it. On the client,
 * clientTick keeps its own counter for continuous cues, and handleEvent draws one-off bursts for
 * the bytes the server broadcasts.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Elder Shulker's boss moveset — barrage, beam, vine, phase crash,
 * field, guard and enrage — plus the client-side particle cues for each.
 */
final class ShulkerCombat {

    // Skill ids. 0 = none.
    static final int BARRAGE = 1;
    /**
     * The ids index DURATION, COOLDOWN, ANIMATIONS and cooldowns, so the arrays keep slot 0 for
     * "no skill" and must stay in this order.
     */
    static final int BEAM = 2;
    static final int VINE = 3;
    static final int PHASE = 4;
    static final int FIELD = 5;
    static final int GUARD = 6;
    static final int ENRAGE = 7;

    /**
     * Length in ticks of each skill, by id. tick ends the skill once skillTicks reaches this
     * value, so each script's last beat must fall before it. For example, the guard burst at 48
     * runs before the end at 60.
     */
    private static final int[] DURATION = {0, 60, 130, 50, 70, 50, 60, 50};
    /**
     * Cooldown in ticks, set when a skill is chosen, so it also covers the skill's own run time.
     * For example, beam waits 280 ticks from its start, of which 130 are spent firing. Enrage has
     * 0 because the enraged flag alone stops it from being chosen again.
     */
    private static final int[] COOLDOWN = {0, 90, 280, 150, 260, 220, 200, 0};

    /**
     * Animation suffixes by skill id. Slot 0 is empty because skill 0 means idle.
     */
    private static final String[] ANIMATIONS = {"", "skill_barrage", "skill_beam", "skill_vine",
            "skill_phase", "skill_field", "skill_guard", "enrage"};

    /**
     * Builds the full animation name. For example, skill 2 gives
     * "animation.elder_shulker.skill_beam". Idle, negative and too-large ids give an empty string.
     */
    static String getAnimation(int skill) {
        if (skill <= 0 || skill >= ANIMATIONS.length) {
            return "";
        }
        return "animation.elder_shulker." + ANIMATIONS[skill];
    }

    // Entity event bytes broadcast to clients.
    static final byte EVENT_OPEN = -0x60;
    /**
     * The event bytes are consecutive from EVENT_OPEN to EVENT_ENRAGE, and isEvent relies on that
     * range, so a new event must extend it at the end.
     */
    static final byte EVENT_VANISH = -0x5F;
    static final byte EVENT_IMPACT = -0x5E;
    static final byte EVENT_PULSE = -0x5D;
    static final byte EVENT_CRASH = -0x5C;
    static final byte EVENT_BURST = -0x5B;
    static final byte EVENT_ENRAGE = -0x5A;

    // Beam timing: charges until BEAM_START, then sweeps three full turns
    // until BEAM_END, speeding up to BEAM_FINAL_SPEED_MULTIPLIER times its
    // initial step.
    private static final int BEAM_START = 20;
    /**
     * The beam is visible from tick 20 to tick 119 and turns off at 120. The skill itself lasts
     * until tick 130.
     */
    private static final int BEAM_END = 120;
    /**
     * 100 sweep ticks.
     */
    private static final int BEAM_SWEEP_TICKS = BEAM_END - BEAM_START;
    private static final float BEAM_TOTAL_DEGREES = 1080.0F;
    /**
     * The per-tick yaw step grows linearly from 1x to 2.08x the initial step across the sweep.
     */
    private static final float BEAM_FINAL_SPEED_MULTIPLIER = 2.08F;
    /**
     * Chosen so the steps add up to BEAM_TOTAL_DEGREES. Over 100 ticks the multipliers sum to 100
     * + 1.08 × 50 = 154, and 154 × 7.012987 ≈ 1080 degrees. Change it together with the multiplier
     * or the tick count.
     */
    private static final float BEAM_INITIAL_STEP = 7.012987F;
    /**
     * Also caps the distance at which tickIdle offers the beam.
     */
    private static final double BEAM_RANGE = 18.0;
    /**
     * The ray leaves the mouth this high above the feet and drops by the same amount over its
     * range, so the unblocked end lands at foot level 18 blocks out.
     */
    private static final double MOUTH_HEIGHT = 2.5;

    // Phase crash beats.
    private static final int PHASE_VANISH = 14;
    /**
     * Teleport beat, two ticks after the vanish event.
     */
    private static final int PHASE_MOVE = 16;
    /**
     * Impact beat. isPhased covers vanish up to this tick.
     */
    private static final int PHASE_IMPACT = 40;

    /**
     * NBT key for the enraged flag. It is the only combat state saved, so a running skill and its
     * cooldowns restart fresh after a reload.
     */
    private static final String ENRAGE_TAG = "reborn_shulker_enraged";

    /**
     * The boss this instance scripts. All synced state (skill id, beam flag, skill point, enraged)
     * lives on it.
     */
    private final RebornMobEntity shulker;
    /**
     * Remaining cooldown per skill id. Slot 0 is never used.
     */
    private final int[] cooldowns = new int[8];
    /**
     * Ticks since the current skill began. tick raises it before dispatching, so the first script
     * tick sees 1.
     */
    private int skillTicks;
    /**
     * Idle ticks left before the next pick. It starts at 30 and is reset to 20, or 12 when
     * enraged, after each skill.
     */
    private int gap = 30;
    /** Tick of the most recent hurt, used to favour the guard skill. */
    private int lastHurtTick = -1000;

    /**
     * Holds the entity. Each combat instance serves one boss.
     */
    ShulkerCombat(RebornMobEntity shulker) {
        this.shulker = shulker;
    }

    /**
     * Writes the enraged flag under ENRAGE_TAG.
     */
    void save(CompoundTag tag) {
        tag.m_128379_(ENRAGE_TAG, shulker.isShulkerEnraged());
    }

    /**
     * Restores the enraged flag. Without it a reloaded boss below half health would enrage again.
     */
    void load(CompoundTag tag) {
        shulker.setBossEnraged(tag.m_128471_(ENRAGE_TAG));
    }

    /**
     * Returns to idle and clears the beam flag, so an interrupted beam never stays visible. Called
     * when a skill ends and when the goal stops.
     */
    void stop() {
        skillTicks = 0;
        shulker.setBossSkill(0);
        shulker.setBossBeam(false);
    }

    /**
     * Read from the entity, so enraging takes effect in the same tick it is set.
     */
    private boolean enraged() {
        return shulker.isShulkerEnraged();
    }

    /**
     * True during the guard's closed stretch, ticks 6 to 47, before the burst at 48.
     */
    boolean isGuarding() {
        return shulker.getShulkerSkill() == GUARD && skillTicks >= 6 && skillTicks < 48;
    }

    /**
     * True from the vanish beat up to the tick before impact, while the boss is relocated under
     * its target.
     */
    boolean isPhased() {
        return shulker.getShulkerSkill() == PHASE && skillTicks >= PHASE_VANISH && skillTicks < PHASE_IMPACT;
    }

    /** Records the hurt time for the guard skill's trigger window. */
    void onHurt() {
        // Stores the entity's tick counter. tickIdle compares it with the current tick.
        lastHurtTick = shulker.f_19797_;
    }

    /**
     * Horizontal unit vector for the current yaw. For example, yaw 0 gives (0, 0, 1) and yaw 90
     * gives (-1, 0, 0). The converted angle is in radians.
     */
    private Vec3 forward() {
        float yaw = shulker.m_146908_() * 0.017453292F;
        // The vector is flat, so beam range and mouth offset are purely horizontal.
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }

    /**
     * 1.3 blocks ahead of the body and MOUTH_HEIGHT up. Shared by the server ray and the client
     * charge sparks.
     */
    private Vec3 mouth() {
        return shulker.m_20182_().m_82549_(forward().m_82490_(1.3)).m_82520_(0.0, MOUTH_HEIGHT, 0.0);
    }

    /** Ground height below a column, searched from a little above fromY. */
    private double ground(double x, double z, double fromY) {
        // Starts the search 4 blocks above fromY and passes 12 and fromY through.
        return shulker.findGroundY(x, fromY + 4.0, z, 12.0, fromY);
    }

    /**
     * Per-tick entry from CombatGoal. Cooldowns fall whether idle or busy.
     */
    void tick(LivingEntity target) {
        // Starts at 1 because slot 0 is unused. Values stop at 0.
        for (int i = 1; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }
        // The skill is read from the entity, so stop or setBossSkill elsewhere takes effect on the
        // next call.
        int skill = shulker.getShulkerSkill();
        // Idle ticks do not advance skillTicks. tickIdle resets it to 0 when a skill starts.
        if (skill == 0) {
            tickIdle(target);
            return;
        }
        skillTicks++;
        // The scripts only run on a ServerLevel, but the counter and duration check run on any
        // level.
        if (shulker.m_9236_() instanceof ServerLevel server) {
            switch (skill) {
                case BARRAGE -> tickBarrage(server, target);
                case BEAM -> tickBeam(server, target);
                case VINE -> tickVine(server, target);
                case PHASE -> tickPhase(server, target);
                case FIELD -> tickField(server);
                case GUARD -> tickGuard(server);
                // Any id other than 1 to 6 runs the enrage script.
                default -> tickEnrage(server);
            }
        }
        // For example, barrage with DURATION 60 runs script ticks 1 to 60, then stops on tick 60.
        if (skillTicks >= DURATION[skill]) {
            stop();
            // A short breather before the next pick, shorter when enraged.
            gap = enraged() ? 12 : 20;
        }
    }

    /**
     * Faces and looks at the target every idle tick, then counts down gap before choosing.
     */
    private void tickIdle(LivingEntity target) {
        // Turns the body at most 4 degrees per call toward the target's x and z.
        shulker.faceDragonTowards(target.m_20185_(), target.m_20189_(), 4.0F);
        shulker.m_21563_().m_24960_(target, 30.0F, 30.0F);
        if (gap > 0) {
            gap--;
            return;
        }
        // Distance in blocks decides which skills are eligible.
        double distance = shulker.m_20270_(target);
        int chosen = 0;
        // Enraging takes priority over every other skill once health is at or below half. The flag
        // is set at once, so this branch cannot fire twice.
        if (!enraged() && shulker.m_21223_() <= shulker.m_21233_() * 0.5F) {
            chosen = ENRAGE;
            shulker.setBossEnraged(true);
        } else {
            // A skill may appear twice to double its chance of being picked. For example, at
            // distance 8 with nothing on cooldown and no recent hurt, the list is barrage ×2,
            // beam, vine and field, so barrage has a 2/5 chance.
            List<Integer> ready = new ArrayList<>();
            // Barrage and vine need at least 4 blocks of distance. Beam and field work up close.
            if (distance >= 4.0 && cooldowns[BARRAGE] <= 0) {
                ready.add(BARRAGE);
                ready.add(BARRAGE);
            }
            if (distance <= BEAM_RANGE && cooldowns[BEAM] <= 0) {
                ready.add(BEAM);
            }
            if (distance >= 4.0 && distance <= 24.0 && cooldowns[VINE] <= 0) {
                ready.add(VINE);
            }
            // Phase crash only for far targets, 10 blocks or more, and it is weighted double.
            if (distance >= 10.0 && cooldowns[PHASE] <= 0) {
                ready.add(PHASE);
                ready.add(PHASE);
            }
            if (distance <= 12.0 && cooldowns[FIELD] <= 0) {
                ready.add(FIELD);
            }
            // Guard is eligible only within 40 ticks of a hurt. The initial lastHurtTick of -1000
            // keeps it out until the first hit.
            if (cooldowns[GUARD] <= 0) {
                if (shulker.f_19797_ - lastHurtTick < 40) {
                    // Recently hurt: guard is weighted double.
                    ready.add(GUARD);
                    ready.add(GUARD);
                }
            }
            // If nothing is ready, chosen stays 0. The method returns with gap at 0, so the pick
            // is retried on the next tick.
            if (!ready.isEmpty()) {
                // Uniform index into the list, so duplicates set the weights.
                chosen = ready.get(shulker.m_217043_().m_188503_(ready.size()));
            }
        }
        if (chosen == 0) {
            return;
        }
        // Enraged cooldowns shrink to 65% and are rounded. For example, beam's 280 becomes 182.
        int cooldown = COOLDOWN[chosen];
        if (enraged()) {
            cooldown = Math.round(cooldown * 0.65F);
        }
        // The cooldown is set before the skill runs, so it counts down during the skill too.
        cooldowns[chosen] = cooldown;
        skillTicks = 0;
        shulker.setBossSkill(chosen);
    }

    // ---- barrage ----

    private void tickBarrage(ServerLevel server, LivingEntity target) {
        // Script ticks start at 1. Sound at 2, orbs from 14 to 38.
        int t = skillTicks;
        shulker.faceDragonTowards(target.m_20185_(), target.m_20189_(), 4.0F);
        if (t == 2) {
            ModSounds.play(server, "shulker_open", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 2.0F, 1.0F);
        }
        // Shots every 3 ticks give 9 orbs (14, 17, … 38). Every 2 ticks when enraged gives 13.
        int interval = enraged() ? 2 : 3;
        // The offset from 14 keeps the first shot on tick 14 whatever the interval.
        if (t >= 14 && t <= 38 && (t - 14) % interval == 0) {
            RandomSource random = shulker.m_217043_();
            // The orb spawns 2.4 up and one block ahead of the body.
            Vec3 from = shulker.m_20182_().m_82520_(0.0, 2.4, 0.0).m_82549_(forward().m_82490_(1.0));
            // Seeded with a little parting velocity so the trail streams
            // out of the shell instead of sitting there.
            double angle = random.m_188500_() * Math.PI * 2.0;
            // Horizontal speed 0.3 in a random direction, rising 0.25 to 0.40.
            Vec3 velocity = new Vec3(Math.cos(angle) * 0.3, 0.25 + random.m_188500_() * 0.15, Math.sin(angle) * 0.3);
            // Each orb carries the current target, with delay 0 and the last flag false.
            ShulkerSkillEntity.spawn(server, shulker, ShulkerSkillEntity.ORB, from, velocity, 0, target, false);
            ModSounds.play(server, "shulker_fire", from.f_82479_, from.f_82480_, from.f_82481_, 1.0F, 0.9F + random.m_188501_() * 0.3F);
        }
    }

    // ---- beam ----

    private void tickBeam(ServerLevel server, LivingEntity target) {
        // During the charge the boss tracks the target at up to 10 degrees per tick. Once the
        // sweep starts it stops aiming and only spins.
        int t = skillTicks;
        if (t < BEAM_START) {
            shulker.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0F);
        }
        if (t == 2) {
            ModSounds.play(server, "shulker_beam_charge", shulker.m_20185_(), shulker.m_20186_() + MOUTH_HEIGHT,
                    shulker.m_20189_(), 2.0F, 1.0F);
        }
        // Turns on the synced beam flag that the client uses for end-point particles, and zeroes
        // the hit counters.
        if (t == BEAM_START) {
            shulker.setBossBeam(true);
            // Reset here, not at skill start, so only sweep ticks are counted.
            beamCandidates = 0;
            beamHits = 0;
            ModSounds.play(server, "shulker_beam_fire", shulker.m_20185_(), shulker.m_20186_() + MOUTH_HEIGHT,
                    shulker.m_20189_(), 3.0F, 1.0F);
        }
        // Each sweep tick rotates, casts the ray, publishes its end point and damages along it.
        if (t >= BEAM_START && t < BEAM_END) {
            int sweepTick = t - BEAM_START;
            // Divides by 99, not 100, so the last sweep tick reaches exactly the final multiplier.
            // For example, tick 20 gives progress 0 and tick 119 gives 1.
            float progress = sweepTick / (float) (BEAM_SWEEP_TICKS - 1);
            // For example, at progress 0.5 the step is 7.013 × 1.54 ≈ 10.8 degrees.
            float step = BEAM_INITIAL_STEP * (1.0F + (BEAM_FINAL_SPEED_MULTIPLIER - 1.0F) * progress);
            float yaw = shulker.m_146908_() + step;
            // Rotates the body yaw by the step. forward() and mouth() below then use the new
            // heading.
            shulker.m_146922_(yaw);
            // Copies the new yaw into the other two rotation fields so all three match during the
            // sweep.
            shulker.f_20883_ = yaw;
            shulker.f_20885_ = yaw;
            Vec3 start = mouth();
            // The ray runs 18 blocks forward and drops MOUTH_HEIGHT, so it slopes down to the
            // ground plane at the feet.
            Vec3 end = start.m_82549_(forward().m_82490_(BEAM_RANGE)).m_82492_(0.0, MOUTH_HEIGHT, 0.0);
            // Clipped against block colliders, ignoring fluids. The end is shortened to the first
            // block hit.
            BlockHitResult hit = server.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, shulker));
            if (hit.m_6662_() != HitResult.Type.MISS) {
                end = hit.m_82450_();
            }
            // The synced end point the client reads for sparks and rings.
            shulker.setBossSkillPoint(end);
            damageBeam(start, end);
            // The loop sound plays at sweep ticks 20, 30, … 110.
            if (t % 10 == 0) {
                ModSounds.play(server, "shulker_beam_loop", end.f_82479_, end.f_82480_, end.f_82481_, 1.5F, 1.0F);
            }
        }
        // Clears the beam flag ten ticks before the skill's 130-tick end.
        if (t == BEAM_END) {
            shulker.setBossBeam(false);
        }
    }

    /**
     * Hits living entities whose box centre lies within a slanted strip along the ray, checked in
     * the horizontal plane and then at the beam's height there.
     */
    private void damageBeam(Vec3 start, Vec3 end) {
        Vec3 flat = new Vec3(end.f_82479_ - start.f_82479_, 0.0, end.f_82481_ - start.f_82481_);
        double length = flat.m_82553_();
        // Skips when the beam is under half a block flat, such as a wall right at the mouth. This
        // also keeps the division below safe.
        if (length < 0.5) {
            return;
        }
        // Unit direction in x and z.
        Vec3 dir = flat.m_82490_(1.0 / length);
        // A coarse box around the segment, widened 1.5, collects candidates. The exact tests
        // follow.
        AABB box = new AABB(start, end).m_82400_(1.5);
        // The candidates are also filtered by the entity's canDragonSkillHit.
        for (LivingEntity living : shulker.m_9236_().m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
            // Counts every candidate in the box, before the strip tests.
            beamCandidates++;
            Vec3 offset = living.m_20191_().m_82399_().m_82546_(start);
            // Dot product: distance along the ray from the mouth to the candidate's box centre.
            double along = offset.f_82479_ * dir.f_82479_ + offset.f_82481_ * dir.f_82481_;
            // Magnitude of the 2D cross product: sideways distance from the ray.
            double lateral = Math.abs(offset.f_82479_ * dir.f_82481_ - offset.f_82481_ * dir.f_82479_);
            // The limit grows with width. For example, a 0.6-wide entity is hit within 0.9 + 0.3 =
            // 1.2 blocks of the line.
            if (along < 0.0 || along > length || lateral > 0.9 + living.m_20205_() * 0.5) {
                continue;
            }
            // Y check keeps you safe standing on a pillar an arm's length
            // from the actual ray.
            double beamY = Mth.m_14139_(along / length, start.f_82480_, end.f_82480_);
            // The interpolated beam height must fall between 0.2 below the feet and 0.2 above the
            // head.
            if (beamY < living.m_20186_() - 0.2 || beamY > living.m_20186_() + living.m_20206_() + 0.2) {
                continue;
            }
            // Called on every sweep tick in the strip. Only hurts that succeed are counted.
            if (living.m_6469_(shulker.m_269291_().m_269104_(shulker, shulker), 6.0F)) {
                beamHits++;
                // A successful hit also sets the target burning for 2 seconds.
                living.m_20254_(2);
            }
        }
    }

    // ---- vine ----

    private void tickVine(ServerLevel server, LivingEntity target) {
        // Only tick 14 acts. The rest of the skill's 50 ticks just keep facing.
        int t = skillTicks;
        shulker.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0F);
        // Spawns a delayed vine line toward where the target is predicted to be, then a ring
        // there.
        if (t == 14) {
            // Predicts the stand-point 10 ticks ahead using horizontal velocity only.
            Vec3 lead = target.m_20184_().m_82542_(10.0, 0.0, 10.0);
            Vec3 center = target.m_20182_().m_82549_(lead);
            Vec3 from = shulker.m_20182_();
            Vec3 path = new Vec3(center.f_82479_ - from.f_82479_, 0.0, center.f_82481_ - from.f_82481_);
            double length = path.m_82553_();
            // The 0.01 floor avoids dividing by zero when the predicted point is straight under
            // the boss.
            Vec3 dir = path.m_82490_(1.0 / Math.max(0.01, length));
            int steps = 0;
            // Vines every 2 blocks, from 3 out to 2 short of the centre. For example, length 15
            // gives d = 3, 5, 7, 9, 11: five vines with delays 4 to 8.
            for (double d = 3.0; d < length - 2.0; d += 2.0) {
                double x = from.f_82479_ + dir.f_82479_ * d;
                double z = from.f_82481_ + dir.f_82481_ * d;
                // Each line vine is grounded from the boss's own height. The last flag is false
                // for every third vine (steps 0, 3, …).
                ShulkerSkillEntity.spawn(server, shulker, ShulkerSkillEntity.VINE, new Vec3(x, ground(x, z, from.f_82480_), z),
                        Vec3.f_82478_, 4 + steps, null, steps % 3 != 0);
                steps++;
            }
            // Ring around the predicted stand-point; enraged turns it
            // into a pair of concentric walls.
            int delay = 6 + steps;
            // The centre vine's delay of 6 + steps lands two ticks after the last line vine. It
            // and the ring are grounded from the target's height.
            ShulkerSkillEntity.spawn(server, shulker, ShulkerSkillEntity.VINE,
                    new Vec3(center.f_82479_, ground(center.f_82479_, center.f_82481_, target.m_20186_()), center.f_82481_),
                    Vec3.f_82478_, delay, null, false);
            // Enraged adds a second, wider ring.
            double[] radii = enraged() ? new double[] {2.2, 4.2} : new double[] {2.2};
            for (double radius : radii) {
                // About 2.5 vines per block of radius. For example, 2.2 gives round(5.5) = 6 and
                // 4.2 gives round(10.5) = 11, spaced evenly.
                int count = (int) Math.round(radius * 2.5);
                for (int i = 0; i < count; i++) {
                    double angle = Math.PI * 2.0 * i / count;
                    double x = center.f_82479_ + Math.cos(angle) * radius;
                    double z = center.f_82481_ + Math.sin(angle) * radius;
                    ShulkerSkillEntity.spawn(server, shulker, ShulkerSkillEntity.VINE, new Vec3(x, ground(x, z, target.m_20186_()), z),
                            Vec3.f_82478_, delay, null, true);
                }
            }
            // Tells clients to draw the shell-open puff.
            server.m_7605_(shulker, EVENT_OPEN);
        }
    }

    // ---- the phase crash ----

    private void tickPhase(ServerLevel server, LivingEntity target) {
        // Beats: close sound at 2, vanish at 14, relocate at 16, impact at 40.
        int t = skillTicks;
        if (t == 2) {
            ModSounds.play(server, "shulker_close", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 2.0F, 1.0F);
        }
        // Start of the window isPhased reports.
        if (t == PHASE_VANISH) {
            ModSounds.play(server, "shulker_vanish", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 2.5F, 1.0F);
            server.m_7605_(shulker, EVENT_VANISH);
        }
        // Relocates to the ground under the target's current position, only if the boss's box fits
        // there without collisions. Otherwise it stays put and still strikes from where it is.
        if (t == PHASE_MOVE) {
            double x = target.m_20185_();
            double z = target.m_20189_();
            // Ground is searched from the target's height.
            double y = ground(x, z, target.m_20186_());
            AABB box = shulker.m_20191_().m_82386_(x - shulker.m_20185_(), y - shulker.m_20186_(), z - shulker.m_20189_());
            if (server.m_45756_(shulker, box)) {
                shulker.m_6021_(x, y, z);
            }
            // The boss now shares the target's x and z, so a small offset (mostly +z) gives a
            // nonzero facing. 360 lets it turn in one call.
            shulker.faceDragonTowards(target.m_20185_() + 0.01, target.m_20189_() + 1.0, 360.0F);
        }
        // The impact lands where the boss stands, whether it moved or not.
        if (t == PHASE_IMPACT) {
            Vec3 center = shulker.m_20182_();
            // A box 9 × 6 × 9 around the feet. The horizontal circle test below trims its corners.
            AABB box = new AABB(center, center).m_82377_(4.5, 3.0, 4.5);
            for (LivingEntity living : server.m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
                Vec3 offset = living.m_20182_().m_82546_(center);
                // Inside a 4.5-block horizontal circle. Knockback applies only when the 14 damage
                // lands.
                if (offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_ <= 4.5 * 4.5
                        && living.m_6469_(shulker.m_269291_().m_269333_(shulker), 14.0F)) {
                    // Knockback scales with distance from the centre. For example, 4 blocks out
                    // gives 0.3 outward plus 0.5 up.
                    RebornMobEntity.applyBossKnockback(living, new Vec3(offset.f_82479_ * 0.075, 0.5, offset.f_82481_ * 0.075));
                    // Flags the entity so its changed motion is sent to clients.
                    living.f_19864_ = true;
                }
            }
            ModSounds.play(server, "shulker_impact", center.f_82479_, center.f_82480_, center.f_82481_, 3.0F, 1.0F);
            server.m_7605_(shulker, EVENT_IMPACT);
        }
    }

    // ---- field ----

    private void tickField(ServerLevel server) {
        // Beats: open sound at 2, pulse at 18, slam at 40.
        int t = skillTicks;
        if (t == 2) {
            ModSounds.play(server, "shulker_open", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 2.0F, 0.8F);
        }
        // Pulse: hits everything within 12 blocks for 4 damage and applies the effect below.
        if (t == 18) {
            // The box is 12 wide and 4 tall around the boss. The distance check makes the reach a
            // true 12-block sphere inside it.
            AABB box = shulker.m_20191_().m_82377_(12.0, 4.0, 12.0);
            for (LivingEntity living : server.m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
                // Uses straight-line distance, so height counts too.
                if (living.m_20270_(shulker) > 12.0F) {
                    continue;
                }
                living.m_6469_(shulker.m_269291_().m_269104_(shulker, shulker), 4.0F);
                // Effect for 40 ticks at amplifier 1, which outlasts the 22 ticks until the slam.
                living.m_7292_(new MobEffectInstance(MobEffects.f_19620_, 40, 1));
            }
            ModSounds.play(server, "shulker_pulse", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 3.0F, 1.0F);
            server.m_7605_(shulker, EVENT_PULSE);
        }
        // Slam: the box is 16 wide and 12 tall, larger than the pulse, to reach entities that have
        // risen since.
        if (t == 40) {
            AABB box = shulker.m_20191_().m_82377_(16.0, 12.0, 16.0);
            for (LivingEntity living : server.m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
                // Entities on the ground are left alone.
                if (living.m_20096_()) {
                    continue;
                }
                // Removes the effect applied at tick 18, then drives the entity down at 1.1.
                living.m_21195_(MobEffects.f_19620_);
                // Straight down, with no horizontal push.
                RebornMobEntity.applyBossKnockback(living, new Vec3(0.0, -1.1, 0.0));
            }
            ModSounds.play(server, "shulker_close", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 3.0F, 0.7F);
            server.m_7605_(shulker, EVENT_CRASH);
        }
    }

    // ---- guard ----

    private void tickGuard(ServerLevel server) {
        // The shell is closed from tick 2. isGuarding covers ticks 6 to 47, and the burst fires at
        // 48.
        int t = skillTicks;
        if (t == 2) {
            ModSounds.play(server, "shulker_close", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 2.0F, 1.0F);
        }
        // The burst fires once, 12 ticks before the skill's 60-tick end.
        if (t == 48) {
            // The shell opens into a two-layer radial burst, denser when
            // enraged.
            int ring = enraged() ? 24 : 16;
            // Projectiles spawn around a point 2 blocks above the feet.
            Vec3 center = shulker.m_20182_().m_82520_(0.0, 2.0, 0.0);
            // Layer 0 is flat with the full ring. Layer 1 rises 0.45, has half the count and is
            // offset by half its own spacing.
            for (int layer = 0; layer < 2; layer++) {
                double rise = 0.0;
                int count = ring;
                double phase = 0.0;
                if (layer == 1) {
                    rise = 0.45;
                    count = ring / 2;
                    // For example, with 8 in layer 1 the offset is 22.5 degrees, halfway between
                    // its 45-degree spokes.
                    phase = Math.PI / count;
                }
                for (int i = 0; i < count; i++) {
                    double angle = phase + Math.PI * 2.0 * i / count;
                    Vec3 velocity = new Vec3(Math.cos(angle) * 0.9, rise, Math.sin(angle) * 0.9);
                    // Each projectile starts 2 blocks out along its own velocity direction. Type
                    // id GUARD is passed, with no target.
                    ShulkerSkillEntity.spawn(server, shulker, GUARD,
                            center.m_82549_(velocity.m_82541_().m_82490_(2.0)), velocity, 0, null, true);
                }
            }
            // Outward shove within 5 blocks horizontally and 2 vertically.
            AABB box = shulker.m_20191_().m_82377_(5.0, 2.0, 5.0);
            for (LivingEntity living : server.m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
                Vec3 push = living.m_20182_().m_82546_(shulker.m_20182_());
                // Flattened and scaled to 0.65. An entity exactly at the boss's x and z gets no
                // horizontal push.
                push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.65);
                RebornMobEntity.applyBossKnockback(living, new Vec3(push.f_82479_, 0.2, push.f_82481_));
            }
            ModSounds.play(server, "shulker_burst", center.f_82479_, center.f_82480_, center.f_82481_, 3.0F, 1.0F);
            server.m_7605_(shulker, EVENT_BURST);
        }
    }

    // ---- enrage ----

    private void tickEnrage(ServerLevel server) {
        // Roar at tick 4. The health check in tickIdle has already set the flag.
        if (skillTicks == 4) {
            ModSounds.play(server, "shulker_enrage", shulker.m_20185_(), shulker.m_20186_() + 2.0, shulker.m_20189_(), 4.0F, 1.0F);
        }
        // Shockwave at tick 12, pushing everything within 7 blocks horizontally.
        if (skillTicks == 12) {
            AABB box = shulker.m_20191_().m_82377_(7.0, 3.0, 7.0);
            for (LivingEntity living : server.m_6443_(LivingEntity.class, box, shulker::canDragonSkillHit)) {
                Vec3 push = living.m_20182_().m_82546_(shulker.m_20182_());
                // Flattened outward push of 0.7 plus 0.25 upward in the call below.
                push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.7);
                RebornMobEntity.applyBossKnockback(living, new Vec3(push.f_82479_, 0.25, push.f_82481_));
            }
            server.m_7605_(shulker, EVENT_ENRAGE);
        }
    }

    // ---------------------------------------------------------------
    // Client-side particle cues
    // ---------------------------------------------------------------

    /** Skill and tick count as last seen by clientTick. */
    private int clientSkill;
    /**
     * Counts up while clientSkill is unchanged and restarts at 1 when the synced skill changes.
     * This keeps client cues on the server's tick numbering.
     */
    private int clientTicks;
    // Beam hit counters, reset when the beam starts.
    private int beamCandidates;
    /**
     * Incremented by damageBeam on each successful hurt.
     */
    private int beamHits;

    /**
     * True for the seven combat event bytes, from -0x60 to -0x5A inclusive.
     */
    static boolean isEvent(byte id) {
        return id >= EVENT_OPEN && id <= EVENT_ENRAGE;
    }

    /**
     * Draws continuous particles for the running skill from the synced skill id and beam flag.
     */
    void clientTick() {
        int skill = shulker.getShulkerSkill();
        // A change of skill, including back to idle, restarts the local counter.
        if (skill != clientSkill) {
            clientSkill = skill;
            clientTicks = 0;
        }
        // Raised before use, so the first tick of a skill reads 1, like skillTicks.
        clientTicks++;
        int t = clientTicks;
        Level level = shulker.m_9236_();
        RandomSource random = shulker.m_217043_();
        Vec3 pos = shulker.m_20182_();

        // Sparks gather into the mouth while the beam charges.
        if (skill == BEAM && t < BEAM_START) {
            // Uses the client's current yaw, so sparks follow the boss as it turns during the
            // charge.
            Vec3 mouth = mouth();
            for (int i = 0; i < 3; i++) {
                // Sparks start at a gaussian offset of about 2 blocks around the mouth.
                Vec3 from = mouth.m_82520_(random.m_188583_() * 2.0, random.m_188583_() * 2.0, random.m_188583_() * 2.0);
                // Each spark moves 18% of its offset per tick toward the mouth.
                Vec3 velocity = mouth.m_82546_(from).m_82490_(0.18);
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), from.f_82479_, from.f_82480_, from.f_82481_,
                        velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
            }
        }
        // Driven by the synced beam flag, so it starts and stops with the server's sweep.
        if (skill == BEAM && shulker.isShulkerBeamActive()) {
            Vec3 end = shulker.getBossSkillPoint();
            for (int i = 0; i < 2; i++) {
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), end.f_82479_, end.f_82480_ + 0.2, end.f_82481_,
                        random.m_188583_() * 0.2, 0.3 + random.m_188500_() * 0.2, random.m_188583_() * 0.2);
            }
            level.m_7106_(ParticleTypes.f_175834_, end.f_82479_, end.f_82480_ + 0.1, end.f_82481_, 0.0, 0.02, 0.0);
            // A ring at the impact point every 4 ticks.
            if (t % 4 == 0) {
                level.m_6485_(ModParticles.SHULKER_RING.get(), true, end.f_82479_, end.f_82480_ + 0.1,
                        end.f_82481_, 2.0, 8.0, 0.0);
            }
        }
        // At local tick 20 the boss has already moved (tick 16), so the warning marks the impact
        // site. It passes 4.5, the impact radius.
        if (skill == PHASE && t == 20) {
            level.m_6485_(ModParticles.SHULKER_WARNING.get(), true, pos.f_82479_, pos.f_82480_ + 0.1, pos.f_82481_,
                    4.5, 20.0, 0.0);
        }
        // Falling particles from 6 to 8 blocks up on even ticks between the move and the impact.
        if (skill == PHASE && t > PHASE_MOVE && t < PHASE_IMPACT && t % 2 == 0) {
            level.m_7106_(ParticleTypes.f_123789_, pos.f_82479_ + random.m_188583_() * 1.5,
                    pos.f_82480_ + 6.0 + random.m_188500_() * 2.0, pos.f_82481_ + random.m_188583_() * 1.5,
                    0.0, -0.2, 0.0);
        }
        // Rising particles on even ticks between the pulse and the slam.
        if (skill == FIELD && t > 18 && t < 40 && t % 2 == 0) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // The radius is uniform up to 12, so points cluster toward the centre.
            double radius = random.m_188500_() * 12.0;
            level.m_7106_(ParticleTypes.f_123810_, pos.f_82479_ + Math.cos(angle) * radius, pos.f_82480_ + 0.2,
                    pos.f_82481_ + Math.sin(angle) * radius, 0.0, 0.12, 0.0);
        }
        // Sparks during the last ticks before the guard burst.
        if (skill == GUARD && t > 30 && t < 48) {
            level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_ + random.m_188583_() * 1.6,
                    pos.f_82480_ + 1.0 + random.m_188500_() * 3.0, pos.f_82481_ + random.m_188583_() * 1.6,
                    0.0, 0.05, 0.0);
        }
        // The enraged aura runs whatever skill is active and uses the entity tick, not
        // clientTicks.
        if (shulker.isShulkerEnraged() && shulker.f_19797_ % 2 == 0) {
            // The angle advances 0.12 radians per tick, so the arms turn fully about every 52
            // ticks.
            double angle = shulker.f_19797_ * 0.12;
            for (int i = 0; i < 2; i++) {
                // Two arms, half a turn apart, 3.2 blocks out.
                double armAngle = angle + i * Math.PI;
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_ + Math.cos(armAngle) * 3.2,
                        pos.f_82480_ + 0.5 + random.m_188500_() * 3.5, pos.f_82481_ + Math.sin(armAngle) * 3.2, 0.0, 0.02, 0.0);
            }
        }
    }

    /**
     * Draws the one-shot effect for each combat event byte. Other bytes fall through with nothing
     * drawn.
     */
    void handleEvent(byte id) {
        Level level = shulker.m_9236_();
        RandomSource random = shulker.m_217043_();
        Vec3 pos = shulker.m_20182_();
        // Puff around the shell when vines are cast.
        if (id == EVENT_OPEN) {
            for (int i = 0; i < 16; i++) {
                level.m_7106_(ParticleTypes.f_123749_, pos.f_82479_ + random.m_188583_() * 2.0,
                        pos.f_82480_ + 1.0 + random.m_188500_() * 3.0, pos.f_82481_ + random.m_188583_() * 2.0,
                        0.0, 0.05, 0.0);
            }
        } else if (id == EVENT_VANISH) {
            // Cloud at the pre-teleport spot, since the vanish byte is sent two ticks before the
            // move.
            for (int i = 0; i < 40; i++) {
                level.m_7106_(ParticleTypes.f_123789_, pos.f_82479_ + random.m_188583_() * 2.0,
                        pos.f_82480_ + 2.0 + random.m_188583_() * 1.5, pos.f_82481_ + random.m_188583_() * 2.0,
                        0.0, 0.0, 0.0);
            }
            // Forced ring at the vanish spot.
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_,
                    4.0, 10.0, 0.0);
        } else if (id == EVENT_IMPACT) {
            // Two rings plus a quake ring reaching out to the 4.5-block impact radius.
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_,
                    7.0, 14.0, 0.0);
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.2, pos.f_82481_,
                    4.0, 10.0, 0.0);
            // Shared with the dragon skill entity, using radii from 1.5 to 4.5.
            DragonSkillEntity.spawnQuakeRing(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1.5, 4.5, 0.4, random);
            for (int i = 0; i < 30; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_ + Math.cos(angle) * 2.5, pos.f_82480_ + 0.3,
                        pos.f_82481_ + Math.sin(angle) * 2.5, Math.cos(angle) * 0.35, 0.4 + random.m_188500_() * 0.4,
                        Math.sin(angle) * 0.35);
            }
            level.m_7106_(ParticleTypes.f_123812_, pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, 0.0, 0.0, 0.0);
        } else if (id == EVENT_PULSE) {
            // Three stacked rings, 1.5 blocks apart and shrinking from 12 to 8.
            for (int i = 0; i < 3; i++) {
                level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15 + i * 1.5,
                        pos.f_82481_, 12.0 - i * 2.0, 16.0, 0.0);
            }
            for (int i = 0; i < 40; i++) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                level.m_7106_(ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_,
                        Math.cos(angle) * 0.6, 0.1, Math.sin(angle) * 0.6);
            }
        } else if (id == EVENT_CRASH) {
            // The widest ring, 14, matches the slam's 16-block reach more closely than the
            // pulse's.
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_,
                    14.0, 12.0, 0.0);
            for (int i = 0; i < 24; i++) {
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_ + random.m_188583_() * 5.0,
                        pos.f_82480_ + 5.0, pos.f_82481_ + random.m_188583_() * 5.0, 0.0, -0.6, 0.0);
            }
        } else if (id == EVENT_BURST) {
            // Ring and sparks at the burst height of 2 blocks, matching tickGuard's centre.
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_,
                    6.0, 10.0, 0.0);
            for (int i = 0; i < 30; i++) {
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_,
                        random.m_188583_() * 0.4, random.m_188583_() * 0.3, random.m_188583_() * 0.4);
            }
            level.m_7106_(ParticleTypes.f_123747_, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_, 0.0, 0.0, 0.0);
        } else if (id == EVENT_ENRAGE) {
            // A ground ring and a mouth-height ring with an upward spark fountain.
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_,
                    9.0, 16.0, 0.0);
            level.m_6485_(ModParticles.SHULKER_RING.get(), true, pos.f_82479_, pos.f_82480_ + 2.5, pos.f_82481_,
                    6.0, 12.0, 0.0);
            for (int i = 0; i < 40; i++) {
                level.m_7106_(ModParticles.SHULKER_SPARK.get(), pos.f_82479_, pos.f_82480_ + 2.5, pos.f_82481_,
                        random.m_188583_() * 0.35, 0.3 + random.m_188500_() * 0.4, random.m_188583_() * 0.35);
            }
        }
    }

    // ---------------------------------------------------------------
    // Goal
    // ---------------------------------------------------------------

    static final class CombatGoal extends Goal {

        /**
         * The goal holds the entity and asks it for its combat instance on each call.
         */
        private final RebornMobEntity shulker;

        CombatGoal(RebornMobEntity shulker) {
            this.shulker = shulker;
            // Claims movement and looking, so goals needing either flag cannot run beside it.
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        /**
         * Runs whenever the boss has a target that is alive.
         */
        @Override
        public boolean m_8036_() {
            // A null or dead target ends the goal.
            LivingEntity target = shulker.m_5448_();
            return target != null && target.m_6084_();
        }

        /**
         * Same test as starting, so losing or killing the target ends the goal.
         */
        @Override
        public boolean m_8045_() {
            return m_8036_();
        }

        /**
         * Ticks the goal on every tick, which skill timings in ticks depend on.
         */
        @Override
        public boolean m_183429_() {
            return true;
        }

        /**
         * Resets to idle so no skill or beam is left running without a target.
         */
        @Override
        public void m_8041_() {
            shulker.getShulkerCombat().stop();
        }

        @Override
        public void m_8037_() {
            // The continue check runs before this, so the target passed in has just been seen
            // alive.
            shulker.getShulkerCombat().tick(shulker.m_5448_());
        }
    }
}
