/*
 * Runs a boss fight loop for a golem-type RebornMobEntity. CombatGoal calls tick on each goal tick
 * while a live target exists, and tick either picks a new skill or advances the running one
 * through skillTicks. Skill ids 1 to 7 index the DURATION, COOLDOWN and ANIMATIONS tables, and the
 * active id is kept on the golem through setBossSkill and getGolemSkill. Each skill acts at fixed
 * tick numbers: it damages entities in boxes, spawns GolemSkillEntity spikes, cages or a core,
 * plays sounds and sends event bytes. On the client, clientTick and handleEvent turn the skill id
 * and those bytes into particles. Enrage is taken once at half health and shortens cooldowns and
 * gaps while adding rings, spokes, cages and minions.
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
 * Boss skills for the Crystalite Golem: skill selection and effects on the server, plus client
 * particles driven by the skill state and entity events. Animation names use the
 * crystalite_golem prefix.
 */
final class GolemCombat {
	/**
	 * Skill ids double as indexes into the three tables below and the cooldowns array; 0 means no
	 * skill is running.
	 */
	static final int COMBO = 1;
	static final int SLAM = 2;
	static final int CHARGE = 3;
	static final int FISSURE = 4;
	static final int PRISON = 5;
	static final int SUMMON = 6;
	static final int ENRAGE = 7;

	/**
	 * Ticks each skill runs, indexed by skill id with slot 0 unused; tick ends the skill once
	 * skillTicks reaches this value, so Combo lasts 36 ticks.
	 */
	private static final int[] DURATION = {0, 36, 75, 48, 44, 48, 70, 62};
	/**
	 * Ticks before the same skill can be picked again. Enraged picks scale these by 0.65, so
	 * Slam's 200 becomes 130. Enrage has 0 because it is taken only once, through the health
	 * check.
	 */
	private static final int[] COOLDOWN = {0, 45, 200, 160, 140, 220, 600, 0};
	/**
	 * Slot 0 is empty so that getAnimation can treat id 0 as no animation.
	 */
	private static final String[] ANIMATIONS = {"", "skill_combo", "groundslam", "skill_charge",
			"skill_fissure", "skill_prison", "summoning", "roar"};

	/**
	 * The seven event bytes are consecutive from -116 to -110, and isEvent relies on that range.
	 */
	static final byte EVENT_PUNCH_RIGHT = -116;
	static final byte EVENT_PUNCH_LEFT = -115;
	static final byte EVENT_SLAM = -114;
	static final byte EVENT_FISSURE = -113;
	static final byte EVENT_CHARGE_HIT = -112;
	static final byte EVENT_SUMMON = -111;
	static final byte EVENT_ENRAGE = -110;

	/**
	 * The Charge dash moves on ticks 14 through 31, and tick 32 zeroes the golem's velocity.
	 */
	private static final int CHARGE_START = 14;
	private static final int CHARGE_END = 32;

	/** Nearby minions at which Summon is held back. */
	private static final int MINION_LIMIT = 6;
	/**
	 * NBT key under which save and load keep the enrage flag.
	 */
	private static final String ENRAGE_TAG = "reborn_golem_enraged";

	private final RebornMobEntity golem;
	/**
	 * One cooldown per skill id. Slot 0 is never decremented or read.
	 */
	private final int[] cooldowns = new int[8];
	/**
	 * Entity ids already struck during the current Charge. It is cleared whenever a new skill is
	 * picked, so each entity takes the dash damage at most once per Charge.
	 */
	private final Set<Integer> hits = new HashSet<>();
	private int skillTicks;
	/**
	 * Idle ticks left before a skill can be picked. It starts at 110 and is set to 16, or 9 when
	 * enraged, after each skill.
	 */
	private int gap = 110;
	/**
	 * Dash direction, frozen at CHARGE_START so that turning during the dash does not bend it.
	 */
	private Vec3 chargeDir = Vec3.f_82478_;
	/**
	 * Client-side copy of the last seen skill id, plus a tick counter that restarts whenever that
	 * id changes.
	 */
	private int clientSkill;
	private int clientTicks;

	GolemCombat(RebornMobEntity golem) {
		this.golem = golem;
	}

	/**
	 * Ids outside 1 to 7 give an empty string. For example, 2 gives
	 * "animation.crystalite_golem.groundslam".
	 */
	static String getAnimation(int skill) {
		return skill > 0 && skill < ANIMATIONS.length ? "animation.crystalite_golem."
				+ ANIMATIONS[skill] : "";
	}

	/**
	 * Only the enrage flag is written. Cooldowns, gap and the running skill are fields of this
	 * object and are not stored here.
	 */
	void save(CompoundTag tag) {
		tag.m_128379_(ENRAGE_TAG, golem.isGolemEnraged());
	}

	void load(CompoundTag tag) {
		golem.setBossEnraged(tag.m_128471_(ENRAGE_TAG));
	}

	/**
	 * Used both when a skill runs out and when the goal stops. It leaves gap and cooldowns
	 * untouched.
	 */
	void stop() {
		skillTicks = 0;
		golem.setBossSkill(0);
	}

