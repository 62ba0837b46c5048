/*
 * Runs a boss fight as a per-tick state machine on the server and mirrors its visuals on the
 * client. CombatGoal calls tick each server tick while a live target exists. tick counts down
 * cooldowns, then either runs tickIdle, which chases the target and after a gap picks a weighted
 * random ready skill, or advances the active skill's handler by skillTicks until DURATION is
 * reached, after which stop runs and a new gap is set. Skill handlers deal damage through
 * damageCircle, hitArc or inline box scans, using the hits and novaHits sets to limit repeat
 * damage, and broadcast byte events. On the client, handleEvent reacts to those bytes and records
 * start ticks that clientTick reads against its own counter to draw particles over the following
 * frames.
 */
package com.welvozo.entity;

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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Combat logic of the spirit. The fight is a repeating loop — approach, pick a skill,
 * perform it, idle — so every decision funnels through one tick machine.
 *
 * <p>Skill handlers reuse shared primitives ({@link DragonSkillEntity} quake effects and the
 * knockback helper in {@link RebornMobEntity}); the spirit owns the parts specific to it:
 * melee arcs, the dash and the enrage pulse.</p>
 */
final class SpiritCombat {

    /**
     * Skill ids. Each id is also the index into DURATION, COOLDOWN, ANIMATIONS and cooldowns, and
     * 0 means no skill, so those arrays keep a placeholder at index 0.
     */
    static final int SLASH = 1, CLEAVE = 2, RUNES = 3, DASH = 4, SKYFALL = 5, NOVA = 6, ENRAGE = 7;

    // Duration in ticks and per-skill cooldown (ticks).
    private static final int[] DURATION = {0, 34, 46, 56, 40, 70, 64, 40};
    /**
     * When enraged these are scaled by 0.65 and rounded, so CLEAVE's 130 becomes 84.5 and then 85
     * ticks. ENRAGE has 0 because tickIdle only picks it while the enraged flag is still false.
     */
    private static final int[] COOLDOWN = {0, 40, 130, 160, 140, 300, 240, 0};

    /**
     * getAnimation prefixes these with animation.spirit.; index 0 stays empty so id 0 maps to
     * nothing.
     */
    private static final String[] ANIMATIONS = {
            "", "skill_slash", "skill_cleave", "skill_runes", "skill_dash", "skill_skyfall", "skill_nova", "enrage"
    };

    // ---- entity events broadcast to clients ----
    static final byte EVENT_SLASH_1 = 110;
    static final byte EVENT_SLASH_2 = 111;
    static final byte EVENT_CLEAVE = 112;
    static final byte EVENT_RUNES = 113;
    static final byte EVENT_DASH_BURST = 114;
    static final byte EVENT_SKY_FLASH = 115;
    static final byte EVENT_NOVA = 116; // 116..118, one per pulse
    /**
     * isEvent accepts the whole 110..119 range, so any new event byte must stay inside it or that
     * check must widen.
     */
    static final byte EVENT_ENRAGE = 119;

    /**
     * The cleave line is 14 one-block steps long. The server runs it on ticks 21 to 34 and the
     * client at ages 1 to 14.
     */
    private static final int CLEAVE_LENGTH = 14;
    /**
     * Ring radius grows 0.9 per tick of age, so with NOVA_LIFE 18 a ring reaches 18 × 0.9 = 16.2
     * blocks before it stops hitting.
     */
    private static final double NOVA_SPEED = 0.9;
    private static final int NOVA_LIFE = 18;
    /**
     * Skill ticks at which the three rings start. The last ring ends at 40 + 18 = 58, inside
     * NOVA's 64-tick duration.
     */
    private static final int[] NOVA_STARTS = {20, 30, 40};
    /**
     * The dash moves on ticks 12 to 19, which is eight ticks, and its path eruption fires at
     * DASH_END + 10 = 30.
     */
    private static final int DASH_START = 12;
    private static final int DASH_END = 20;
    /**
     * NBT key for the enraged flag, written by save and read by load.
     */
    private static final String ENRAGE_TAG = "reborn_spirit_enraged";

    private final RebornMobEntity spirit;
    /**
     * Remaining cooldown per skill id. Index 0 is never decremented or read.
     */
    private final int[] cooldowns = new int[8];
    /**
     * Entity ids already damaged by the current skill, used by the cleave line and the dash. It is
     * cleared whenever a skill is picked and again at the end of the lunge.
     */
    private final Set<Integer> hits = new HashSet<>();
    /**
     * One hit set per nova ring, so an entity can be struck once by each of the three rings, which
     * is up to three hits per cast.
     */
    private final List<Set<Integer>> novaHits = new ArrayList<>();
    /**
     * Ticks into the active skill. tick increments it before calling the handler, so handlers
     * first see 1.
     */
    private int skillTicks;
    /**
     * Idle ticks left before a skill may be picked: 30 before the first pick, then 16 after each
     * skill, or 9 once enraged.
     */
    private int gap = 30;
    private boolean enraged;
    private Vec3 dashDir = Vec3.f_82478_;
    /**
     * Horizontal step per tick of the dash, fixed once at DASH_START.
     */
    private double dashSpeed;
    // Cleave hazard line, captured at impact.
    private Vec3 cleaveOrigin = Vec3.f_82478_;
    private Vec3 cleaveDir = Vec3.f_82478_;

    // ---- client-side state for particle effects ----
    private int clientSkill;
    private int clientTicks;
    /**
     * The -100 start keeps the computed age far outside every effect window until handleEvent
     * records a real start tick.
     */
    private int clientCleaveStart = -100;
    private Vec3 clientCleaveOrigin = Vec3.f_82478_;
    private Vec3 clientCleaveDir = Vec3.f_82478_;
    /**
     * One start tick per nova ring, using the same -100 sentinel.
     */
    private final int[] clientNovaStarts = {-100, -100, -100};

