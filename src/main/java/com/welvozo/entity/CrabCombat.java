/*
 * Decides and runs the salt crab king's attacks. On the server, the combat goal calls tick once
 * per tick. While no skill is active, tickIdle chases the target and picks a weighted random move
 * from those in range and off cooldown. It stores that move on the entity with setBossSkill, and
 * the per-move tick method then runs timed steps keyed to skillTicks until the move's duration
 * expires. Server steps broadcast event bytes that handleEvent turns into impact particles on the
 * client. clientTick follows the synced skill id with its own counter to draw wind-up particles.
 * The enraged flag lives on the entity and is the only state written to NBT.
 */
package com.welvozo.entity;

import com.welvozo.registry.ModEntities;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The salt crab king's moveset. {@link RebornMobEntity} handles the body and
 * navigation; this decides when to act and runs the move logic.
 */
final class CrabCombat {
    /**
     * Skill ids index DURATION, COOLDOWN, ANIMATIONS and cooldowns directly, so they must stay
     * 1..7 with 0 meaning no skill.
     */
    static final int PINCER = 1;   // double snap up close
    static final int SLAM = 2;     // ground slam with rings of salt columns
    static final int RUSH = 3;     // sideways scuttle charge
    static final int BUBBLES = 4;  // spit-bubble volley
    static final int GEYSER = 5;   // drumming salt columns
    static final int TIDAL = 6;    // brine wave tide
    static final int ENRAGE = 7;   // roar + summons at half health

    /** durations[skill], cooldowns[skill] — in ticks. */
    private static final int[] DURATION = {0, 30, 50, 46, 50, 56, 60, 50};
    /**
     * Entry 0 of each table is never used for a skill. ENRAGE has cooldown 0 because it is only
     * chosen while not enraged, and choosing it sets the flag.
     */
    private static final int[] COOLDOWN = {0, 40, 150, 140, 160, 200, 260, 0};

    /**
     * Looked up by getAnimation, which prefixes each name with the salt_crab_king animation path.
     */
    private static final String[] ANIMATIONS = {"", "skill_pincer", "skill_slam", "skill_rush",
            "skill_bubbles", "skill_geyser", "skill_tidal", "enrage"};

    // — Client-side event bytes —
    static final byte EVENT_PINCER_LEFT = -106;
    /**
     * These seven bytes run contiguously from -106 to -100, and isEvent relies on that range.
     */
    static final byte EVENT_PINCER_RIGHT = -105;
    static final byte EVENT_SLAM = -104;
    static final byte EVENT_RUSH_HIT = -103;
    static final byte EVENT_DRUM = -102;
    static final byte EVENT_TIDAL = -101;
    static final byte EVENT_ENRAGE = -100;

    /**
     * Movement runs for skillTicks 12 through 29, which is 18 ticks. At 0.85 per tick that is at
     * most 15.3 blocks, matching the 15-block warning stripe drawn on the client.
     */
    private static final int RUSH_START = 12;
    private static final int RUSH_END = 30;
    /**
     * Each entry is a skillTicks value on which the king drums and raises geyser columns, all
     * inside GEYSER's 50-tick duration.
     */
    private static final int[] DRUM_TICKS = {10, 16, 22, 28};

    /**
     * NBT key under which save and load keep the enraged flag.
     */
    private static final String ENRAGE_TAG = "reborn_crab_enraged";

    private final RebornMobEntity crab;
    /**
     * Remaining cooldown per skill id, in ticks. tick counts these down on every tick, including
     * while another skill is running.
     */
    private final int[] cooldowns = new int[8];

    /**
     * Ticks since the current skill began. tick increments it before dispatching, so each move
     * method first sees 1.
     */
    private int skillTicks;
    private int gap = 30;          // grace period before the first skill
    private Vec3 rushDir = Vec3.f_82478_;
    private Vec3 rushFacing = Vec3.f_82478_;
    /**
     * Entity ids already damaged by the current rush. tickIdle clears it whenever a new skill is
     * picked.
     */
    private final Set<Integer> hits = new HashSet<>();

    /**
     * Client-only mirror of the synced skill, used to time wind-up particles without server state.
     */
    private int clientSkill;
    private int clientTicks;

    CrabCombat(RebornMobEntity crab) {
        this.crab = crab;
    }

    static String getAnimation(int skill) {
        // Skill 0 and out-of-range ids give an empty string rather than throwing.
        return skill > 0 && skill < ANIMATIONS.length ? "animation.salt_crab_king." + ANIMATIONS[skill] : "";
    }

    // — Persistent state —

    void save(CompoundTag tag) {
        // Only the enraged flag is persisted. Cooldowns, gap and the active skill start fresh
        // after loading.
        tag.m_128379_(ENRAGE_TAG, crab.isCrabEnraged());
    }

    void load(CompoundTag tag) {
        crab.setBossEnraged(tag.m_128471_(ENRAGE_TAG));
    }

    /**
     * Clearing the entity's skill returns tick to the idle branch on the next call.
     */
    void stop() {
        skillTicks = 0;
        crab.setBossSkill(0);
    }