	private boolean enraged() {
		return golem.isGolemEnraged();
	}

	/**
	 * Flat unit vector built as (-sin, 0, cos) of the body angle; an angle of 0 gives (0, 0, 1).
	 */
	private Vec3 forward() {
		float radian = golem.f_20883_ * Mth.f_14116_;
		return new Vec3(-Mth.m_14031_(radian), 0.0, Mth.m_14089_(radian));
	}

	/**
	 * Rotates forward by a quarter turn in the horizontal plane; forward (0, 0, 1) gives (-1, 0,
	 * 0).
	 */
	private Vec3 right() {
		Vec3 forward = forward();
		return new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
	}

	private DamageSource source() {
		return golem.m_269291_().m_269333_(golem);
	}

	/**
	 * Passes findGroundY a start height 4 above fromY, a value of 10.0 and fromY itself, so
	 * spawned crystals sit on whatever ground it reports near the given height.
	 */
	private double ground(double x, double z, double fromY) {
		return golem.findGroundY(x, fromY + 4.0, z, 10.0, fromY);
	}

	/**
	 * Every spike, cage and core that a skill places goes through here, so each one is dropped
	 * onto ground height before GolemSkillEntity.spawn.
	 */
	private void crystal(ServerLevel serverLevel, int variant, double x, double z, double fromY,
			int delay, float scale, boolean silent) {
		GolemSkillEntity.spawn(serverLevel, golem, variant, new Vec3(x, ground(x, z, fromY), z),
				delay, scale, silent);
	}

	void tick(LivingEntity target) {
		// Cooldowns tick down even while a skill is running, so a skill's cooldown already
		// includes its own duration.
		for (int index = 1; index < cooldowns.length; index++) {
			if (cooldowns[index] > 0) {
				cooldowns[index]--;
			}
		}

		int skill = golem.getGolemSkill();
		if (skill == 0) {
			tickIdle(target);
			return;
		}

		// This is the same call tickIdle makes when within 4 blocks, and it runs on every skill
		// tick so the golem does not keep walking while it acts.
		golem.m_21573_().m_26573_();
		skillTicks++;
		if (golem.m_9236_() instanceof ServerLevel serverLevel) {
			switch (skill) {
				case COMBO -> tickCombo(target);
				case SLAM -> tickSlam(serverLevel, target);
				case CHARGE -> tickCharge(serverLevel, target);
				case FISSURE -> tickFissure(serverLevel, target);
				case PRISON -> tickPrison(serverLevel, target);
				case SUMMON -> tickSummon(serverLevel);
				default -> tickEnrage(serverLevel);
			}
		}
		// Duration is checked after the skill's tick, so the skill's effect on its last tick still
		// runs. Charge can jump skillTicks to CHARGE_END - 1 on a wall hit, which still leaves time
		// until 48.
		if (skillTicks >= DURATION[skill]) {
			// The end gap is short compared with the initial 110, so skills follow one another
			// closely.
			stop();
			gap = 16;
			if (enraged()) {
				gap = 9;
			}
		}
	}

	/**
	 * While idle, the golem re-paths toward a target farther than 4 blocks away every 8 ticks or
	 * when the navigation check succeeds; within 4 blocks it stops and turns in place. Once gap
	 * reaches 0, it picks a skill from the distance, facing, cooldowns and minion count.
	 */
	private void tickIdle(LivingEntity target) {
		double distance = golem.m_20270_(target);
		golem.m_21563_().m_24960_(target, 30.0F, 30.0F);
		if (distance > 4.0) {
			if (golem.f_19797_ % 8 == 0 || golem.m_21573_().m_26571_()) {
				golem.m_21573_().m_5624_(target, 1.2);
			}
		} else {
			golem.m_21573_().m_26573_();
			golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0F);
		}
		if (gap > 0) {
			gap--;
			return;
		}

		// front is the cosine between the golem's facing and the flat direction to the target. A
		// target almost straight above or below keeps the default of 1.0 and so counts as in
		// front.
		Vec3 toward = target.m_20182_().m_82546_(golem.m_20182_());
		Vec3 flat = new Vec3(toward.f_82479_, 0.0, toward.f_82481_);
		double front = 1.0;
		if (flat.m_82556_() > 1.0E-4) {
			front = flat.m_82541_().m_82526_(forward());
		}