    SpiritCombat(RebornMobEntity spirit) {
        this.spirit = spirit;
        // Creates one set per NOVA_STARTS entry, so novaHits.get(i) lines up with ring i in
        // tickNova.
        for (int i = 0; i < NOVA_STARTS.length; i++) novaHits.add(new HashSet<>());
    }

    // ---- animation and persistence hooks for RebornMobEntity ----

    static String getAnimation(int skill) {
        // Returns an empty string for 0 or any id outside 1..7, so an unknown skill never indexes
        // past the array.
        return skill > 0 && skill < ANIMATIONS.length ? "animation.spirit." + ANIMATIONS[skill] : "";
    }

    void save(CompoundTag tag) {
        tag.m_128379_(ENRAGE_TAG, enraged);
    }

    /**
     * A tag without the key reads as false, so the spirit then starts unenraged.
     */
    void load(CompoundTag tag) {
        enraged = tag.m_128471_(ENRAGE_TAG);
    }

    /**
     * Ends the current skill by resetting the counter and setting the boss skill to 0, which tick
     * treats as idle. tick calls it when a skill runs out, and the goal calls it when it stops.
     */
    void stop() {
        skillTicks = 0;
        spirit.setBossSkill(0);
    }

    private Vec3 forward() {
        // Converts the body yaw from degrees to radians. (-sin, 0, cos) is then a unit vector on
        // the ground plane, so yaw 0 gives (0, 0, 1).
        float yaw = spirit.f_20883_ * 0.017453292F;
        return new Vec3(-Mth.m_14031_(yaw), 0.0, Mth.m_14089_(yaw));
    }

    private float damage(float multiplier) {
        // Scales the spirit's attribute value by the multiplier: with a value of 10, damage(1.3F)
        // gives 13.
        return (float) spirit.m_21133_(Attributes.f_22281_) * multiplier;
    }

    private DamageSource source() {
        return spirit.m_269291_().m_269333_(spirit);
    }

    // ---- driver: ticked via CombatGoal ----

    void tick(LivingEntity target) {
        // Cooldowns also count down while a skill is running, so a long skill uses up the
        // cooldowns of the others.
        for (int i = 1; i < cooldowns.length; i++) {
            if (cooldowns[i] > 0) cooldowns[i]--;
        }
        int skill = spirit.getSpiritSkill();
        if (skill == 0) {
            tickIdle(target);
            return;
        }
        // Any nonzero id runs a skill. Navigation is halted every tick so the handlers alone
        // control movement.
        spirit.m_21573_().m_26573_();
        skillTicks++;
        // Handlers run only with a server level, but skillTicks and the duration check below
        // advance in either case.
        if (spirit.m_9236_() instanceof ServerLevel level) {
            switch (skill) {
                case SLASH -> tickSlash(target);
                case CLEAVE -> tickCleave(target);
                case RUNES -> tickRunes(level, target);
                case DASH -> tickDash(target);
                case SKYFALL -> tickSkyfall(level, target);
                case NOVA -> tickNova();
                default -> tickEnrage();
            }
        }
        // Example: SLASH lasts 34 ticks, so its handler sees ticks 1 to 34. stop then runs, and 16
        // idle ticks pass (9 when enraged) before the next pick.
        if (skillTicks >= DURATION[skill]) {
            stop();
            gap = enraged ? 9 : 16;
        }
    }

    private void tickIdle(LivingEntity target) {
        double dist = spirit.m_20270_(target);
        spirit.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // Farther than 4 blocks, the spirit repaths every 8th tick or whenever its path is done;
        // closer than that it halts. This chasing continues during the gap.
        if (dist > 4.0) {
            if (spirit.f_19797_ % 8 == 0 || spirit.m_21573_().m_26571_()) {
                spirit.m_21573_().m_5624_(target, 0.75);
            }
        } else {
            spirit.m_21573_().m_26573_();
        }
        if (gap > 0) {
            gap--;
            return;
        }

        int pick = 0;
        // Dropping to half health forces ENRAGE ahead of every other skill. The flag is set at the
        // pick, not when the pulse lands, so ENRAGE is chosen once.
        if (!enraged && spirit.m_21223_() <= spirit.m_21233_() * 0.5F) {
            pick = ENRAGE;
            enraged = true;
        } else {
            // Weighted pick where each list entry is one lot, so SLASH counts triple and DASH
            // double. At distance 3 the list holds three SLASH, CLEAVE and NOVA, giving SLASH 3 in
            // 5. At distance 6 it holds CLEAVE, NOVA, RUNES and SKYFALL, each 1 in 4.
            List<Integer> ready = new ArrayList<>();
            if (dist <= 5.5 && cooldowns[SLASH] <= 0) { ready.add(SLASH); ready.add(SLASH); ready.add(SLASH); }
            if (dist <= 9.0 && cooldowns[CLEAVE] <= 0) ready.add(CLEAVE);
            if (dist <= 8.0 && cooldowns[NOVA] <= 0) ready.add(NOVA);
            if (dist >= 7.0 && dist <= 22.0 && cooldowns[DASH] <= 0) { ready.add(DASH); ready.add(DASH); }
            if (dist >= 5.0 && cooldowns[RUNES] <= 0) ready.add(RUNES);
            if (dist >= 4.0 && cooldowns[SKYFALL] <= 0) ready.add(SKYFALL);
            if (!ready.isEmpty()) pick = ready.get(spirit.m_217043_().m_188503_(ready.size()));
        }
        // With nothing ready, gap stays 0, so the pick is retried on the next tick.
        if (pick == 0) return;

        int cooldown = COOLDOWN[pick];
        // Math.round on the scaled float: 40 becomes 26 and 300 becomes 195.
        if (enraged) cooldown = Math.round(cooldown * 0.65F);
        cooldowns[pick] = cooldown;
        skillTicks = 0;
        // Hit sets are reset for the new skill so ids left from the previous skill cannot block
        // new hits.
        hits.clear();
        for (Set<Integer> set : novaHits) set.clear();
        spirit.m_21573_().m_26573_();
        spirit.setBossSkill(pick);
    }