    private boolean enraged() {
        return crab.isCrabEnraged();
    }

    private Vec3 forward() {
        // Converts body yaw in degrees to radians and returns a flat unit vector. Yaw 0 gives (0,
        // 0, 1) and yaw 90 gives (-1, 0, 0).
        float yaw = crab.f_20883_ * 0.017453292f;
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }

    private DamageSource source() {
        return crab.m_269291_().m_269333_(crab);
    }

    /** Ground-follow helper: columns/rings settle on the terrain under their spot. */
    private double ground(double x, double z, double fromY) {
        return crab.findGroundY(x, fromY + 4.0, z, 10.0, fromY);
    }

    // — AI —

    void tick(LivingEntity target) {
        // Index 0 is skipped because it belongs to no skill.
        for (int i = 1; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) {
                cooldowns[i]--;
            }
        }
        int skill = crab.getCrabSkill();
        if (skill == 0) {
            tickIdle(target);
            return;
        }
        // Navigation is stopped on every tick of a skill, so no path from the idle chase keeps
        // moving the king.
        crab.m_21573_().m_26573_(); // skills lock the king in place
        skillTicks++;
        // Move logic only runs on a server level, because damage, spawning and event broadcasts
        // happen there.
        if (crab.m_9236_() instanceof ServerLevel level) {
            switch (skill) {
                case PINCER -> tickPincer(target);
                case SLAM -> tickSlam(level, target);
                case RUSH -> tickRush(level, target);
                case BUBBLES -> tickBubbles(level, target);
                case GEYSER -> tickGeyser(level, target);
                case TIDAL -> tickTidal(level, target);
                default -> tickEnrage(level);
            }
        }
        // Example: a SLAM that began with skillTicks 0 ends on the tick it reaches 50, followed by
        // 16 idle ticks, or 9 when enraged.
        if (skillTicks >= DURATION[skill]) {
            stop();
            gap = 16;
            if (enraged()) {
                gap = 9;
            }
        }
    }

    private void tickIdle(LivingEntity target) {
        double dist = crab.m_20270_(target);
        crab.m_21563_().m_24960_(target, 30.0f, 30.0f);
        // Beyond 3.5 blocks the king chases at speed 1.1. It repaths every 8 ticks, or sooner when
        // the current path is done, rather than every tick. Within 3.5 blocks it stands and turns
        // toward the target.
        if (dist > 3.5) {
            if (crab.f_19797_ % 8 == 0 || crab.m_21573_().m_26571_()) {
                crab.m_21573_().m_5624_(target, 1.1);
            }
        } else {
            crab.m_21573_().m_26573_();
            crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0f);
        }
        // Facing and chasing above keep running during the gap. Only skill selection waits.
        if (gap > 0) {
            gap--;
            return;
        }
        Vec3 toTarget = target.m_20182_().m_82546_(crab.m_20182_());
        Vec3 flatToTarget = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_);
        // Cosine between the king's facing and the flat direction to the target. A target almost
        // straight above or below has no usable flat direction and counts as dead ahead with dot
        // 1.
        double dot = flatToTarget.m_82556_() > 1.0E-4 ? flatToTarget.m_82541_().m_82526_(forward()) : 1.0;

        int pick = 0;
        // The enrage check wins over every other skill and ignores range. Example: with 300 max
        // health it triggers at 150 or less. Because the flag is set here and persisted, later
        // calls skip this branch.
        if (!enraged() && crab.m_21223_() <= crab.m_21233_() * 0.5f) {
            pick = ENRAGE; // the desperation move fires once, then the enraged state stays on
            crab.setBossEnraged(true);
        } else {
            List<Integer> candidates = new ArrayList<>();
            // Duplicate entries weight the draw. Example: at distance 5.0 with dot 0.6 and all
            // cooldowns clear, the list is SLAM, RUSH, RUSH, GEYSER, TIDAL. PINCER needs 4.5 or
            // less and BUBBLES needs 6 or more, so RUSH is drawn 2 times in 5.
            if (dist <= 4.5 && dot > 0.3 && cooldowns[PINCER] <= 0) {
                candidates.add(PINCER);
                candidates.add(PINCER); // weighted: the bread-and-butter
                candidates.add(PINCER);
            }
            if (dist <= 6.5 && cooldowns[SLAM] <= 0) {
                candidates.add(SLAM);
            }
            if (dist >= 5.0 && dist <= 16.0 && cooldowns[RUSH] <= 0) {
                candidates.add(RUSH);
                candidates.add(RUSH);
            }
            if (dist >= 6.0 && cooldowns[BUBBLES] <= 0) {
                candidates.add(BUBBLES);
            }
            if (dist >= 5.0 && cooldowns[GEYSER] <= 0) {
                candidates.add(GEYSER);
            }
            if (dist >= 4.0 && dist <= 15.0 && dot > 0.5 && cooldowns[TIDAL] <= 0) {
                candidates.add(TIDAL);
            }
            if (!candidates.isEmpty()) {
                // An empty list leaves pick at 0, and the next tick tries again with no extra gap.
                pick = candidates.get(crab.m_217043_().m_188503_(candidates.size()));
            }
        }
        if (pick == 0) {
            return; // nothing ready this tick
        }

        // Example: SLAM's 150-tick cooldown becomes round(97.5) = 98 when enraged, and TIDAL's 260
        // becomes 169.
        int cd = COOLDOWN[pick];
        if (enraged()) {
            cd = Math.round(cd * 0.65f); // enraged: shorter cooldowns
        }
        cooldowns[pick] = cd;
        // skillTicks and hits are reset before the skill id is set, so the move's first tick
        // starts from a clean count.
        skillTicks = 0;
        hits.clear();
        crab.m_21573_().m_26573_();
        crab.setBossSkill(pick);
    }

    // — Move logic (server) —

    private void tickPincer(LivingEntity target) {
        int t = skillTicks;
        // The king tracks the target before each snap, at ticks 1–6 and 11–15. It holds its facing
        // around each snap at 9 and 18, so a player can sidestep the claw.
        if (t <= 6 || (t >= 11 && t <= 15)) {
            crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 12.0f); // track, not ram
        }
        // Tick 9 is the left snap and tick 18 the right. Each uses the facing at that moment.
        if (t == 9 || t == 18) {
            Vec3 fwd = forward();
            boolean landed = false;
            AABB box = crab.m_20191_().m_82377_(4.5, 1.5, 4.5);
            for (LivingEntity hit : crab.m_9236_().m_6443_(LivingEntity.class, box, crab::canDragonSkillHit)) {
                Vec3 toHit = hit.m_20182_().m_82546_(crab.m_20182_());
                Vec3 flat = new Vec3(toHit.f_82479_, 0.0, toHit.f_82481_);
                // The box is square, so this trims its corners to a 4.8-block circle. The next
                // check keeps only a forward cone where the dot is at least 0.35, about 69.5
                // degrees either side. Anything within 1 block is always hit.
                if (flat.m_82553_() > 4.8) {
                    continue;
                }
                // Arc: only what's actually in front gets snapped.
                if (flat.m_82553_() > 1.0 && flat.m_82541_().m_82526_(fwd) < 0.35) {
                    continue;
                }
                // Knockback and the hit sound only follow when hurt reports that damage landed.
                if (hit.m_6469_(source(), 12.0f)) {
                    landed = true;
                    RebornMobEntity.applyBossKnockback(hit, new Vec3(fwd.f_82479_ * 0.35, 0.15, fwd.f_82481_ * 0.35));
                    hit.f_19864_ = true;
                }
            }
            ModSounds.play(crab.m_9236_(), "crab_snap", crab.m_20185_(), crab.m_20186_() + 1.0, crab.m_20189_(), 1.5f, 1.0f);
            if (landed) {
                ModSounds.play(crab.m_9236_(), "crab_snap_hit", crab.m_20185_(), crab.m_20186_() + 1.0, crab.m_20189_(), 1.5f, 1.0f);
            }
            // The byte tells the client which claw to draw the pinch on.
            byte event = EVENT_PINCER_LEFT;
            if (t == 18) {
                event = EVENT_PINCER_RIGHT;
            }
            crab.m_9236_().m_7605_(crab, event);
        }
    }

    private void tickSlam(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        if (t <= 12) {
            crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0f);
        }
        // The impact lands 6 ticks after the king stops turning at tick 12, so the slam spot is
        // fixed during that window.
        if (t == 18) {
            Vec3 fwd = forward();
            // The impact centre is 2.6 blocks ahead of the king. The client's EVENT_SLAM ring uses
            // the same offset.
            Vec3 center = crab.m_20182_().m_82549_(fwd.m_82490_(2.6));
            AABB box = new AABB(center, center).m_82377_(4.0, 2.0, 4.0);
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, box, crab::canDragonSkillHit)) {
                Vec3 toHit = hit.m_20182_().m_82546_(center);
                // Compares squared flat distance with 16, so hits fall within a 4-block circle at
                // any height inside the box. The 0.4 knockback is straight up.
                if (toHit.f_82479_ * toHit.f_82479_ + toHit.f_82481_ * toHit.f_82481_ <= 16.0
                        && hit.m_6469_(source(), 15.0f)) {
                    RebornMobEntity.applyBossKnockback(hit, new Vec3(0.0, 0.4, 0.0));
                    hit.f_19864_ = true;
                }
            }
            ModSounds.play(level, "crab_slam", center.f_82479_, center.f_82480_, center.f_82481_, 3.0f, 1.0f);
            level.m_7605_(crab, EVENT_SLAM);
            // Rings of salt columns around the impact; outer rings erupt later,
            // and the enraged king adds a third ring.
            double[] rings = {4.0, 6.5};
            if (enraged()) {
                rings = new double[]{4.0, 6.5, 9.0};
            }
            for (int ring = 0; ring < rings.length; ring++) {
                // Rings 0, 1 and 2 get 8, 12 and 16 columns and pass 3, 8 and 13 to spawn. The
                // random offset of up to half a turn rotates each ring, so gaps don't line up
                // between casts.
                int shards = 8 + ring * 4;
                double offset = crab.m_217043_().m_188500_() * Math.PI;
                for (int i = 0; i < shards; i++) {
                    double angle = offset + Math.PI * 2.0 * i / shards;
                    double px = center.f_82479_ + Math.cos(angle) * rings[ring];
                    double pz = center.f_82481_ + Math.sin(angle) * rings[ring];
                    // Each column sits on the ground found near the impact height. The last
                    // argument is false only for each ring's first column.
                    CrabSkillEntity.spawn(level, crab, CrabSkillEntity.SALT,
                            new Vec3(px, ground(px, pz, center.f_82480_), pz), Vec3.f_82478_, 0.0f, 3 + ring * 5, null, i != 0);
                }
            }
        }
    }

    private void tickRush(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        // Until tick 10 the rush direction follows the target. From tick 11 it is locked, so the
        // scuttle commits to where the target stood.
        if (t <= 10) {
            Vec3 toTarget = target.m_20182_().m_82546_(crab.m_20182_());
            rushDir = new Vec3(toTarget.f_82479_, 0.0, toTarget.f_82481_).m_82541_();
            // rushFacing is rushDir turned a quarter turn, so the king faces sideways while moving
            // along rushDir. On the client, the right vector of that facing works out to rushDir
            // again.
            rushFacing = new Vec3(rushDir.f_82481_, 0.0, -rushDir.f_82479_);
            crab.faceDragonTowards(crab.m_20185_() + rushFacing.f_82479_ * 5.0, crab.m_20189_() + rushFacing.f_82481_ * 5.0, 18.0f);
        } else {
            crab.faceDragonTowards(crab.m_20185_() + rushFacing.f_82479_ * 5.0, crab.m_20189_() + rushFacing.f_82481_ * 5.0, 30.0f);
        }
        if (t == 4) {
            ModSounds.play(level, "crab_snap", crab.m_20185_(), crab.m_20186_() + 1.0, crab.m_20189_(), 1.5f, 0.8f);
        }
        // The constant -0.3 vertical motion keeps the king pressed to the ground during the
        // charge.
        if (t >= RUSH_START && t < RUSH_END) {
            crab.m_6478_(MoverType.SELF, new Vec3(rushDir.f_82479_ * 0.85, -0.3, rushDir.f_82481_ * 0.85));
            if (t % 3 == 0) {
                ModSounds.play(level, "crab_scuttle", crab.m_20185_(), crab.m_20186_(), crab.m_20189_(), 1.5f, 1.2f);
            }
            AABB box = crab.m_20191_().m_82377_(0.8, 0.5, 0.8);
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, box, crab::canDragonSkillHit)) {
                // hits.add runs first, so each entity is tried once per rush. One that takes no
                // damage is not tried again.
                if (hits.add(hit.m_19879_()) && hit.m_6469_(source(), 13.0f)) {
                    RebornMobEntity.applyBossKnockback(hit, new Vec3(rushDir.f_82479_ * 0.7, 0.225, rushDir.f_82481_ * 0.7));
                    hit.f_19864_ = true;
                    ModSounds.play(level, "crab_snap_hit", hit.m_20185_(), hit.m_20186_(), hit.m_20189_(), 1.5f, 0.8f);
                    level.m_7605_(crab, EVENT_RUSH_HIT);
                }
            }
            // Jumping skillTicks to RUSH_END ends the movement window on a wall. The remaining
            // ticks of the 46-tick duration then play out standing still.
            if (crab.f_19862_) {
                skillTicks = RUSH_END; // wall = done
            }
        }
        // Zeroes leftover velocity when the scuttle runs its full course.
        if (t == RUSH_END) {
            crab.m_20256_(Vec3.f_82478_);
        }
    }

    private void tickBubbles(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0f);
        // Shots fire from tick 14 to 32. A step of 3 gives 7 bubbles and a step of 2 gives 10.
        int every = 3;
        if (enraged()) {
            every = 2; // bubble-hell
        }
        if (t >= 14 && t <= 32 && (t - 14) % every == 0) {
            Vec3 fwd = forward();
            Vec3 mouth = crab.m_20182_().m_82549_(fwd.m_82490_(1.6)).m_82520_(0.0, 1.8, 0.0);
            Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0).m_82546_(mouth).m_82541_();
            // Fan the volley's streams horizontally across the volley.
            double spread = Math.toRadians(Mth.m_14031_((t - 14) * 0.7f) * 30.0f);
            // Mth sine takes radians, so the swing angle oscillates between ±30 degrees. Example:
            // tick 14 gives 0, and tick 17 gives sin(2.1) × 30 ≈ 25.9 degrees.
            double cos = Math.cos(spread);
            double sin = Math.sin(spread);
            // Rotates the aim around the vertical axis by the swing angle and keeps its vertical
            // part, then renormalises.
            Vec3 dir = new Vec3(aim.f_82479_ * cos - aim.f_82481_ * sin, aim.f_82480_,
                    aim.f_82479_ * sin + aim.f_82481_ * cos).m_82541_();
            // A speed of 0.38 plus a 0.08 upward kick, aimed from 1.6 ahead and 1.8 up toward the
            // target's mid-height.
            Vec3 velocity = dir.m_82490_(0.38).m_82520_(0.0, 0.08, 0.0);
            CrabSkillEntity.spawn(level, crab, CrabSkillEntity.BUBBLE, mouth, velocity, 0.0f, 0, target, false);
            ModSounds.play(level, "crab_spit", mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 1.0f, 1.0f + crab.m_217043_().m_188501_() * 0.3f);
        }
    }

    private void tickGeyser(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0f);
        // Drums fire only on ticks listed in DRUM_TICKS. Every other tick only turns the king.
        for (int d = 0; d < DRUM_TICKS.length; d++) {
            if (t != DRUM_TICKS[d]) {
                continue;
            }
            level.m_7605_(crab, EVENT_DRUM);
            ModSounds.play(level, "crab_slam", crab.m_20185_(), crab.m_20186_(), crab.m_20189_(), 1.2f, 1.3f);
            // Enraged drums raise 2 columns each, so 8 instead of 4 over the move.
            int volley = 1;
            if (enraged()) {
                volley = 2;
            }
            RandomSource rand = crab.m_217043_();
            for (int c = 0; c < volley; c++) {
                // The first column of the first drum leads the target by its current velocity
                // times 12. Every other column lands at a random spot 1.5 to 4.5 blocks around the
                // target.
                Vec3 v = target.m_20184_().m_82542_(12.0, 0.0, 12.0);
                double px = target.m_20185_() + v.f_82479_;
                double pz = target.m_20189_() + v.f_82481_;
                // d and c start at 0, so only the first column is aimed. The last spawn argument
                // is false only for each drum's first column.
                if (d > 0 || c > 0) {
                    double angle = rand.m_188500_() * Math.PI * 2.0;
                    double radius = 1.5 + rand.m_188500_() * 3.0;
                    px = target.m_20185_() + Math.cos(angle) * radius;
                    pz = target.m_20189_() + Math.sin(angle) * radius;
                }
                CrabSkillEntity.spawn(level, crab, CrabSkillEntity.GEYSER,
                        new Vec3(px, ground(px, pz, target.m_20186_()), pz), Vec3.f_82478_, 0.0f, 16, null, c != 0);
            }
        }
    }

    private void tickTidal(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        if (t <= 18) {
            crab.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0f);
        }
        // Aim freezes after tick 18, and the wave leaves 2.5 blocks ahead at tick 24. The client's
        // brine spray stops just before, at tick 22.
        if (t == 24) {
            Vec3 fwd = forward();
            Vec3 start = crab.m_20182_().m_82549_(fwd.m_82490_(2.5));
            float yaw = crab.f_20883_;
            // Enraged casts add lanes 35 degrees either side of the body yaw, all starting from
            // the same point.
            float[] lanes = {yaw};
            if (enraged()) {
                lanes = new float[]{yaw - 35.0f, yaw, yaw + 35.0f};
            }
            for (float laneYaw : lanes) {
                CrabSkillEntity.spawn(level, crab, CrabSkillEntity.WAVE, start, Vec3.f_82478_, laneYaw, 0, null, false);
            }
            ModSounds.play(level, "crab_slam", start.f_82479_, start.f_82480_, start.f_82481_, 2.5f, 0.9f);
            ModSounds.play(level, "crab_wave", start.f_82479_, start.f_82480_, start.f_82481_, 3.0f, 0.8f);
            level.m_7605_(crab, EVENT_TIDAL);
        }
    }

    private void tickEnrage(ServerLevel level) {
        // The roar at tick 4 comes 16 ticks before the shockwave at tick 20.
        if (skillTicks == 4) {
            ModSounds.play(level, "crab_roar", crab.m_20185_(), crab.m_20186_() + 1.5, crab.m_20189_(), 4.0f, 1.0f);
        }
        if (skillTicks == 20) {
            // The shockwave deals no damage. It only pushes everything in a box reaching 7 blocks
            // out and 3 up.
            AABB box = crab.m_20191_().m_82377_(7.0, 3.0, 7.0);
            for (LivingEntity hit : level.m_6443_(LivingEntity.class, box, crab::canDragonSkillHit)) {
                Vec3 out = hit.m_20182_().m_82546_(crab.m_20182_());
                // Push is flat and outward from the king at strength 0.7, plus a 0.25 lift.
                out = new Vec3(out.f_82479_, 0.0, out.f_82481_).m_82541_().m_82490_(0.7);
                RebornMobEntity.applyBossKnockback(hit, new Vec3(out.f_82479_, 0.25, out.f_82481_));
                hit.f_19864_ = true;
            }
            // Summon three salt crabs around the king.
            for (int i = 0; i < 3; i++) {
                // Three points 120 degrees apart on a 3-block circle, rotated by body yaw. Each
                // gets a lackey and a geyser column.
                double angle = Math.toRadians(crab.f_20883_) + Math.PI * 2.0 * i / 3.0;
                double x = crab.m_20185_() + Math.cos(angle) * 3.0;
                double z = crab.m_20189_() + Math.sin(angle) * 3.0;
                RebornMobEntity lackey = ModEntities.MOBS.get("saltcrab").get()
                        .m_20615_(level);
                // A failed create skips the lackey, but its geyser column still spawns.
                if (lackey != null) {
                    lackey.m_7678_(x, ground(x, z, crab.m_20186_()), z, crab.m_146908_(), 0.0f);
                    level.m_7967_(lackey);
                }
                CrabSkillEntity.spawn(level, crab, CrabSkillEntity.GEYSER,
                        new Vec3(x, ground(x, z, crab.m_20186_()), z), Vec3.f_82478_, 0.0f, 0, null, true);
            }
            level.m_7605_(crab, EVENT_ENRAGE);
        }
    }

    // — Client-side event handling & particles —

    static boolean isEvent(byte id) {
        // Only range-checks the byte. Any new event has to extend this contiguous range.
        return id >= EVENT_PINCER_LEFT && id <= EVENT_ENRAGE;
    }

    void clientTick() {
        int skill = crab.getCrabSkill();
        // The server sets the skill back to 0 and idles for at least 9 ticks before picking again.
        // So even a repeated skill passes through 0, and the counter restarts at 1, in step with
        // server skillTicks.
        if (skill != clientSkill) {
            clientSkill = skill;
            clientTicks = 0;
        }
        clientTicks++;
        int t = clientTicks;
        Level level = crab.m_9236_();
        RandomSource rand = crab.m_217043_();
        Vec3 center = crab.m_20182_();
        Vec3 fwd = forward();
        // Flat perpendicular to the facing. During a rush it equals the scuttle direction, as
        // derived in tickRush.
        Vec3 right = new Vec3(-fwd.f_82481_, 0.0, fwd.f_82479_);
        // Rush: warning stripe along the path, then dust and shards trailing the scuttle.
        if (skill == RUSH) {
            // The warning stripe shows on ticks 8, 10 and 12, just before movement starts after
            // RUSH_START.
            if (t >= 8 && t <= RUSH_START && t % 2 == 0) {
                // Marks 3, 6, 9, 12 and 15 blocks along the path.
                for (double d = 3.0; d <= 15.0; d += 3.0) { // warning stripe along the path
                    level.m_6485_(ModParticles.SALT_WARNING.get(), true,
                            center.f_82479_ + right.f_82479_ * d, center.f_82480_ + 0.1,
                            center.f_82481_ + right.f_82481_ * d, 1.4, 5, 0.0);
                }
            }
            // Matches the server's movement window, shifted by one tick.
            if (t > RUSH_START && t <= RUSH_END) {
                // Offset 1.5 blocks against the travel direction, with puffs at the front and back
                // ±1.2 along the facing, drifting backward.
                Vec3 behind = center.m_82546_(right.m_82490_(1.5));
                level.m_7106_(ParticleTypes.f_123796_, behind.f_82479_ + fwd.f_82479_ * 1.2, center.f_82480_ + 0.2,
                        behind.f_82481_ + fwd.f_82481_ * 1.2, -right.f_82479_ * 0.1, 0.03, -right.f_82481_ * 0.1);
                level.m_7106_(ParticleTypes.f_123796_, behind.f_82479_ - fwd.f_82479_ * 1.2, center.f_82480_ + 0.2,
                        behind.f_82481_ - fwd.f_82481_ * 1.2, -right.f_82479_ * 0.1, 0.03, -right.f_82481_ * 0.1);
                level.m_7106_(ModParticles.SALT_SHARD.get(), center.f_82479_, center.f_82480_ + 0.4,
                        center.f_82481_, rand.m_188583_() * 0.1, 0.25, rand.m_188583_() * 0.1);
            }
        }
        // Slam: particles drawn into both raised claws during the wind-up.
        if (skill == SLAM && t < 15 && t % 2 == 0) {
            for (int claw = -1; claw <= 1; claw += 2) {
                // One node per claw, 1.6 blocks to each side and 3.6 up.
                Vec3 node = center.m_82549_(right.m_82490_(1.6 * claw)).m_82520_(0.0, 3.6, 0.0);
                Vec3 start = node.m_82520_(rand.m_188583_() * 1.5, rand.m_188583_() * 1.5, rand.m_188583_() * 1.5);
                // Each particle starts at a random offset and moves 18% of the way back toward its
                // claw per tick of velocity, so the spray converges before the impact at tick 18.
                Vec3 velocity = node.m_82546_(start).m_82490_(0.18);
                level.m_7106_(ParticleTypes.f_123810_, start.f_82479_, start.f_82480_, start.f_82481_,
                        velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
            }
        }
        // Tidal: brine spray rising in front of the king before the wave.
        if (skill == TIDAL && t < 22) {
            // Random spots 2 to 4 blocks ahead and spread sideways.
            Vec3 spot = center.m_82549_(fwd.m_82490_(2.0 + rand.m_188500_() * 2.0))
                    .m_82549_(right.m_82490_(rand.m_188583_() * 2.5));
            level.m_7106_(ModParticles.SALT_SPRAY.get(), spot.f_82479_, center.f_82480_ + 0.2, spot.f_82481_,
                    0.0, 0.15, 0.0);
            level.m_7106_(ParticleTypes.f_123810_, spot.f_82479_, center.f_82480_ + 0.1, spot.f_82481_, 0.0, 0.1, 0.0);
        }
        // Geyser: salt shards circling the crown.
        if (skill == GEYSER && t % 3 == 0) {
            Vec3 crown = center.m_82520_(0.0, 3.0, 0.0);
            // The angle advances 0.4 radians per tick and a shard spawns every 3 ticks, so
            // successive shards step around a 1.2-block circle over the crown.
            double angle = t * 0.4;
            level.m_7106_(ModParticles.SALT_SHARD.get(), crown.f_82479_ + Math.cos(angle) * 1.2,
                    crown.f_82480_, crown.f_82481_ + Math.sin(angle) * 1.2, 0.0, 0.05, 0.0);
        }
        // Enraged: a continuous brine mist.
        if (crab.isCrabEnraged() && crab.f_19797_ % 3 == 0) {
            // Uses the entity's own tick count, so the mist runs whether or not a skill is active.
            level.m_7106_(ParticleTypes.f_123810_, center.f_82479_ + rand.m_188583_() * 1.5,
                    center.f_82480_ + 0.5 + rand.m_188500_() * 1.5, center.f_82481_ + rand.m_188583_() * 1.5, 0.0, 0.05, 0.0);
            level.m_7106_(ModParticles.SALT_SPRAY.get(), center.f_82479_ + rand.m_188583_() * 1.5,
                    center.f_82480_ + 0.3, center.f_82481_ + rand.m_188583_() * 1.5, 0.0, 0.1, 0.0);
        }
    }

    void handleEvent(byte id) {
        Level level = crab.m_9236_();
        RandomSource rand = crab.m_217043_();
        Vec3 center = crab.m_20182_();
        Vec3 fwd = forward();
        float yaw = crab.f_20883_;
        if (id == EVENT_PINCER_LEFT || id == EVENT_PINCER_RIGHT) {
            // The left snap draws at +1 along the side vector and the right snap at -1. Both sit
            // 2.4 blocks ahead and 1.2 up.
            double side = id == EVENT_PINCER_LEFT ? 1.0 : -1.0;
            Vec3 node = center.m_82549_(fwd.m_82490_(2.4)).m_82520_(0.0, 1.2, 0.0);
            // Two pinch particles at the same claw position, differing only in the last parameter,
            // 0 and 1.
            Vec3 clawPos = node.m_82520_(-fwd.f_82481_ * 0.6 * side, 0.0, fwd.f_82479_ * 0.6 * side);
            level.m_6485_(ModParticles.CRAB_PINCH.get(), true, clawPos.f_82479_, clawPos.f_82480_,
                    clawPos.f_82481_, 1.1, yaw, 0.0);
            level.m_6485_(ModParticles.CRAB_PINCH.get(), true, clawPos.f_82479_, clawPos.f_82480_,
                    clawPos.f_82481_, 1.1, yaw, 1.0);
            for (int i = 0; i < 10; i++) {
                level.m_7106_(ModParticles.SALT_SPRAY.get(), node.f_82479_, node.f_82480_, node.f_82481_,
                        rand.m_188583_() * 0.2, rand.m_188500_() * 0.25, rand.m_188583_() * 0.2);
                level.m_7106_(ModParticles.SALT_SHARD.get(), node.f_82479_, node.f_82480_, node.f_82481_,
                        rand.m_188583_() * 0.15, rand.m_188500_() * 0.3, rand.m_188583_() * 0.15);
            }
        } else if (id == EVENT_SLAM) {
            // Same 2.6-block offset as the server slam centre, so the rings line up with the
            // damage circle.
            Vec3 ringCenter = center.m_82549_(fwd.m_82490_(2.6));
            level.m_6485_(ModParticles.SALT_RING.get(), true, ringCenter.f_82479_, ringCenter.f_82480_ + 0.15,
                    ringCenter.f_82481_, 7.0, 14, 0.0);
            level.m_6485_(ModParticles.SALT_RING.get(), true, ringCenter.f_82479_, ringCenter.f_82480_ + 0.2,
                    ringCenter.f_82481_, 4.0, 10, 0.0);
            DragonSkillEntity.spawnQuakeRing(level, ringCenter.f_82479_, ringCenter.f_82480_, ringCenter.f_82481_,
                    0.0, 3.2, 0.38, rand);
            for (int i = 0; i < 24; i++) {
                double ang = rand.m_188500_() * Math.PI * 2.0;
                level.m_7106_(ModParticles.SALT_SPRAY.get(), ringCenter.f_82479_ + Math.cos(ang) * 1.5,
                        ringCenter.f_82480_ + 0.3, ringCenter.f_82481_ + Math.sin(ang) * 1.5,
                        Math.cos(ang) * 0.3, 0.4, Math.sin(ang) * 0.3);
                level.m_7106_(ModParticles.SALT_SHARD.get(), ringCenter.f_82479_, ringCenter.f_82480_ + 0.3, ringCenter.f_82481_,
                        Math.cos(ang) * 0.35, 0.4 + rand.m_188500_() * 0.3, Math.sin(ang) * 0.35);
            }
        } else if (id == EVENT_RUSH_HIT) {
            Vec3 hit = center.m_82520_(0.0, 1.0, 0.0);
            level.m_6485_(ModParticles.SALT_RING.get(), true, hit.f_82479_, hit.f_82480_, hit.f_82481_, 3.0, 8, 0.0);
            for (int i = 0; i < 12; i++) {
                level.m_7106_(ModParticles.SALT_SHARD.get(), hit.f_82479_, hit.f_82480_, hit.f_82481_,
                        rand.m_188583_() * 0.25, rand.m_188500_() * 0.3, rand.m_188583_() * 0.25);
            }
        } else if (id == EVENT_DRUM) {
            // Drawn at a fixed spot ahead of the king, not at the geyser columns.
            Vec3 point = center.m_82549_(fwd.m_82490_(2.4));
            level.m_6485_(ModParticles.SALT_RING.get(), true, point.f_82479_, point.f_82480_ + 0.15, point.f_82481_, 2.5, 8, 0.0);
            for (int i = 0; i < 8; i++) {
                level.m_7106_(ModParticles.SALT_SPRAY.get(), point.f_82479_ + rand.m_188583_(), point.f_82480_ + 0.2,
                        point.f_82481_ + rand.m_188583_(), 0.0, 0.3, 0.0);
            }
        } else if (id == EVENT_TIDAL) {
            // Same 2.5-block offset as the tidal wave's start point.
            Vec3 point = center.m_82549_(fwd.m_82490_(2.5));
            level.m_6485_(ModParticles.SALT_RING.get(), true, point.f_82479_, point.f_82480_ + 0.15, point.f_82481_, 5.0, 10, 0.0);
            for (int i = 0; i < 30; i++) {
                level.m_7106_(ModParticles.SALT_SPRAY.get(), point.f_82479_ + rand.m_188583_() * 2.0, point.f_82480_ + 0.3,
                        point.f_82481_ + rand.m_188583_() * 2.0, fwd.f_82479_ * 0.3, 0.4, fwd.f_82481_ * 0.3);
            }
        } else if (id == EVENT_ENRAGE) {
            level.m_6485_(ModParticles.SALT_RING.get(), true, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_, 9.0, 16, 0.0);
            level.m_6485_(ModParticles.SALT_RING.get(), true, center.f_82479_, center.f_82480_ + 1.5, center.f_82481_, 6.0, 12, 0.0);
            for (int i = 0; i < 40; i++) {
                double ang = rand.m_188500_() * Math.PI * 2.0;
                level.m_7106_(ModParticles.SALT_SPRAY.get(), center.f_82479_, center.f_82480_ + 1.0, center.f_82481_,
                        Math.cos(ang) * 0.4, 0.4, Math.sin(ang) * 0.4);
                level.m_7106_(ModParticles.SALT_SHARD.get(), center.f_82479_, center.f_82480_ + 1.5, center.f_82481_,
                        Math.cos(ang) * 0.3, 0.3 + rand.m_188500_() * 0.4, Math.sin(ang) * 0.3);
            }
        }
    }

    /**
     * Runs the crab king's combat every tick while it has a living target.
     */
    static final class CombatGoal extends Goal {
        private final RebornMobEntity crab;

        CombatGoal(RebornMobEntity crab) {
            this.crab = crab;
            // Holding MOVE and LOOK keeps goals that use those flags from moving or turning the
            // king during combat.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = crab.m_5448_();
            return target != null && target.m_6084_();
        }

        @Override
        public boolean m_8045_() {
            // Keeps running only while the same condition holds: a target exists and is alive.
            return m_8036_();
        }

        @Override
        public boolean m_183429_() {
            // Cooldowns, gap and skill timings all count single ticks, so the goal asks to be
            // ticked every tick.
            return true;
        }

        @Override
        public void m_8041_() {
            // Losing the target mid-skill clears the skill and the path. The move does not resume
            // when a new target is found.
            crab.getCrabCombat().stop();
            crab.m_21573_().m_26573_();
        }

        @Override
        public void m_8037_() {
            crab.getCrabCombat().tick(crab.m_5448_());
        }
    }
}