		int chosen = 0;
		// Enrage takes priority over every other pick and is entered only once, when m_21223_ is
		// at or below half of m_21223_'s maximum from m_21233_. The flag is set here, so the
		// cooldown below is already scaled.
		if (!enraged() && golem.m_21223_() <= golem.m_21233_() * 0.5F) {
			chosen = ENRAGE;
			golem.setBossEnraged(true);
		} else {
			// Duplicate entries act as weights. At distance 5 facing the target with everything
			// ready, the list is three Combos plus Slam, Fissure and Summon, so Combo is drawn
			// half the time.
			List<Integer> ready = new ArrayList<>();
			if (distance <= 5.5 && front > 0.3 && cooldowns[COMBO] <= 0) {
				ready.add(COMBO);
				ready.add(COMBO);
				ready.add(COMBO);
			}
			if (distance <= 7.0 && cooldowns[SLAM] <= 0) {
				ready.add(SLAM);
			}
			if (distance >= 6.0 && distance <= 20.0 && cooldowns[CHARGE] <= 0) {
				ready.add(CHARGE);
				ready.add(CHARGE);
			}
			if (distance >= 4.0 && distance <= 14.0 && cooldowns[FISSURE] <= 0) {
				ready.add(FISSURE);
			}
			if (distance >= 6.0 && cooldowns[PRISON] <= 0) {
				ready.add(PRISON);
			}
			if (cooldowns[SUMMON] <= 0 && countMinions() < MINION_LIMIT) {
				ready.add(SUMMON);
			}
			if (!ready.isEmpty()) {
				chosen = ready.get(golem.m_217043_().m_188503_(ready.size()));
			}
		}
		// With nothing ready, gap stays at 0, so selection is retried on the next tick.
		if (chosen == 0) {
			return;
		}