    // ---- skill: twin slash — one sweep, then a second sweep in the opposite direction ----

    private void tickSlash(LivingEntity target) {
        int t = skillTicks;
        // Tracks the target through tick 9 and again on ticks 13 to 16, so the second sweep is
        // re-aimed. Hits land on ticks 11 and 18; the second is 15% stronger and pushes the other
        // way.
        if (t <= 9 || (t >= 13 && t <= 16)) {
            spirit.faceDragonTowards(target.m_20185_(), target.m_20189_(), 15.0F);
        }
        if (t == 2) {
            ModSounds.play(spirit.m_9236_(), "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 1.0F, 1.4F);
        }
        if (t == 11 || t == 18) {
            boolean second = t == 18;
            hitArc(6.0, damage(second ? 1.15F : 1.0F), second);
            ModSounds.play(spirit.m_9236_(), "spirit_slash", spirit.m_20185_(), spirit.m_20186_() + 1.5, spirit.m_20189_(), 2.0F, 1.0F);
            spirit.m_9236_().m_7605_(spirit, second ? EVENT_SLASH_2 : EVENT_SLASH_1);
        }
    }

    /** Damages entities within range in front of the spirit and pushes them sideways. */
    private void hitArc(double range, float amount, boolean leftToRight) {
        Vec3 f = forward();
        // sideAxis is f turned a quarter turn, negated for the second sweep so the sideways push
        // follows that sweep's direction.
        Vec3 sideAxis = new Vec3(f.f_82481_, 0.0, -f.f_82479_);
        if (leftToRight) sideAxis = sideAxis.m_82548_();
        // A broad box, 2 blocks up and down. The checks below narrow it to the horizontal range
        // and the front arc.
        AABB box = spirit.m_20191_().m_82377_(range, 2.0, range);
        boolean any = false;
        for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
            Vec3 toVictim = victim.m_20182_().m_82546_(spirit.m_20182_());
            Vec3 flat = new Vec3(toVictim.f_82479_, 0.0, toVictim.f_82481_);
            double dist = flat.m_82553_();
            if (dist > range) continue;
            // A dot product below -0.35 means more than about 110 degrees off the facing. Victims
            // within 1 block are hit whatever their angle.
            if (dist > 1.0 && flat.m_82541_().m_82526_(f) < -0.35) continue; // skip behind-ish entities
            if (victim.m_6469_(source(), amount)) {
                any = true;
                // Pushes 0.3 sideways, 0.25 forward and 0.15 up, only for victims whose hurt call
                // returned true.
                Vec3 push = sideAxis.m_82490_(0.3).m_82549_(f.m_82490_(0.25));
                RebornMobEntity.applyBossKnockback(victim, new Vec3(push.f_82479_, 0.15, push.f_82481_));
            }
        }
        if (any) {
            ModSounds.play(spirit.m_9236_(), "spirit_slash_hit", spirit.m_20185_(), spirit.m_20186_() + 1.0, spirit.m_20189_(), 1.5F, 1.0F);
        }
    }

    // ---- skill: ground-slam cleave — impact ahead, then an erupting line ----

    private void tickCleave(LivingEntity target) {
        int t = skillTicks;
        // Aims only through tick 16, so the impact at tick 20 lands along the last facing.
        if (t <= 16) {
            spirit.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0F);
        }
        if (t == 2) {
            ModSounds.play(spirit.m_9236_(), "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 2.0F, 0.8F);
        }
        if (t == 14) {
            ModSounds.play(spirit.m_9236_(), "spirit_slash", spirit.m_20185_(), spirit.m_20186_() + 3.0, spirit.m_20189_(), 2.0F, 0.7F);
        }
        if (t == 20) {
            Vec3 f = forward();
            // Origin and direction are captured at impact, so the line keeps going straight even
            // if the spirit turns afterwards.
            cleaveDir = f;
            cleaveOrigin = spirit.m_20182_().m_82549_(f.m_82490_(2.5));
            // Impact AoE at the head of the line; the rest of the line deals damage as it erupts.
            damageCircle(cleaveOrigin, 3.0, damage(1.3F), 0.2, null);
            ModSounds.play(spirit.m_9236_(), "spirit_impact", cleaveOrigin.f_82479_, cleaveOrigin.f_82480_, cleaveOrigin.f_82481_, 3.0F, 1.0F);
            spirit.m_9236_().m_7605_(spirit, EVENT_CLEAVE);
        }
        // On ticks 21 to 34, step 1 to 14 moves the hit point one block per tick along cleaveDir.
        // The shared hits set limits line damage to once per entity. The impact passed no record,
        // so a victim caught by both takes both.
        if (t > 20 && t <= 20 + CLEAVE_LENGTH) {
            int step = t - 20;
            Vec3 point = cleaveOrigin.m_82549_(cleaveDir.m_82490_(step));
            damageCircle(point, 1.6, damage(0.9F), 0.35, hits);
            // Plays the eruption sound on steps 1, 4, 7, 10 and 13.
            if (step % 3 == 1) {
                ModSounds.play(spirit.m_9236_(), "spirit_erupt", point.f_82479_, point.f_82480_, point.f_82481_, 1.5F, 1.0F);
            }
        }
    }