		int cooldown = COOLDOWN[chosen];
		if (enraged()) {
			cooldown = Math.round(cooldown * 0.65F);
		}
		// Worked cooldown example: Charge's 160 becomes round(104.0) = 104 when enraged.
		cooldowns[chosen] = cooldown;
		skillTicks = 0;
		hits.clear();
		golem.m_21573_().m_26573_();
		golem.setBossSkill(chosen);
	}

	/**
	 * Two punches: the right one lands at tick 11 for 11 damage and the left one at tick 22 for
	 * 13. The golem turns toward the target during the wind-ups (ticks up to 8 and 14 to 19), and
	 * each punch's sound plays 4 ticks before its hit.
	 */
	private void tickCombo(LivingEntity target) {
		int ticks = skillTicks;
		if (ticks <= 8 || ticks >= 14 && ticks <= 19) {
			golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 10.0F);
		}
		if (ticks == 7 || ticks == 18) {
			ModSounds.play(golem.m_9236_(), "golem_punch", golem.m_20185_(),
					golem.m_20186_() + 2.0, golem.m_20189_(), 1.5F, 1.0F);
		}
		if (ticks == 11 || ticks == 22) {
			boolean left = ticks == 22;
			float amount = left ? 13.0F : 11.0F;
			Vec3 forward = forward();
			boolean landed = false;
			AABB box = golem.m_20191_().m_82377_(5.0, 2.0, 5.0);
			for (LivingEntity living : golem.m_9236_().m_6443_(LivingEntity.class, box,
					golem::canDragonSkillHit)) {
				Vec3 offset = living.m_20182_().m_82546_(golem.m_20182_());
				Vec3 flat = new Vec3(offset.f_82479_, 0.0, offset.f_82481_);
				double distance = flat.m_82553_();
				// Skips entities farther than 5.5 blocks flat, and entities beyond 1 block whose
				// direction is more than about 72 degrees off forward (dot below 0.3). Anything
				// within 1 block is hit whatever its angle.
				if (distance > 5.5 || distance > 1.0 && flat.m_82541_().m_82526_(forward) < 0.3) {
					continue;
				}
				if (living.m_6469_(source(), amount)) {
					landed = true;
					RebornMobEntity.applyBossKnockback(living,
							new Vec3(forward.f_82479_ * 0.5, 0.2, forward.f_82481_ * 0.5));
				}
			}
			if (landed) {
				ModSounds.play(golem.m_9236_(), "golem_punch_hit", golem.m_20185_(),
						golem.m_20186_() + 1.5, golem.m_20189_(), 1.5F, 1.0F);
			}
			// The event byte is sent whether or not any punch landed, so the client effect always
			// plays.
			byte event = left ? EVENT_PUNCH_LEFT : EVENT_PUNCH_RIGHT;
			golem.m_9236_().m_7605_(golem, event);
		}
	}

	/**
	 * Slam turns toward the target until tick 25, then strikes at tick 35. The strike deals 16
	 * damage in a circle of radius 3.5 centred 3.8 blocks ahead and raises rings of delayed spikes
	 * around that point.
	 */
	private void tickSlam(ServerLevel serverLevel, LivingEntity target) {
		int ticks = skillTicks;
		if (ticks <= 25) {
			golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 6.0F);
		}
		if (ticks == 35) {
			Vec3 center = golem.m_20182_().m_82549_(forward().m_82490_(3.8));
			AABB box = new AABB(center, center).m_82377_(3.5, 2.5, 3.5);
			for (LivingEntity living : serverLevel.m_6443_(LivingEntity.class, box,
					golem::canDragonSkillHit)) {
				Vec3 offset = living.m_20182_().m_82546_(center);
				// 12.25 is 3.5 squared, which trims the square search box to a horizontal circle.
				if (offset.f_82479_ * offset.f_82479_ + offset.f_82481_ * offset.f_82481_ <= 12.25
						&& living.m_6469_(source(), 16.0F)) {
					RebornMobEntity.applyBossKnockback(living, new Vec3(0.0, 0.45, 0.0));
				}
			}
			ModSounds.play(serverLevel, "golem_impact", center.f_82479_, center.f_82480_,
					center.f_82481_, 3.0F, 1.0F);
			serverLevel.m_7605_(golem, EVENT_SLAM);

			int rings = 3;
			if (enraged()) {
				rings = 4;
			}
			for (int ring = 1; ring <= rings; ring++) {
				// Ring n has 5n + 1 spikes at radius 2.6n with delay 2 + 5n: 6, 11 and 16 spikes
				// at 2.6, 5.2 and 7.8 blocks, plus 21 at 10.4 when enraged, so the rings erupt
				// outward.
				int count = 5 * ring + 1;
				double radius = 2.6 * ring;
				// A random starting angle per ring keeps the spikes of neighbouring rings from
				// lining up.
				double offset = golem.m_217043_().m_188500_() * Math.PI * 2.0;
				for (int index = 0; index < count; index++) {
					double angle = offset + Math.PI * 2.0 * index / count;
					// Only the first spike in each ring is spawned unsilenced, so each ring makes
					// one sound rather than one per spike.
					boolean silent = index != 0;
					crystal(serverLevel, GolemSkillEntity.SPIKE, center.f_82479_ + Math.cos(angle) * radius,
							center.f_82481_ + Math.sin(angle) * radius, center.f_82480_,
							2 + ring * 5, 0.85F, silent);
				}
			}
		}
	}

	/**
	 * Charge tracks the target until tick 14 and then dashes 0.75 blocks per tick along the locked
	 * direction for 18 ticks, about 13.5 blocks. The -0.30 vertical component keeps the golem
	 * pressed toward the ground. Along the way it drops a small spike 2.5 blocks behind every
	 * third tick and strikes each entity it touches once for 14 damage.
	 */
	private void tickCharge(ServerLevel serverLevel, LivingEntity target) {
		int ticks = skillTicks;
		if (ticks < CHARGE_START) {
			golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 12.0F);
		}
		if (ticks == 2) {
			ModSounds.play(serverLevel, "golem_charge", golem.m_20185_(), golem.m_20186_() + 2.0,
					golem.m_20189_(), 1.5F, 1.0F);
		}
		if (ticks == CHARGE_START) {
			chargeDir = forward();
		}

		if (ticks >= CHARGE_START && ticks < CHARGE_END) {
			golem.m_6478_(MoverType.SELF, new Vec3(chargeDir.f_82479_ * 0.75,
					-0.30, chargeDir.f_82481_ * 0.75));
			if (ticks % 4 == 0) {
				ModSounds.play(serverLevel, "golem_step", golem.m_20185_(), golem.m_20186_(),
						golem.m_20189_(), 1.5F, 1.0F);
			}
			if (ticks % 3 == 0) {
				Vec3 back = golem.m_20182_().m_82546_(chargeDir.m_82490_(2.5));
				crystal(serverLevel, GolemSkillEntity.SPIKE, back.f_82479_, back.f_82481_, golem.m_20186_(),
						4, 0.6F, true);
			}

			AABB box = golem.m_20191_().m_82377_(1.0, 0.5, 1.0);
			for (LivingEntity living : serverLevel.m_6443_(LivingEntity.class, box,
					golem::canDragonSkillHit)) {
				// The id is recorded before the damage is tried, so an entity whose damage call
				// returns false is not tried again during this dash.
				if (!hits.add(living.m_19879_()) || !living.m_6469_(source(), 14.0F)) {
					continue;
				}
				RebornMobEntity.applyBossKnockback(living, new Vec3(chargeDir.f_82479_ * 0.75,
						0.25, chargeDir.f_82481_ * 0.75));
				ModSounds.play(serverLevel, "golem_punch_hit", living.m_20185_(),
						living.m_20186_(), living.m_20189_(), 1.5F, 0.8F);
				serverLevel.m_7605_(golem, EVENT_CHARGE_HIT);
			}

			// Hitting a wall ends the dash early by jumping skillTicks to just before CHARGE_END, so
			// the velocity reset below runs on the next tick.
			if (golem.f_19862_) {
				ModSounds.play(serverLevel, "golem_impact", golem.m_20185_(),
						golem.m_20186_(), golem.m_20189_(), 2.5F, 1.10F);
				serverLevel.m_7605_(golem, EVENT_CHARGE_HIT);
				for (int index = 0; index < 6; index++) {
					double angle = Math.PI * 2.0 * index / 6.0;
					crystal(serverLevel, GolemSkillEntity.SPIKE,
							golem.m_20185_() + Math.cos(angle) * 3.0,
							golem.m_20189_() + Math.sin(angle) * 3.0, golem.m_20186_(), 2,
							0.8F, index != 0);
				}
				skillTicks = CHARGE_END - 1;
			}
		}
		// skillTicks was already incremented by tick, so after a wall hit sets it to 31, the next
		// tick arrives here at 32. The remaining ticks up to 48 then play out standing still.
		if (ticks == CHARGE_END) {
			golem.m_20256_(Vec3.f_82478_);
		}
	}

	/**
	 * At tick 17, Fissure splits the ground from a point 2.1 blocks ahead and 1.3 to the right,
	 * sending 6 spokes (8 when enraged) of 7 spikes each. The first spoke is aimed at the target
	 * and the rest are spaced evenly around it.
	 */
	private void tickFissure(ServerLevel serverLevel, LivingEntity target) {
		int ticks = skillTicks;
		if (ticks <= 14) {
			golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0F);
		}
		if (ticks == 17) {
			Vec3 origin = golem.m_20182_().m_82549_(forward().m_82490_(2.1))
					.m_82549_(right().m_82490_(1.3));
			ModSounds.play(serverLevel, "golem_impact", origin.f_82479_, origin.f_82480_,
					origin.f_82481_, 2.5F, 1.10F);
			serverLevel.m_7605_(golem, EVENT_FISSURE);
			int spokes = 6;
			if (enraged()) {
				spokes = 8;
			}
			// atan2 takes the z difference first, matching the cos for x and sin for z used below,
			// so spoke 0 points at the target.
			double base = Math.atan2(target.m_20189_() - origin.f_82481_,
					target.m_20185_() - origin.f_82479_);
			for (int spoke = 0; spoke < spokes; spoke++) {
				double angle = base + Math.PI * 2.0 * spoke / spokes;
				// Segments sit 1.6 blocks apart out to 11.2. Delays run 3, 5 through 15 and scales
				// 0.76 to 1.12, so spikes grow and erupt later the farther out they are.
				for (int segment = 1; segment <= 7; segment++) {
					double distance = 1.6 * segment;
					// Only spoke 0's odd segments (1, 3, 5, 7) are spawned unsilenced.
					crystal(serverLevel, GolemSkillEntity.SPIKE,
							origin.f_82479_ + Math.cos(angle) * distance,
							origin.f_82481_ + Math.sin(angle) * distance, origin.f_82480_,
							1 + segment * 2, 0.7F + segment * 0.06F, spoke != 0
									|| segment % 2 == 0);
				}
			}
		}
	}

	/**
	 * Prison faces the target throughout, and at tick 8 it raises a ring of cages around where the
	 * target stands at that moment.
	 */
	private void tickPrison(ServerLevel serverLevel, LivingEntity target) {
		int ticks = skillTicks;
		golem.faceDragonTowards(target.m_20185_(), target.m_20189_(), 8.0F);
		if (ticks == 2) {
			ModSounds.play(serverLevel, "golem_charge", golem.m_20185_(), golem.m_20186_() + 2.0,
					golem.m_20189_(), 1.5F, 1.2F);
		}
		if (ticks == 8) {
			// The target's position is taken once at tick 8; moving afterwards does not shift the
			// cages.
			Vec3 center = target.m_20182_();
			double radius = 3.5;
			int count = 10;
			for (int index = 0; index < count; index++) {
				double angle = Math.PI * 2.0 * index / count;
				crystal(serverLevel, GolemSkillEntity.CAGE, center.f_82479_ + Math.cos(angle) * radius,
						center.f_82481_ + Math.sin(angle) * radius, center.f_82480_, 6, 1.0F, index != 0);
			}
			if (enraged()) {
				// The enraged outer ring uses a half-step angle offset so that its 14 cages fall
				// between the inner cage gaps, at radius 5.5.
				for (int index = 0; index < 14; index++) {
					double angle = Math.PI * 2.0 * (index + 0.5) / 14.0;
					crystal(serverLevel, GolemSkillEntity.CAGE, center.f_82479_ + Math.cos(angle) * 5.5,
							center.f_82481_ + Math.sin(angle) * 5.5, center.f_82480_, 10, 1.0F, true);
				}
			}
			// The core spawns at the ring centre with the longest delay (22) and double scale, and
			// it is the only unsilenced crystal here.
			crystal(serverLevel, GolemSkillEntity.CORE, center.f_82479_, center.f_82481_, center.f_82480_, 22, 2.0F, false);
		}
		if (ticks == 29) {
			ModSounds.play(serverLevel, "golem_cage", golem.m_20185_(), golem.m_20186_() + 2.0,
					golem.m_20189_(), 2.5F, 1.0F);
		}
	}

	/**
	 * Summon sends its event at tick 10, marks each summon point with a spike at tick 36, and
	 * spawns minions on the same points at tick 55.
	 */
	private void tickSummon(ServerLevel serverLevel) {
		int ticks = skillTicks;
		if (ticks == 10) {
			serverLevel.m_7605_(golem, EVENT_SUMMON);
		}
		if (ticks == 36) {
			for (int index = 0; index < summonCount(); index++) {
				Vec3 at = summonPoint(index);
				crystal(serverLevel, GolemSkillEntity.SPIKE, at.f_82479_, at.f_82481_,
						golem.m_20186_(), 0, 1.3F, index != 0);
			}
		}
		if (ticks == 55) {
			// Caps the spawn so the nearby count does not pass MINION_LIMIT. With 5 minions
			// already near, an enraged summon adds 1. If 6 or more are present, count is 0 or
			// negative and the loop spawns none.
			int count = Math.min(summonCount(), MINION_LIMIT - countMinions());
			for (int index = 0; index < count; index++) {
				Vec3 at = summonPoint(index);
				RebornMobEntity minion = ModEntities.MOBS.get("crystaliteminion").get()
						.m_20615_(serverLevel);
				if (minion != null) {
					minion.m_7678_(at.f_82479_, ground(at.f_82479_, at.f_82481_, golem.m_20186_()),
							at.f_82481_, golem.m_146908_(), 0.0F);
					serverLevel.m_7967_(minion);
				}
			}
			ModSounds.play(serverLevel, "golem_impact", golem.m_20185_(), golem.m_20186_(),
					golem.m_20189_(), 2.0F, 1.2F);
		}
	}

	private int summonCount() {
		return enraged() ? 3 : 2;
	}

	/**
	 * cos(a + 90°) = -sin a and sin(a + 90°) = cos a, which matches forward()'s (-sin, cos) form.
	 * So point 0 is 3.2 blocks ahead, point 1 lies along right(), and point 2 is behind.
	 */
	private Vec3 summonPoint(int index) {
		double angle = Math.toRadians(golem.f_20883_) + Math.PI / 2.0 + index * Math.PI * 0.5;
		return golem.m_20182_().m_82520_(Math.cos(angle) * 3.2, 0.0, Math.sin(angle) * 3.2);
	}

	/**
	 * Counts entities of id path "crystaliteminion" in the golem's box grown by 32 blocks on every
	 * side, whoever spawned them.
	 */
	private int countMinions() {
		AABB range = golem.m_20191_().m_82400_(32.0);
		return golem.m_9236_().m_6443_(RebornMobEntity.class, range, candidate ->
				candidate.getIdPath().equals("crystaliteminion")).size();
	}

	/**
	 * The roar acts once, at tick 17. It deals no damage; it shoves nearby entities horizontally
	 * outward, raises 12 spikes at radius 4.5 and sends the enrage event. The rest of its 62 ticks
	 * only hold the golem still.
	 */
	private void tickEnrage(ServerLevel serverLevel) {
		if (skillTicks == 17) {
			AABB box = golem.m_20191_().m_82377_(7.0, 3.0, 7.0);
			for (LivingEntity living : serverLevel.m_6443_(LivingEntity.class, box,
					golem::canDragonSkillHit)) {
				Vec3 push = living.m_20182_().m_82546_(golem.m_20182_());
				// The vertical part is dropped before normalizing, so the shove is 0.70
				// horizontally plus a fixed 0.25 lift, regardless of height difference.
				push = new Vec3(push.f_82479_, 0.0, push.f_82481_).m_82541_().m_82490_(0.70);
				RebornMobEntity.applyBossKnockback(living,
						new Vec3(push.f_82479_, 0.25, push.f_82481_));
			}
			for (int index = 0; index < 12; index++) {
				double angle = Math.PI * 2.0 * index / 12.0;
				crystal(serverLevel, GolemSkillEntity.SPIKE, golem.m_20185_() + Math.cos(angle) * 4.5,
						golem.m_20189_() + Math.sin(angle) * 4.5, golem.m_20186_(), 3, 1.10F, index != 0);
			}
			ModSounds.play(serverLevel, "golem_charge", golem.m_20185_(), golem.m_20186_() + 2.0,
					golem.m_20189_(), 3.0F, 0.70F);
			serverLevel.m_7605_(golem, EVENT_ENRAGE);
		}
	}

	/**
	 * True for each of the seven event constants, from -116 to -110 inclusive.
	 */
	static boolean isEvent(byte id) {
		return id >= EVENT_PUNCH_RIGHT && id <= EVENT_ENRAGE;
	}

	// --- Client effects (particles only) ---

	void clientTick() {
		// clientTicks restarts at 1 on the first tick a new skill id is seen, so its phase follows
		// when the client observes the change rather than the server's skillTicks.
		int skill = golem.getGolemSkill();
		if (skill != clientSkill) {
			clientSkill = skill;
			clientTicks = 0;
		}
		// Gathering particles converge above the golem during Slam and Fissure wind-ups and in
		// front during Prison; Charge shows ground warnings along its path and then side trails
		// and shards during the dash.
		clientTicks++;
		int ticks = clientTicks;
		Level level = golem.m_9236_();
		RandomSource random = golem.m_217043_();
		Vec3 pos = golem.m_20182_();
		Vec3 forward = forward();

		if (skill == SLAM && ticks < 30) {
			gather(level, random, pos.m_82549_(forward.m_82490_(-0.4)).m_82520_(0.0, 4.6, 0.0), 2.5, 2);
		}
		if (skill == FISSURE && ticks < 15) {
			gather(level, random, pos.m_82549_(right().m_82490_(1.3)).m_82520_(0.0, 4.5, 0.0), 2.0, 2);
		}
		if (skill == PRISON && ticks > 8 && ticks < 30) {
			gather(level, random, pos.m_82549_(forward.m_82490_(2.0)).m_82520_(0.0, 2.8, 0.0), 2.0, 1);
		}
		if (skill == CHARGE) {
			// Before the dash, warning particles appear every 4 ticks at 3, 6, 9, 12 and 15 blocks
			// ahead.
			if (ticks <= CHARGE_START && ticks % 4 == 0) {
				for (double distance = 3.0; distance <= 15.0; distance += 3.0) {
					level.m_6485_(ModParticles.GOLEM_WARNING.get(), true,
							pos.f_82479_ + forward.f_82479_ * distance,
							pos.f_82480_ + 0.10,
							pos.f_82481_ + forward.f_82481_ * distance, 1.6, 6.0, 0.0);
				}
			}
			if (ticks > CHARGE_START && ticks <= CHARGE_END) {
				Vec3 side = right().m_82490_(1.8);
				level.m_7106_(ParticleTypes.f_123796_,
						pos.f_82479_ + side.f_82479_,
						pos.f_82480_ + 0.2,
						pos.f_82481_ + side.f_82481_,
						-forward.f_82479_ * 0.15, 0.03, -forward.f_82481_ * 0.15);
				level.m_7106_(ParticleTypes.f_123796_,
						pos.f_82479_ - side.f_82479_,
						pos.f_82480_ + 0.2,
						pos.f_82481_ - side.f_82481_,
						-forward.f_82479_ * 0.15, 0.03, -forward.f_82481_ * 0.15);
				level.m_7106_(ModParticles.GOLEM_SHARD.get(),
						pos.f_82479_ + forward.f_82479_ * 2.0,
						pos.f_82480_ + 1.5,
						pos.f_82481_ + forward.f_82481_ * 2.0,
						random.m_188583_() * 0.10, 0.20, random.m_188583_() * 0.10);
			}
		}
		// While enraged, two shards are placed on opposite sides of a radius 2.6 circle every
		// other tick. Their angle advances 0.15 radians per tick, so they orbit the golem.
		if (golem.isGolemEnraged() && golem.f_19797_ % 2 == 0) {
			double angle = golem.f_19797_ * 0.15;
			for (int index = 0; index < 2; index++) {
				double offset = angle + index * Math.PI;
				level.m_7106_(ModParticles.GOLEM_SHARD.get(),
						pos.f_82479_ + Math.cos(offset) * 2.6,
						pos.f_82480_ + 1.0 + random.m_188500_() * 2.5,
						pos.f_82481_ + Math.sin(offset) * 2.6, 0.0, 0.02, 0.0);
			}
		}
	}

	/**
	 * Each particle starts at a normally distributed offset around center and moves at 0.18 of the
	 * way back per tick, so the particles pull inward.
	 */
	private static void gather(Level level, RandomSource random, Vec3 center, double spread, int count) {
		for (int index = 0; index < count; index++) {
			Vec3 from = center.m_82520_(random.m_188583_() * spread, random.m_188583_() * spread,
					random.m_188583_() * spread);
			Vec3 velocity = center.m_82546_(from).m_82490_(0.18);
			level.m_7106_(ParticleTypes.f_123810_, from.f_82479_, from.f_82480_, from.f_82481_,
					velocity.f_82479_, velocity.f_82480_, velocity.f_82481_);
		}
	}

	/**
	 * Draws a burst for each event byte at the same offsets the server used, so effects line up
	 * with the hits. Unknown bytes do nothing.
	 */
	void handleEvent(byte id) {
		Level level = golem.m_9236_();
		RandomSource random = golem.m_217043_();
		Vec3 pos = golem.m_20182_();
		Vec3 forward = forward();
		float yaw = golem.f_20883_;

		if (id == EVENT_PUNCH_RIGHT || id == EVENT_PUNCH_LEFT) {
			// right() scaled by a negative side places the left fist to the golem's left.
			double side = id == EVENT_PUNCH_LEFT ? -0.6 : 0.6;
			Vec3 fist = pos.m_82549_(forward.m_82490_(2.4)).m_82549_(right().m_82490_(side)).m_82520_(0.0, 2.2, 0.0);
			level.m_6485_(ModParticles.GOLEM_PUNCH.get(), true, fist.f_82479_, fist.f_82480_, fist.f_82481_, 1.8, yaw, 0.35);
			level.m_6485_(ModParticles.GOLEM_PUNCH.get(), true, fist.f_82479_, fist.f_82480_, fist.f_82481_, 1.1, yaw, 0.6);
			for (int index = 0; index < 12; index++) {
				level.m_7106_(ModParticles.GOLEM_SHARD.get(), fist.f_82479_, fist.f_82480_, fist.f_82481_,
						forward.f_82479_ * 0.3 + random.m_188583_() * 0.15,
						random.m_188500_() * 0.25,
						forward.f_82481_ * 0.3 + random.m_188583_() * 0.15);
			}
		} else if (id == EVENT_SLAM) {
			// Same 3.8-block point as tickSlam's damage circle.
			Vec3 center = pos.m_82549_(forward.m_82490_(3.8));
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, center.f_82479_, center.f_82480_ + 0.15, center.f_82481_, 7.0, 14.0, 0.0);
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, center.f_82479_, center.f_82480_ + 0.20, center.f_82481_, 4.0, 10.0, 0.0);
			DragonSkillEntity.spawnQuakeRing(level, center.f_82479_, center.f_82480_, center.f_82481_,
					0.0, 3.5, 0.40, random);
			for (int index = 0; index < 30; index++) {
				double angle = random.m_188500_() * Math.PI * 2.0;
				level.m_7106_(ModParticles.GOLEM_SHARD.get(), center.f_82479_, center.f_82480_ + 0.30, center.f_82481_,
						Math.cos(angle) * 0.35, 0.40 + random.m_188500_() * 0.40, Math.sin(angle) * 0.35);
			}
		} else if (id == EVENT_FISSURE) {
			// Same origin as tickFissure's spokes.
			Vec3 origin = pos.m_82549_(forward.m_82490_(2.1)).m_82549_(right().m_82490_(1.3));
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, origin.f_82479_, origin.f_82480_ + 0.15, origin.f_82481_, 4.0, 10.0, 0.0);
			DragonSkillEntity.spawnQuakeRing(level, origin.f_82479_, origin.f_82480_, origin.f_82481_,
					0.0, 2.2, 0.35, random);
			for (int index = 0; index < 16; index++) {
				level.m_7106_(ModParticles.GOLEM_SHARD.get(), origin.f_82479_, origin.f_82480_ + 0.30, origin.f_82481_,
						random.m_188583_() * 0.20, 0.40 + random.m_188500_() * 0.30, random.m_188583_() * 0.20);
			}
		} else if (id == EVENT_CHARGE_HIT) {
			Vec3 front = pos.m_82549_(forward.m_82490_(2.0));
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, front.f_82479_, front.f_82480_ + 1.20, front.f_82481_, 3.0, 8.0, 0.0);
			for (int index = 0; index < 14; index++) {
				level.m_7106_(ModParticles.GOLEM_SHARD.get(), front.f_82479_, front.f_82480_ + 1.5, front.f_82481_,
						random.m_188583_() * 0.25, random.m_188500_() * 0.30, random.m_188583_() * 0.25);
			}
		} else if (id == EVENT_SUMMON) {
			for (int index = 0; index < 12; index++) {
				level.m_7106_(ModParticles.RUNESEFFECT.get(), pos.f_82479_ + random.m_188583_() * 2.0, pos.f_82480_ + 0.2,
						pos.f_82481_ + random.m_188583_() * 2.0, 0.0, 0.08, 0.0);
			}
		} else if (id == EVENT_ENRAGE) {
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, pos.f_82479_, pos.f_82480_ + 0.15, pos.f_82481_, 9.0, 16.0, 0.0);
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_, 6.0, 12.0, 0.0);
			level.m_6485_(ModParticles.GOLEM_RING.get(), true, pos.f_82479_, pos.f_82480_ + 3.8, pos.f_82481_, 4.0, 10.0, 0.0);
			for (int index = 0; index < 40; index++) {
				level.m_7106_(ModParticles.GOLEM_SHARD.get(), pos.f_82479_, pos.f_82480_ + 2.5, pos.f_82481_,
						random.m_188583_() * 0.35, 0.30 + random.m_188500_() * 0.40, random.m_188583_() * 0.35);
			}
		}
	}

	/**
	 * Goal that hands movement and looking to GolemCombat while the golem has a live target. It
	 * stops the skill and navigation when the goal ends.
	 */
	static final class CombatGoal extends Goal {
		private final RebornMobEntity golem;

		CombatGoal(RebornMobEntity golem) {
			this.golem = golem;
			// Claiming MOVE and LOOK keeps other goals with those flags from steering the golem
			// while combat runs.
			m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
		}

		@Override
		public boolean m_8036_() {
			LivingEntity target = golem.m_5448_();
			return target != null && target.m_6084_();
		}

		@Override
		public boolean m_8045_() {
			return m_8036_();
		}

		@Override
		public boolean m_183429_() {
			return true;
		}

		/**
		 * Resets the running skill so that a lost target does not leave the golem stuck mid-skill.
		 */
		@Override
		public void m_8041_() {
			golem.getGolemCombat().stop();
			golem.m_21573_().m_26573_();
		}

		/**
		 * Fetches the combat object from the golem on each call, so the same state serves this
		 * goal and the golem's own calls.
		 */
		@Override
		public void m_8037_() {
			golem.getGolemCombat().tick(golem.m_5448_());
		}
	}
}