    /**
     * The box reaches 2.5 blocks up and down; the squared horizontal test then keeps a true
     * circle. With a record, the id is added before the hurt call, so an entity counts as hit even
     * when that call returns false.
     */
    private void damageCircle(Vec3 center, double radius, float amount, double knock, Set<Integer> record) {
        AABB box = new AABB(center, center).m_82377_(radius, 2.5, radius);
        for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
            Vec3 delta = victim.m_20182_().m_82546_(center);
            if (delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_ > radius * radius) continue;
            if (record != null && !record.add(victim.m_19879_())) continue;
            if (victim.m_6469_(source(), amount)) {
                RebornMobEntity.applyBossKnockback(victim, new Vec3(0.0, knock, 0.0));
            }
        }
    }

    // ---- skill: seven-rune fan — runes released on staggered delays at the target ----

    private void tickRunes(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        spirit.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0F);
        // Keeps aiming every tick, but the whole volley spawns on tick 10 alone.
        if (t != 10) return;
        Vec3 f = forward();
        // right is f turned the opposite way from hitArc's unturned axis. Angles run 15° to 165°
        // in 25° steps, so cos × 2.6 sweeps from about 2.5 on one side to 2.5 on the other, while
        // sin × 1.8 lifts the middle rune highest (1.8 at 90°). The runes thus fan over the
        // spirit's head.
        Vec3 right = new Vec3(-f.f_82481_, 0.0, f.f_82479_);
        Vec3 spawn = spirit.m_20182_().m_82520_(0.0, 2.4, 0.0).m_82546_(f.m_82490_(0.6));
        for (int i = 0; i < 7; i++) {
            double angle = Math.toRadians(15.0 + i * 25.0);
            Vec3 offset = right.m_82490_(Math.cos(angle) * 2.6)
                    .m_82520_(0.0, Math.sin(angle) * 1.8, 0.0)
                    .m_82546_(f.m_82490_(0.4));
            // Initial velocity is the offset scaled by 0.19. The argument 14 + i × 3 takes the
            // values 14, 17, … 32 across the seven runes.
            SpiritSkillEntity.spawn(level, spirit, SpiritSkillEntity.RUNE, spawn, offset.m_82490_(0.19), 0.0, 14 + i * 3, target);
        }
        ModSounds.play(level, "spirit_rune_summon", spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 2.0F, 1.0F);
        level.m_7605_(spirit, EVENT_RUNES);
    }

    // ---- skill: dash — lunge with knockback, then an eruption along the path ----

    private void tickDash(LivingEntity target) {
        int t = skillTicks;
        // The spirit turns toward the target only before the lunge; the direction locks at
        // DASH_START.
        if (t < DASH_START) {
            spirit.faceDragonTowards(target.m_20185_(), target.m_20189_(), 20.0F);
        }
        if (t == 2) {
            ModSounds.play(spirit.m_9236_(), "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 1.5F, 1.2F);
        }
        if (t == DASH_START) {
            Vec3 toTarget = target.m_20182_().m_82546_(spirit.m_20182_());
            // For a target 10 blocks away, clamp(10 + 4, 8, 20) gives 14 blocks, so dashSpeed is
            // 14 / 8 = 1.75 per tick. The extra 4 blocks carry the line past the target's
            // position.
            double distance = Mth.m_14008_(toTarget.m_165924_() + 4.0, 8.0, 20.0);
            dashDir = forward();
            dashSpeed = distance / (DASH_END - DASH_START);
            // Stores the start point on the entity. The eruption at tick 30 and the client's
            // EVENT_DASH_BURST effect both read it back.
            spirit.setBossSkillPoint(spirit.m_20182_());
            ModSounds.play(spirit.m_9236_(), "spirit_dash", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 2.0F, 1.0F);
        }
        if (t >= DASH_START && t < DASH_END) {
            // Moves through MoverType.SELF with a -0.2 vertical component on each of the eight
            // moving ticks.
            spirit.m_6478_(MoverType.SELF, new Vec3(dashDir.f_82479_ * dashSpeed, -0.2, dashDir.f_82481_ * dashSpeed));
            AABB box = spirit.m_20191_().m_82377_(1.5, 0.5, 1.5);
            for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
                // Because of hits, a victim overlapped on several moving ticks is damaged only
                // once.
                if (!hits.add(victim.m_19879_())) continue;
                if (victim.m_6469_(source(), damage(1.2F))) {
                    Vec3 side = victim.m_20182_().m_82546_(spirit.m_20182_());
                    Vec3 axis = new Vec3(-dashDir.f_82481_, 0.0, dashDir.f_82479_);
                    // Flips the axis so each victim is knocked out to whichever side of the dash
                    // line it stands on.
                    if (side.m_82526_(axis) < 0) axis = axis.m_82548_();
                    RebornMobEntity.applyBossKnockback(victim, new Vec3(axis.f_82479_ * 0.5, 0.2, axis.f_82481_ * 0.5));
                    victim.f_19864_ = true;
                    ModSounds.play(spirit.m_9236_(), "spirit_slash_hit", victim.m_20185_(), victim.m_20186_(), victim.m_20189_(), 1.5F, 0.9F);
                }
            }
        }
        if (t == DASH_END) {
            // Velocity is zeroed when the lunge ends, and hits is emptied.
            spirit.m_20256_(Vec3.f_82478_);
            hits.clear();
        }
        if (t == DASH_END + 10) {
            Vec3 start = spirit.getBossSkillPoint();
            Vec3 end = spirit.m_20182_();
            Vec3 path = end.m_82546_(start);
            // The squared length is floored at 1.0E-4, so a dash that barely moved does not divide
            // by zero.
            double lengthSq = Math.max(1.0E-4, path.f_82479_ * path.f_82479_ + path.f_82481_ * path.f_82481_);
            AABB box = new AABB(start, end).m_82377_(2.0, 2.5, 2.0);
            for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
                Vec3 offset = victim.m_20182_().m_82546_(start);
                // The projection onto the path, clamped to 0..1, gives the nearest point on the
                // segment; dx and dz are the offset from that point, and more than 4 squared means
                // over 2 blocks away. Example: path (10, 0) with a victim at (5, 1.5) gives along
                // 0.5 and offset (0, 1.5); 2.25 ≤ 4, so it is hit.
                double along = Mth.m_14008_((offset.f_82479_ * path.f_82479_ + offset.f_82481_ * path.f_82481_) / lengthSq, 0.0, 1.0);
                double dx = offset.f_82479_ - path.f_82479_ * along;
                double dz = offset.f_82481_ - path.f_82481_ * along;
                if (dx * dx + dz * dz > 4.0) continue;
                if (victim.m_6469_(source(), damage(0.9F))) {
                    RebornMobEntity.applyBossKnockback(victim, new Vec3(0.0, 0.35, 0.0));
                    victim.f_19864_ = true;
                }
            }
            Vec3 mid = start.m_82549_(end).m_82490_(0.5);
            ModSounds.play(spirit.m_9236_(), "spirit_erupt", mid.f_82479_, mid.f_82480_, mid.f_82481_, 3.0F, 0.8F);
            spirit.m_9236_().m_7605_(spirit, EVENT_DASH_BURST);
        }
    }

    // ---- skill: skyfall — a series of strikes dropping on and around the target ----

    private void tickSkyfall(ServerLevel level, LivingEntity target) {
        int t = skillTicks;
        if (t <= 16) {
            spirit.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0F);
        }
        if (t == 2) {
            ModSounds.play(level, "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 2.0F, 0.9F);
        }
        if (t == 18) {
            ModSounds.play(level, "spirit_sky_flash", spirit.m_20185_(), spirit.m_20186_() + 5.0, spirit.m_20189_(), 3.0F, 1.0F);
            level.m_7605_(spirit, EVENT_SKY_FLASH);
        }
        // Drops on ticks 22, 25, … 43, which is eight swords with n from 0 to 7.
        if (t >= 22 && t <= 43 && (t - 22) % 3 == 0) {
            int n = (t - 22) / 3;
            RandomSource random = spirit.m_217043_();
            // The lead is the target's velocity times 8 on the ground plane. The first sword (n =
            // 0) ignores it and drops on the target's current spot; the others land 2 to 6.5
            // blocks around the led point.
            Vec3 lead = target.m_20184_().m_82542_(8.0, 0.0, 8.0);
            double tx = target.m_20185_() + lead.f_82479_;
            double tz = target.m_20189_() + lead.f_82481_;
            if (n > 0) {
                double angle = random.m_188500_() * Math.PI * 2.0;
                double radius = 2.0 + random.m_188500_() * 4.5;
                tx += Math.cos(angle) * radius;
                tz += Math.sin(angle) * radius;
            } else {
                tx = target.m_20185_();
                tz = target.m_20189_();
            }
            // The ground is searched from 6 above the target over 16 blocks, and the sword spawns
            // 14 above the ground it finds.
            double ground = spirit.findGroundY(tx, target.m_20186_() + 6.0, tz, 16.0, target.m_20186_());
            Vec3 spawn = new Vec3(tx, ground + 14.0, tz);
            SpiritSkillEntity.spawn(level, spirit, SpiritSkillEntity.SWORD, spawn, Vec3.f_82478_, ground, 16, target);
        }
    }

    // ---- skill: three rings expanding from the spirit ----

    private void tickNova() {
        int t = skillTicks;
        if (t == 2) {
            ModSounds.play(spirit.m_9236_(), "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 2.0F, 0.7F);
        }
        // Each ring is handled from its own age. At tick 30, ring 0 is 10 ticks old with radius 9,
        // while ring 1 starts at radius 0.
        for (int i = 0; i < NOVA_STARTS.length; i++) {
            int age = t - NOVA_STARTS[i];
            if (age == 0) {
                ModSounds.play(spirit.m_9236_(), "spirit_nova", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 3.0F, 1.0F + i * 0.1F);
                // Event bytes 116, 117 and 118 tell the client which ring just started.
                spirit.m_9236_().m_7605_(spirit, (byte) (EVENT_NOVA + i));
            }
            if (age < 0 || age > NOVA_LIFE) continue;
            double radius = age * NOVA_SPEED;
            double ground = spirit.m_20186_();
            AABB box = spirit.m_20191_().m_82377_(radius + 1.0, 2.0, radius + 1.0);
            for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
                double ox = victim.m_20185_() - spirit.m_20185_();
                double oz = victim.m_20189_() - spirit.m_20189_();
                double dist = Math.sqrt(ox * ox + oz * oz);
                // The hit band is 2 blocks wide around the ring's edge. A victim more than 1.2
                // above the spirit's feet is skipped.
                if (Math.abs(dist - radius) > 1.0) continue;
                if (victim.m_20186_() - ground > 1.2) continue;
                if (!novaHits.get(i).add(victim.m_19879_())) continue;
                if (victim.m_6469_(source(), damage(0.8F))) {
                    victim.m_20254_(3);
                    // A scale of 0.4 / dist turns (ox, oz) into an outward push of length 0.4.
                    // Below 0.5 blocks the divisor is floored, so the push shrinks instead of
                    // growing.
                    double scale = 0.4 / Math.max(0.5, dist);
                    RebornMobEntity.applyBossKnockback(victim, new Vec3(ox * scale, 0.175, oz * scale));
                    victim.f_19864_ = true;
                }
            }
        }
    }

    // ---- skill: enrage — pushes nearby entities away; the enraged state shortens cooldowns ----

    private void tickEnrage() {
        // At tick 12 the pulse pushes every hittable entity in the box 0.7 outward and 0.25 up,
        // without dealing damage.
        if (skillTicks == 2) {
            ModSounds.play(spirit.m_9236_(), "spirit_charge", spirit.m_20185_(), spirit.m_20186_(), spirit.m_20189_(), 2.0F, 0.6F);
        }
        if (skillTicks == 12) {
            AABB box = spirit.m_20191_().m_82377_(7.0, 3.0, 7.0);
            for (LivingEntity victim : spirit.m_9236_().m_6443_(LivingEntity.class, box, spirit::canDragonSkillHit)) {
                Vec3 push = victim.m_20182_().m_82546_(spirit.m_20182_());
                push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.7);
                RebornMobEntity.applyBossKnockback(victim, new Vec3(push.f_82479_, 0.25, push.f_82481_));
            }
            ModSounds.play(spirit.m_9236_(), "spirit_enrage", spirit.m_20185_(), spirit.m_20186_() + 2.0, spirit.m_20189_(), 4.0F, 1.0F);
            spirit.m_9236_().m_7605_(spirit, EVENT_ENRAGE);
        }
    }

    // ---- client-side per-frame effects ----

    static boolean isEvent(byte type) {
        // Covers every event byte this class sends, including the three nova bytes.
        return type >= EVENT_SLASH_1 && type <= EVENT_ENRAGE;
    }

    void clientTick() {
        int skill = spirit.getSpiritSkill();
        // A change of the synced skill restarts the client timeline and clears the recorded
        // starts, so effects from the previous skill stop.
        if (skill != clientSkill) {
            clientSkill = skill;
            clientTicks = 0;
            clientCleaveStart = -100;
            for (int i = 0; i < clientNovaStarts.length; i++) clientNovaStarts[i] = -100;
        }
        clientTicks++;
        // The client counts ticks on its own, separately from the server's skillTicks, and
        // compares them against the same window constants.
        int t = clientTicks;
        Level level = spirit.m_9236_();
        RandomSource r = spirit.m_217043_();
        Vec3 f = forward();
        Vec3 pos = spirit.m_20182_();
        switch (skill) {
            case RUNES -> {
                if (t < 10) gather(level, r, pos.m_82520_(0.0, 2.4, 0.0).m_82546_(f.m_82490_(0.6)), 2.0, 2);
            }
            case CLEAVE -> {
                if (t < 18) gather(level, r, pos.m_82520_(0.0, 4.2, 0.0).m_82546_(f.m_82490_(0.6)), 2.5, 2);
                // handleEvent(EVENT_CLEAVE) sets the start to the current clientTicks, so the next
                // frame sees age 1. Each frame then draws one block of line, from step age - 1 to
                // age, matching the server's steps 1 to 14.
                int age = t - clientCleaveStart;
                if (age >= 1 && age <= CLEAVE_LENGTH) {
                    Vec3 prev = clientCleaveOrigin.m_82549_(clientCleaveDir.m_82490_(age - 1));
                    Vec3 point = clientCleaveOrigin.m_82549_(clientCleaveDir.m_82490_(age));
                    DragonSkillEntity.spawnQuakeLine(level, prev.f_82479_, point.f_82480_, prev.f_82481_, point.f_82479_, point.f_82481_, 1.2, 0.35, r);
                    flameColumn(level, r, point, 6);
                    if (age % 2 == 0) {
                        level.m_6485_(ModParticles.SPIRIT_RING.get(), true, point.f_82479_, point.f_82480_ + 0.1, point.f_82481_, 1.8, 8.0, 0.0);
                    }
                }
            }
            case DASH -> {
                // Until the lunge, every 4th tick places warning markers every 3 blocks from 3 to
                // 18 ahead. Trail particles then run through tick 21.
                if (t <= DASH_START) {
                    if (t % 4 == 0) {
                        for (double d = 3; d <= 18; d += 3) {
                            level.m_6485_(ModParticles.SPIRIT_WARNING.get(), true,
                                    pos.f_82479_ + f.f_82479_ * d, pos.f_82480_ + 0.1, pos.f_82481_ + f.f_82481_ * d, 1.2, 6.0, 0.0);
                        }
                    }
                } else if (t <= DASH_END + 1) {
                    for (int i = 0; i < 4; i++) {
                        level.m_7106_(ParticleTypes.f_123745_,
                                pos.f_82479_ + r.m_188583_() * 0.4, pos.f_82480_ + 0.5 + r.m_188500_() * 2.2,
                                pos.f_82481_ + r.m_188583_() * 0.4, -f.f_82479_ * 0.15, 0.02, -f.f_82481_ * 0.15);
                    }
                    level.m_7106_(ParticleTypes.f_123746_, pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_, 0.0, 0.03, 0.0);
                    level.m_7106_(ModParticles.SPIRIT_SHARD.get(), pos.f_82479_, pos.f_82480_ + 1.5, pos.f_82481_,
                            r.m_188583_() * 0.1, 0.15, r.m_188583_() * 0.1);
                }
            }
            case SKYFALL -> {
                if (t < 18) gather(level, r, pos.m_82520_(0.0, 5.4, 0.0).m_82549_(f.m_82490_(0.3)), 2.5, 2);
            }
            case NOVA -> {
                if (t < 20) {
                    for (int i = 0; i < 2; i++) {
                        double a = t * 0.5 + i * Math.PI;
                        level.m_7106_(ParticleTypes.f_123745_, pos.f_82479_ + Math.cos(a) * 1.8, pos.f_82480_ + t * 0.15,
                                pos.f_82481_ + Math.sin(a) * 1.8, 0.0, 0.05, 0.0);
                    }
                }
                for (int start : clientNovaStarts) {
                    int age = t - start;
                    if (age < 0 || age > NOVA_LIFE) continue;
                    double radius = age * NOVA_SPEED;
                    // The particle count grows by 2.5 per block of radius, clamped to 8..40:
                    // radius 9 gives 22 and radius 16.2 gives 40. A random phase rotates the ring
                    // each frame.
                    int count = Mth.m_14045_((int) (radius * 2.5), 8, 40);
                    double phase = r.m_188500_();
                    for (int i = 0; i < count; i++) {
                        double angle = (i + phase) / count * Math.PI * 2.0;
                        level.m_7106_(ParticleTypes.f_123745_, pos.f_82479_ + Math.cos(angle) * radius,
                                pos.f_82480_ + 0.2, pos.f_82481_ + Math.sin(angle) * radius, 0.0, 0.06, 0.0);
                    }
                }
            }
            default -> {
            }
        }
    }

    private static void gather(Level level, RandomSource r, Vec3 center, double radius, int count) {
        // Spawns particles at Gaussian offsets around center, each moving toward it at 0.18 of its
        // offset.
        for (int i = 0; i < count; i++) {
            Vec3 from = center.m_82520_(r.m_188583_() * radius, r.m_188583_() * radius, r.m_188583_() * radius);
            Vec3 drift = center.m_82546_(from).m_82490_(0.18);
            level.m_7106_(ParticleTypes.f_123745_, from.f_82479_, from.f_82480_, from.f_82481_, drift.f_82479_, drift.f_82480_, drift.f_82481_);
        }
    }

    private static void flameColumn(Level level, RandomSource r, Vec3 point, int count) {
        // Spawns count particles rising at 0.25 to 0.5 from a small Gaussian jitter around the
        // point, plus one shard.
        for (int i = 0; i < count; i++) {
            level.m_7106_(ParticleTypes.f_123745_, point.f_82479_ + r.m_188583_() * 0.3, point.f_82480_ + 0.2,
                    point.f_82481_ + r.m_188583_() * 0.3, 0.0, 0.25 + r.m_188500_() * 0.25, 0.0);
        }
        level.m_7106_(ModParticles.SPIRIT_SHARD.get(), point.f_82479_, point.f_82480_ + 0.3, point.f_82481_,
                r.m_188583_() * 0.1, 0.45, r.m_188583_() * 0.1);
    }

    // ---- client-side impact effects ----

    void handleEvent(byte type) {
        // Effects use the spirit's position and facing at the moment the event arrives.
        Level level = spirit.m_9236_();
        RandomSource r = spirit.m_217043_();
        Vec3 f = forward();
        Vec3 pos = spirit.m_20182_();
        float yaw = spirit.f_20883_;
        switch (type) {
            case EVENT_SLASH_1, EVENT_SLASH_2 -> {
                // side mirrors the second slash. The arc has 16 particles from -90° to +90° in 12°
                // steps at 4.5 blocks out, each drifting along the tangent in that sweep's
                // direction.
                double side = type == EVENT_SLASH_1 ? 1.0 : -1.0;
                Vec3 wave = pos.m_82549_(f.m_82490_(1.0)).m_82520_(0.0, 1.3, 0.0);
                level.m_6485_(ModParticles.SPIRIT_SLASH.get(), true, wave.f_82479_, wave.f_82480_, wave.f_82481_, 4.5, yaw, type == EVENT_SLASH_1 ? 0.0 : 1.0);
                level.m_6485_(ModParticles.SPIRIT_SLASH.get(), true, wave.f_82479_, wave.f_82480_ - 0.25, wave.f_82481_, 3.8, yaw, type == EVENT_SLASH_1 ? 0.0 : 1.0);
                // Particles along the arc, drifting with the sweep.
                Vec3 right = new Vec3(-f.f_82481_, 0.0, f.f_82479_);
                for (int i = 0; i < 16; i++) {
                    double a = Math.toRadians(-90.0 + i * 12.0);
                    Vec3 dir = f.m_82490_(Math.cos(a)).m_82549_(right.m_82490_(Math.sin(a) * side));
                    Vec3 at = pos.m_82549_(dir.m_82490_(4.5)).m_82520_(0.0, 1.3, 0.0);
                    Vec3 tangent = new Vec3(-dir.f_82481_, 0.0, dir.f_82479_).m_82490_(-0.25 * side);
                    level.m_7106_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_, tangent.f_82479_, 0.02, tangent.f_82481_);
                }
            }
            case EVENT_CLEAVE -> {
                // Recomputes the origin with the server's formula from the client's position and
                // facing, and stores it with the start tick for the line drawn in clientTick.
                Vec3 origin = pos.m_82549_(f.m_82490_(2.5));
                clientCleaveOrigin = origin;
                clientCleaveDir = f;
                clientCleaveStart = clientTicks;
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, origin.f_82479_, origin.f_82480_ + 0.15, origin.f_82481_, 5.0, 12.0, 0.0);
                DragonSkillEntity.spawnQuakeRing(level, origin.f_82479_, origin.f_82480_, origin.f_82481_, 0.0, 2.8, 0.35, r);
                flameColumn(level, r, origin, 16);
                level.m_7106_(ParticleTypes.f_123813_, origin.f_82479_, origin.f_82480_ + 0.5, origin.f_82481_, 0.0, 0.0, 0.0);
            }
            case EVENT_RUNES -> {
                Vec3 spawn = pos.m_82520_(0.0, 2.4, 0.0).m_82546_(f.m_82490_(0.6));
                for (int i = 0; i < 24; i++) {
                    level.m_7106_(ParticleTypes.f_123745_, spawn.f_82479_, spawn.f_82480_, spawn.f_82481_,
                            r.m_188583_() * 0.2, r.m_188583_() * 0.2, r.m_188583_() * 0.2);
                }
                for (int i = 0; i < 6; i++) {
                    level.m_7106_(ModParticles.RUNESEFFECT.get(), spawn.f_82479_ + r.m_188583_(), spawn.f_82480_ + r.m_188583_() * 0.5,
                            spawn.f_82481_ + r.m_188583_(), 0.0, 0.05, 0.0);
                }
            }
            case EVENT_DASH_BURST -> {
                Vec3 start = spirit.getBossSkillPoint();
                Vec3 end = pos;
                Vec3 path = end.m_82546_(start);
                double length = path.m_165924_();
                DragonSkillEntity.spawnQuakeLine(level, start.f_82479_, end.f_82480_, start.f_82481_, end.f_82479_, end.f_82481_, 1.5, 0.4, r);
                // Flame columns and rings sit every 1.5 blocks along the path; the length is
                // floored at 0.01 so a zero-length dash does not divide by zero.
                for (double d = 0; d <= length; d += 1.5) {
                    Vec3 point = start.m_82549_(path.m_82490_(d / Math.max(0.01, length)));
                    flameColumn(level, r, new Vec3(point.f_82479_, end.f_82480_, point.f_82481_), 5);
                    level.m_6485_(ModParticles.SPIRIT_RING.get(), true, point.f_82479_, end.f_82480_ + 0.12, point.f_82481_, 2.2, 10.0, 0.0);
                }
            }
            case EVENT_SKY_FLASH -> {
                Vec3 above = pos.m_82549_(f.m_82490_(0.3)).m_82520_(0.0, 5.4, 0.0);
                for (int i = 0; i < 40; i++) {
                    level.m_7106_(ParticleTypes.f_123810_, above.f_82479_ + r.m_188583_() * 0.15, above.f_82480_ + i * 0.5,
                            above.f_82481_ + r.m_188583_() * 0.15, 0.0, 0.3, 0.0);
                }
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, above.f_82479_, above.f_82480_ + 14.0, above.f_82481_, 12.0, 30.0, 0.0);
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 6.0, 14.0, 0.0);
            }
            case EVENT_NOVA, (byte) (EVENT_NOVA + 1), (byte) (EVENT_NOVA + 2) -> {
                // The byte offset gives ring index 0 to 2, and the recorded start drives that ring
                // in clientTick.
                int index = type - EVENT_NOVA;
                clientNovaStarts[index] = clientTicks;
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 16.2, 18.0, 1.0);
                DragonSkillEntity.spawnQuakeRing(level, pos.f_82479_, pos.f_82480_, pos.f_82481_, 0.0, 2.0, 0.3, r);
            }
            case EVENT_ENRAGE -> {
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 9.0, 16.0, 0.0);
                level.m_6485_(ModParticles.SPIRIT_RING.get(), true, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_, 6.0, 12.0, 0.0);
                for (int i = 0; i < 40; i++) {
                    double a = r.m_188500_() * Math.PI * 2.0;
                    level.m_7106_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_ + 1.0 + r.m_188500_() * 2.0, pos.f_82481_,
                            Math.cos(a) * 0.4, r.m_188500_() * 0.2, Math.sin(a) * 0.4);
                }
                for (int i = 0; i < 12; i++) {
                    level.m_7106_(ModParticles.SPIRIT_SHARD.get(), pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_,
                            r.m_188583_() * 0.25, 0.4 + r.m_188500_() * 0.3, r.m_188583_() * 0.25);
                }
            }
            default -> {
            }
        }
    }

    /** Runs the spirit's combat while it has a living target. */
    static final class CombatGoal extends Goal {
        private final RebornMobEntity spirit;

        CombatGoal(RebornMobEntity spirit) {
            this.spirit = spirit;
            // Claims the move and look flags, so goals needing either cannot run at the same time.
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override public boolean m_8036_() {
            LivingEntity target = this.spirit.m_5448_();
            // The goal runs only while a target exists and is alive; m_8045_ repeats this same
            // test.
            return target != null && target.m_6084_();
        }
        @Override public boolean m_8045_() { return this.m_8036_(); }
        @Override public boolean m_183429_() { return true; }
        @Override public void m_8041_() {
            // Resets the skill to 0 and halts navigation, so losing the target leaves no skill
            // half-run.
            this.spirit.getSpiritCombat().stop();
            this.spirit.m_21573_().m_26573_();
        }
        /**
         * Passes the current target; m_8036_ and m_8045_ only let the goal run while it is
         * non-null and alive.
         */
        @Override public void m_8037_() { this.spirit.getSpiritCombat().tick(this.spirit.m_5448_()); }
    }
}
