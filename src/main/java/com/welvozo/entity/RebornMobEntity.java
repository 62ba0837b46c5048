/*
 * Implements a two-phase boss mob on PathfinderMob and GeckoLib. When its entity type's registry
 * path matches the dragon id, it flies and fights from the air in phase one. It switches to
 * walking ground combat once health drops to half or a blow would kill it, with a timed transition
 * dive in between. Server-side goals pick skills from per-skill cooldown tables, count each
 * skill's ticks in skillTicks, and apply damage, knockback and summoned skill entities at fixed
 * ticks. The current skill, phase flags and beam point reach clients as synced entity data, which
 * drives animations and particles, while one-off bursts arrive as byte entity events; a boss bar
 * follows health and save data keeps the phase across reloads.
 */
package com.welvozo.entity;

import com.welvozo.DragonCombatConfig;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.animation.state.KeyFrameEvent;
import com.geckolib.cache.animation.keyframeevent.ParticleKeyframeData;
import com.geckolib.cache.animation.keyframeevent.SoundKeyframeData;
import com.geckolib.util.GeckoLibUtil;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;

import org.slf4j.Logger;

public class RebornMobEntity extends PathfinderMob implements GeoEntity {
      /**
       * Two loggers are used side by side: this JDK System.Logger takes {0}-style MessageFormat
       * placeholders, while LOGGER below is SLF4J and takes {} placeholders, so keep each
       * message's placeholder style matched to the logger it goes through.
       */
      private static final System.Logger PERSISTENCE_LOGGER = System.getLogger(RebornMobEntity.class.getName());
      private static final Logger LOGGER = LogUtils.getLogger();

      /**
       * Adds a knockback impulse to a target, reduced by its knockback resistance clamped to 0..1.
       * A resistance of 0.4 keeps 60% of the impulse, and a resistance of 1 or more returns before
       * velocity is touched. Setting hurtMarked makes the server send the changed velocity to the
       * client; callers also set it themselves, so even a fully resistant target is marked.
       */
      static void applyBossKnockback(final LivingEntity target, final Vec3 impulse) {
            final AttributeInstance resistance = target.getAttribute(Attributes.KNOCKBACK_RESISTANCE);
            final double scale = resistance == null ? 1.0 : 1.0 - Mth.clamp(resistance.getValue(), 0.0, 1.0);
            if (scale <= 0.0) return;
            target.setDeltaMovement(target.getDeltaMovement().add(impulse.scale(scale)));
            target.hurtMarked = true;
      }

      /**
       * Synced flag for the ground phase and the one value that decides the phase:
       * isDragonPhaseTwo reads it, isDragonPhaseOne reads it inverted, and save data stores it
       * under DRAGON_PHASE_TAG.
       */
      private static final EntityDataAccessor<Boolean> DRAGON_PHASE_TWO = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.BOOLEAN);
      private static final String DRAGON_PHASE_TAG = "reborn_dragon_phase_two";
      /**
       * True while the phase-change sequence plays. It makes the dragon immobile, gravity-free and
       * invulnerable, and keeps both combat goals from running until aiStep clears it.
       */
      private static final EntityDataAccessor<Boolean> DRAGON_TRANSITION = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.BOOLEAN);
      /**
       * Transition timeline in ticks: the dragon hangs still until tick 35, descends from tick 35
       * to tick 108, then stays grounded until tick 215, when the transition flag is cleared.
       */
      private static final int TRANSITION_TICKS = 215;
      private static final int TRANSITION_DIVE_START = 35;
      private static final int TRANSITION_DIVE_END = 108;
      /**
       * Server-only transition counter, plus the start height and landing height captured when
       * phase two begins; aiStep interpolates between the two heights during the descent.
       */
      private int transitionTicks;
      private double transitionStartY;
      private double transitionGroundY;

      /**
       * Current skill id, 0 meaning none; the server writes it and clients read it to choose the
       * skill animation and time their particles.
       */
      private static final EntityDataAccessor<Integer> DRAGON_SKILL = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.INT);
      /**
       * Beam state shared by two skills. For the breath, the X/Y/Z floats hold the moving beam
       * endpoint; for the quake breath they hold the fixed quake centre. The ripple entity events
       * also read them as their centre.
       */
      private static final EntityDataAccessor<Boolean> DRAGON_BEAM = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.BOOLEAN);
      private static final EntityDataAccessor<Float> DRAGON_BEAM_X = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.FLOAT);
      private static final EntityDataAccessor<Float> DRAGON_BEAM_Y = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.FLOAT);
      private static final EntityDataAccessor<Float> DRAGON_BEAM_Z = SynchedEntityData.defineId(RebornMobEntity.class, EntityDataSerializers.FLOAT);

      /**
       * Skill ids double as indexes into SKILL_DURATION, SKILL_COOLDOWN and skillCooldowns. The
       * sky goal picks from ids 1 to 5 and the ground goal from ids 6 to 14.
       */
      private static final int SKILL_BREATH = 1;
      private static final int SKILL_FEATHER = 2;
      private static final int SKILL_METEOR = 3;
      private static final int SKILL_THUNDER = 4;
      private static final int SKILL_GALE = 5;
      private static final int SKILL_CLAW_RIGHT = 6;
      private static final int SKILL_CLAW_LEFT = 7;
      private static final int SKILL_STOMP = 8;
      private static final int SKILL_CHARGE = 9;
      private static final int SKILL_TAIL = 10;
      private static final int SKILL_SPIKE = 11;
      private static final int SKILL_ROAR = 12;
      private static final int SKILL_TAIL_SLAM = 13;
      private static final int SKILL_QUAKE_BREATH = 14;

      /**
       * Outer radius of each quake-breath ripple ring; its length of five also fixes which ripple
       * events are valid, EVENT_RIPPLE through EVENT_RIPPLE + 4.
       */
      private static final double[] RIPPLE_RADII = {3, 6, 9, 12, 15};
      /**
       * Stomp wave boundaries: wave w spans STOMP_WAVES[w] to STOMP_WAVES[w + 1], so four entries
       * give three waves covering 0 to 5, 5 to 9.5 and 9.5 to 14 blocks.
       */
      private static final double[] STOMP_WAVES = {0, 5, 9.5, 14};

      /**
       * Per-skill duration and cooldown in ticks, indexed by skill id with index 0 unused. For
       * example the stomp (id 8) lasts 85 ticks and cannot be picked again until 200 ticks after
       * it started.
       */
      private static final int[] SKILL_DURATION = {0, 80, 50, 60, 60, 40, 35, 35, 85, 50, 30, 32, 60, 44, 72};
      private static final int[] SKILL_COOLDOWN = {0, 220, 70, 280, 180, 120, 30, 30, 200, 160, 90, 140, 360, 120, 260};

      /**
       * Entity event ids sent with broadcastEntityEvent and decoded in handleEntityEvent.
       * EVENT_STOMP also occupies 96 and 97 for its second and third waves, and EVENT_RIPPLE
       * occupies 103 through 107, so this class's events fill 90 to 107 with no gaps.
       */
      private static final byte EVENT_FEATHER = 90;
      private static final byte EVENT_METEOR = 91;
      private static final byte EVENT_GALE = 92;
      private static final byte EVENT_CLAW_RIGHT = 93;
      private static final byte EVENT_CLAW_LEFT = 94;
      private static final byte EVENT_STOMP = 95;
      private static final byte EVENT_TAIL = 98;
      private static final byte EVENT_ROAR = 99;
      private static final byte EVENT_SPIKE_SLAM = 100;
      private static final byte EVENT_CHARGE_HIT = 101;
      private static final byte EVENT_TAIL_SLAM = 102;
      private static final byte EVENT_RIPPLE = 103;

      /**
       * Remaining cooldown ticks per skill id, sized to match the tables and shared by both combat
       * modes; whichever mode is running counts every entry down.
       */
      private final int[] skillCooldowns = new int[SKILL_DURATION.length];
      /**
       * Ids of entities already struck during the current charge, so each entity takes charge
       * damage at most once per dash; cleared whenever a ground skill starts.
       */
      private final Set<Integer> chargeHits = new HashSet<>();
      /**
       * Dash direction frozen at charge tick 16, so turning after that point does not steer the
       * charge.
       */
      private Vec3 chargeDir = Vec3.ZERO;
      /**
       * Ground point chosen at quake-breath tick 20; the damage pulses and all five ripple rings
       * use it as their centre.
       */
      private Vec3 quakeCenter = Vec3.ZERO;
      /**
       * Client-side copy of the last seen skill and how many ticks it has been seen, reset when
       * the synced skill changes; the particle timing in aiStep and getClientDragonSkillTicks use
       * it.
       */
      private int clientSkill;
      private int clientSkillTicks;
      /**
       * Last movement animation selected and the tick it was logged, so the animation debug line
       * prints on a change or at most once per 100 ticks otherwise.
       */
      private String clientMovementAnimation = "";
      private int clientAnimationLogTick;
      /**
       * Snapshot of the state at the last pose-debug capture; shouldCaptureDragonPoseDebug
       * compares against it and rewrites it whenever it returns true.
       */
      private long clientPoseLogNanos;
      private int clientPoseLogSkill = -1;
      private boolean clientPoseLogPhaseTwo;
      private boolean clientPoseLogTransition;
      private boolean clientPoseLogPaused;
      private boolean clientPoseLogAlive;
      /**
       * Set once the configured health, attack and armor have been applied. It is saved, so a
       * reloaded dragon does not repeat that step and rescale its health again.
       */
      private boolean dragonCombatConfigured;

      // Server-authoritative skill AI state.
      private int skillTicks;
      /**
       * Ticks the idle combat loop waits before choosing a skill; it starts at 40 and is reset to
       * 25 after a sky skill and to 15 after a ground skill.
       */
      private int skillGap = 40;
      /**
       * Angle in radians of the idle hover point circling the target in phase one.
       */
      private double orbitAngle;
      /**
       * Breath beam aim: beamBase follows the target with lag, and beamSide is the horizontal unit
       * vector along which the beam sweeps.
       */
      private Vec3 beamBase = Vec3.ZERO;
      private Vec3 beamSide = Vec3.ZERO;

      private final AnimatableInstanceCache animationCache = GeckoLibUtil.createInstanceCache(this);
      /**
       * Boss bar with ten notches. Players join it in startSeenByPlayer and leave in
       * stopSeenByPlayer, and updateBossBarProgress keeps its fill in step with health.
       */
      private final ServerBossEvent bossInfo = new ServerBossEvent(this.getUUID(), this.getDisplayName(), BossEvent.BossBarColor.YELLOW, BossEvent.BossBarOverlay.NOTCHED_10);
      /**
       * Starts at -1 so the first progress update always differs from it and is sent.
       */
      private float lastBossBarProgress = -1.0F;

      /**
       * The dragon type requires persistence, so it does not despawn. At this point the synced
       * phase-two flag still has its false default, so a freshly built dragon always gets the
       * flying move control. readAdditionalSaveData later replaces it for a dragon saved in phase
       * two.
       */
      public RebornMobEntity(EntityType<? extends RebornMobEntity> type, Level level) {
            super(type, level);
            if (this.getIdPath().equals("welvozo")) {
                  this.setPersistenceRequired();
                  PERSISTENCE_LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon persistence enabled for newly created entity: {0}", this.getUUID());
            }
            // Flying move control that turns at most 10 degrees per tick and hovers in place when
            // it has no movement to make.
            if (this.isFlyingEntity()) this.moveControl = new FlyingMoveControl(this, 10, true);
      }

      /**
       * Both combat goals share priority 2 and both stroll goals share priority 5, but each pair
       * is gated on opposite phases, so only one goal of each pair can run at a time. Targeting
       * prefers whoever last hurt the dragon, then the nearest visible player.
       */
      protected void registerGoals() {
            this.goalSelector.addGoal(5, new DragonFlightStrollGoal(this, 0.8, 20));
            this.goalSelector.addGoal(5, new DragonGroundStrollGoal(this, 1.0));
            this.goalSelector.addGoal(7, new FloatGoal(this));
            this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 180.0F));
            this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
            this.goalSelector.addGoal(2, new DragonSkyCombatGoal(this));
            this.goalSelector.addGoal(2, new DragonGroundCombatGoal(this));
            this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
            this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
      }

      /**
       * Mob builds its navigation while it is being constructed, so this reads the phase flag's
       * default and gives a new dragon flying navigation. enterDragonPhaseTwo and
       * readAdditionalSaveData later assign ground navigation directly.
       */
      protected PathNavigation createNavigation(Level level) {
            if (!this.isFlyingEntity()) return super.createNavigation(level);
            FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
            navigation.setCanOpenDoors(false);
            navigation.setCanFloat(false);
            return navigation;
      }

      /**
       * Gravity is off while flying in phase one and throughout the transition, when aiStep moves
       * the dragon vertically itself.
       */
      public boolean isNoGravity() {
            return this.isFlyingEntity() || this.isDragonTransitioning() || super.isNoGravity();
      }

      /** The dragon is held in place while the phase transition plays. */
      protected boolean isImmobile() {
            return this.isDragonTransitioning() || super.isImmobile();
      }

      /**
       * During the transition the dragon ignores all damage except sources tagged to bypass
       * invulnerability, so hits cannot interrupt or shorten the phase change.
       */
      @Override
      public boolean isInvulnerableTo(ServerLevel server, DamageSource source) {
            if (this.isDragonTransitioning() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;
            return super.isInvulnerableTo(server, source);
      }

      /**
       * Pushing is disabled in both directions for the dragon type only: it cannot be pushed and
       * does not push others, while other types keep the default behaviour.
       */
      @Override
      public boolean isPushable() {
            // The dragon can't be shoved by other entities.
            return !this.getIdPath().equals("welvozo") && super.isPushable();
      }

      /**
       * doPush is where this mob shoves an entity it overlaps; the dragon skips it, so players and
       * mobs are not shoved aside by its hitbox.
       */
      @Override
      protected void doPush(Entity entity) {
            if (!this.getIdPath().equals("welvozo")) super.doPush(entity);
      }

      /**
       * The dragon skips the whole nearby-entity push scan as well, so no collision pushing
       * happens around its large hitbox.
       */
      @Override
      protected void pushEntities() {
            if (!this.getIdPath().equals("welvozo")) super.pushEntities();
      }

      /**
       * The dragon never changes dimension through portals; each blocked attempt is only logged at
       * debug level.
       */
      @Override
      public boolean canTeleport(Level from, Level to) {
            if (this.getIdPath().equals("welvozo")) {
                  LOGGER.debug("Blocked Aether Dragon portal travel: entity={}, from={}, to={}", this.getUUID(), from.dimension(), to.dimension());
                  return false;
            }
            return super.canTeleport(from, to);
      }

      /**
       * No fall damage is checked while flying; in phase two the normal fall logic applies.
       */
      protected void checkFallDamage(double distance, boolean onGround, BlockState state, BlockPos pos) {
            if (!this.isFlyingEntity()) super.checkFallDamage(distance, onGround, state, pos);
      }

      /**
       * In phase one every request is forced to no-gravity, so outside code cannot make the flying
       * dragon fall. Code in this class that must really change the flag, such as the transition,
       * calls super.setNoGravity directly.
       */
      public void setNoGravity(boolean noGravity) {
            super.setNoGravity(this.isDragonPhaseOne() || noGravity);
      }

      /**
       * Per-tick order: one-time config application on the server, the vanilla step, the phase-one
       * health check, client particle effects, and finally the server-side transition descent.
       */
      public void aiStep() {
            // The config spec may not be loaded on the first ticks, so this check is retried every
            // tick until it passes, and after that it runs only once per dragon.
            if (!this.level().isClientSide() && this.getIdPath().equals("welvozo") && !this.dragonCombatConfigured && DragonCombatConfig.SPEC.isLoaded()) {
                  this.dragonCombatConfigured = true;
                  final float oldMaxHealth = this.getMaxHealth();
                  final float oldHealth = this.getHealth();
                  final AttributeInstance maxHealthAttr = this.getAttribute(Attributes.MAX_HEALTH);
                  if (maxHealthAttr != null) {
                        maxHealthAttr.setBaseValue(DragonCombatConfig.MAX_HEALTH.get());
                        final float newMaxHealth = this.getMaxHealth();
                        // Health follows the new maximum only when the dragon was at full health
                        // (within 0.01) or is above the new maximum. With an old max of 600 and
                        // health 600, a configured 1000 gives 1000 health. With health 300 it
                        // stays at 300. With a configured 200 it drops to 200.
                        if (oldHealth >= oldMaxHealth - 0.01F || oldHealth > newMaxHealth) this.setHealth(newMaxHealth);
                  }
                  final AttributeInstance attackAttr = this.getAttribute(Attributes.ATTACK_DAMAGE);
                  if (attackAttr != null) attackAttr.setBaseValue(DragonCombatConfig.ATTACK_DAMAGE.get());
                  final AttributeInstance armorAttr = this.getAttribute(Attributes.ARMOR);
                  if (armorAttr != null) armorAttr.setBaseValue(DragonCombatConfig.ARMOR.get());
            }
            super.aiStep();
            // Gravity is reasserted on every phase-one tick, and at half health the dragon moves
            // to phase two; with 600 max health that happens once health is 300 or lower.
            if (this.isDragonPhaseOne()) {
                  this.setNoGravity(true);
                  if (!this.level().isClientSide() && this.isAlive() && this.getHealth() <= this.getMaxHealth() * 0.5)
                        this.enterDragonPhaseTwo();
            }
            // The client counts ticks since the synced skill last changed. Because the count is
            // reset to 0 and then incremented, the first tick of a new skill reads 1, the same
            // numbering the server's skillTicks uses for its effects.
            if (this.level().isClientSide()) {
                  int current = this.getDragonSkill();
                  if (current != this.clientSkill) {
                        LOGGER.debug("Aether Dragon client skill changed: entity={}, tick={}, previous={}, current={}, previousSkillTicks={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, this.clientSkill, current, this.clientSkillTicks, this.isDragonPhaseTwo(), this.isDragonTransitioning());
                        this.clientSkill = current;
                        this.clientSkillTicks = 0;
                  }
                  this.clientSkillTicks++;
                  RandomSource random = this.getRandom();
                  // Body yaw turned into a horizontal forward vector (fx, fz); a yaw of 0 gives
                  // (0, 1), facing +Z.
                  float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
                  double fx = -Mth.sin(yaw);
                  double fz = Mth.cos(yaw);
                  // Charge wind-up warning: on ticks 4, 8, 12 and 16 a row of markers appears at
                  // 4, 7.5, 11, 14.5 and 18 blocks ahead along the coming dash line.
                  if (current == SKILL_CHARGE && this.clientSkillTicks <= 16 && this.clientSkillTicks % 4 == 0) {
                        for (double d = 4; d <= 18; d += 3.5)
                              this.level().addAlwaysVisibleParticle(ModParticles.DRAGON_WARNING.get(), true, this.getX() + fx * d, this.getY() + 0.1, this.getZ() + fz * d, 1.4, 6, 0);
                  }
                  // During the dash, ticks 17 to 38, smoke trails backward from two points 2
                  // blocks to either side, found with the perpendicular (-fz, fx), while shards
                  // burst 3 blocks ahead.
                  if (current == SKILL_CHARGE && this.clientSkillTicks > 16 && this.clientSkillTicks <= 38) {
                        double sx = -fz * 2, sz = fx * 2;
                        this.level().addParticle(ModParticles.WHITESMOKE.get(), this.getX() + sx, this.getY() + 0.3, this.getZ() + sz, -fx * 0.2, 0.05, -fz * 0.2);
                        this.level().addParticle(ModParticles.WHITESMOKE.get(), this.getX() - sx, this.getY() + 0.3, this.getZ() - sz, -fx * 0.2, 0.05, -fz * 0.2);
                        this.level().addParticle(ModParticles.DRAGON_SHARD.get(), this.getX() + fx * 3, this.getY() + 1.5, this.getZ() + fz * 3, random.nextGaussian() * 0.1, 0.2, random.nextGaussian() * 0.1);
                  }
                  // Stomp gathering effect: on even ticks 20 to 60, shards spawn around a point 3
                  // blocks ahead and 5 up, each launched with 18% of its offset toward that point
                  // so they converge.
                  if (current == SKILL_STOMP && this.clientSkillTicks >= 20 && this.clientSkillTicks < 62 && this.clientSkillTicks % 2 == 0) {
                        Vec3 claw = this.position().add(fx * 3, 5, fz * 3);
                        for (int i = 0; i < 2; i++) {
                              Vec3 from = claw.add(random.nextGaussian() * 2.5, random.nextGaussian() * 2.0, random.nextGaussian() * 2.5);
                              Vec3 velocity = claw.subtract(from).scale(0.18);
                              this.level().addParticle(ModParticles.DRAGON_SHARD.get(), from.x, from.y, from.z, velocity.x, velocity.y, velocity.z);
                        }
                  }
            }
            // Breath skills draw one of two effects. While the beam flag is set, sparks and
            // shockwaves appear at the synced beam end. Before it is set, shards converge on the
            // mouth as a charge-up.
            if (this.level().isClientSide() && (this.getDragonSkill() == SKILL_BREATH || this.getDragonSkill() == SKILL_QUAKE_BREATH)) {
                  RandomSource random = this.getRandom();
                  if (this.isDragonBeamActive()) {
                        Vec3 end = this.getDragonBeamEnd();
                        for (int i = 0; i < 2; i++)
                              this.level().addParticle(ModParticles.DRAGON_SHARD.get(), end.x, end.y + 0.2, end.z, random.nextGaussian() * 0.2, 0.3 + random.nextDouble() * 0.3, random.nextGaussian() * 0.2);
                        this.level().addParticle(ModParticles.WHITESMOKE.get(), end.x, end.y + 0.3, end.z, 0, 0.05, 0);
                        // A shockwave only every fifth tick, so the rings do not pile up on each
                        // tick.
                        if (this.tickCount % 5 == 0) this.level().addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, end.x, end.y + 0.1, end.z, 3, 8, 0);
                  } else {
                        // The quake breath gathers at a lower, closer point, 3.2 blocks ahead and
                        // 3.3 up, than the normal mouth at 5 ahead and 3.2 up.
                        Vec3 mouth = this.getDragonMouth();
                        if (this.getDragonSkill() == SKILL_QUAKE_BREATH) {
                              float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
                              mouth = this.position().add(-Mth.sin(yaw) * 3.2, 3.3, Mth.cos(yaw) * 3.2);
                        }
                        for (int i = 0; i < 3; i++) {
                              Vec3 from = mouth.add(random.nextGaussian() * 2.5, random.nextGaussian() * 2.5, random.nextGaussian() * 2.5);
                              Vec3 velocity = mouth.subtract(from).scale(0.18);
                              this.level().addParticle(ModParticles.DRAGON_SHARD.get(), from.x, from.y, from.z, velocity.x, velocity.y, velocity.z);
                        }
                  }
            }
            // Server-side descent with smoothstep easing, 3p² - 2p³, from the start height to the
            // landing height. At tick 35 p is 0 and at tick 108 it is 1; at the midpoint p = 0.5
            // also gives 0.5, so the dragon starts and stops gently.
            if (!this.level().isClientSide() && this.isDragonTransitioning()) {
                  this.transitionTicks++;
                  if (this.transitionTicks >= TRANSITION_DIVE_START && this.transitionTicks <= TRANSITION_DIVE_END) {
                        float progress = (this.transitionTicks - TRANSITION_DIVE_START) / (float) (TRANSITION_DIVE_END - TRANSITION_DIVE_START);
                        float eased = progress * progress * (3 - 2 * progress);
                        double targetY = Mth.lerp(eased, this.transitionStartY, this.transitionGroundY);
                        // Moving by the difference to the target height goes through collision, so
                        // the hitbox stops on any block in its path rather than passing through
                        // it.
                        this.move(MoverType.SELF, new Vec3(0, targetY - this.getY(), 0));
                  }
                  // Velocity is cleared on every transition tick, so knockback or leftover flight
                  // motion cannot shift the dragon during the sequence.
                  this.setDeltaMovement(Vec3.ZERO);
                  // When the timeline ends, clearing the flag lets the ground combat goal run
                  // again, and gravity returns for normal ground movement.
                  if (this.transitionTicks >= TRANSITION_TICKS) {
                        this.entityData.set(DRAGON_TRANSITION, false);
                        super.setNoGravity(false);
                  }
            }
      }

      /**
       * Suffocation damage is ignored entirely, so the large hitbox is not hurt by blocks it
       * overlaps.
       */
      public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
            if (source.is(DamageTypes.IN_WALL)) return false;
            // In phase one, a blow at least equal to health plus absorption is cut down so the
            // dragon survives, and phase two starts if the hit landed. With 40 health, no
            // absorption and a 50-damage hit, 39.999 is dealt and 0.001 health remains; the phase
            // change then sets health to half the maximum.
            if (!this.level().isClientSide() && this.isDragonPhaseOne() && amount >= this.getHealth() + this.getAbsorptionAmount()) {
                  float safeDamage = Math.max(0.001F, this.getHealth() - 0.001F);
                  boolean hurt = super.hurtServer(server, source, safeDamage);
                  if (hurt && this.isDragonPhaseOne()) this.enterDragonPhaseTwo();
                  return hurt;
            }
            return super.hurtServer(server, source, amount);
      }

      /**
       * In phase one, death becomes the phase change instead, which catches kills that did not go
       * through the clamped path in hurtServer. super.die is skipped, so the dragon does not die
       * here.
       */
      public void die(DamageSource source) {
            if (!this.level().isClientSide() && this.isDragonPhaseOne()) {
                  this.enterDragonPhaseTwo();
                  return;
            }
            super.die(source);
      }

      /**
       * The defaults match a fresh dragon: phase one, no transition, no skill, no beam and a zero
       * beam point.
       */
      protected void defineSynchedData(SynchedEntityData.Builder builder) {
            super.defineSynchedData(builder);
            builder.define(DRAGON_PHASE_TWO, false);
            builder.define(DRAGON_TRANSITION, false);
            builder.define(DRAGON_SKILL, 0);
            builder.define(DRAGON_BEAM, false);
            builder.define(DRAGON_BEAM_X, 0.0F);
            builder.define(DRAGON_BEAM_Y, 0.0F);
            builder.define(DRAGON_BEAM_Z, 0.0F);
      }

      /**
       * Debug trace on the client whenever skill or phase data arrives from the server.
       */
      @Override
      public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
            super.onSyncedDataUpdated(accessor);
            if (this.level().isClientSide() && (accessor.equals(DRAGON_SKILL) || accessor.equals(DRAGON_PHASE_TWO) || accessor.equals(DRAGON_TRANSITION))) {
                  String field = accessor.equals(DRAGON_SKILL) ? "skill" : accessor.equals(DRAGON_PHASE_TWO) ? "phaseTwo" : "transition";
                  LOGGER.debug("Aether Dragon client sync: entity={}, tick={}, field={}, skill={}, localSkill={}, localSkillTicks={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, field, this.getDragonSkill(), this.clientSkill, this.clientSkillTicks, this.isDragonPhaseTwo(), this.isDragonTransitioning());
            }
      }

      /**
       * Logs on the server only when the effective target actually differs, including the clear
       * done at the phase change.
       */
      public void setTarget(LivingEntity target) {
            LivingEntity previous = this.getTarget();
            super.setTarget(target);
            LivingEntity current = this.getTarget();
            if (!this.level().isClientSide() && previous != current)
                  LOGGER.debug("Aether Dragon server target changed: entity={}, tick={}, previous={}, current={}, requested={}, targetAlive={}, distance={}, skill={}, skillTicks={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, previous == null ? null : previous.getUUID(), current == null ? null : current.getUUID(), target == null ? null : target.getUUID(), current != null && current.isAlive(), current == null ? null : this.distanceTo(current), this.getDragonSkill(), this.skillTicks, this.isDragonPhaseTwo(), this.isDragonTransitioning());
      }

      /**
       * Progress is refreshed before the player is added, so a newly tracking player sees current
       * health.
       */
      public void startSeenByPlayer(ServerPlayer player) {
            super.startSeenByPlayer(player);
            if (this.isBossEntity()) {
                  this.updateBossBarProgress();
                  this.bossInfo.addPlayer(player);
            }
      }

      public void stopSeenByPlayer(ServerPlayer player) {
            super.stopSeenByPlayer(player);
            if (this.isBossEntity()) this.bossInfo.removePlayer(player);
      }

      /**
       * Progress is refreshed on every server AI step as well as on each setHealth call, which
       * also picks up changes in max health.
       */
      protected void customServerAiStep(ServerLevel server) {
            super.customServerAiStep(server);
            this.updateBossBarProgress();
      }

      public void setHealth(float health) {
            super.setHealth(health);
            this.updateBossBarProgress();
      }

      /**
       * setHealth can run from the superclass constructor before the bossInfo field is assigned,
       * so null is checked first. Progress is health over max health clamped to 0..1, for example
       * 450 of 600 gives 0.75. It is sent only when it moves by more than a millionth.
       */
      private void updateBossBarProgress() {
            if (this.bossInfo == null || this.level().isClientSide() || !this.isBossEntity()) return;
            float maxHealth = this.getMaxHealth();
            float progress = maxHealth > 0 ? Mth.clamp(this.getHealth() / maxHealth, 0, 1) : 0;
            if (Math.abs(progress - this.lastBossBarProgress) > 0.000001F) {
                  this.bossInfo.setProgress(progress);
                  this.lastBossBarProgress = progress;
            }
      }

      /**
       * Ambient, hurt and death sounds all resolve through getSound by kind name.
       */
      protected SoundEvent getAmbientSound() {
            return this.getSound("ambient");
      }

      protected SoundEvent getHurtSound(DamageSource source) {
            return this.getSound("hurt");
      }

      protected SoundEvent getDeathSound() {
            return this.getSound("death");
      }

      /**
       * The texture name is always saved; the phase and config flags are written only for the
       * dragon type.
       */
      public void addAdditionalSaveData(ValueOutput tag) {
            super.addAdditionalSaveData(tag);
            tag.putString("reborn_texture", this.getTextureName());
            if (this.getIdPath().equals("welvozo")) {
                  tag.putBoolean(DRAGON_PHASE_TAG, this.isDragonPhaseTwo());
                  tag.putBoolean("reborn_dragon_config_applied", this.dragonCombatConfigured);
            }
      }

      /**
       * For the dragon, persistence is applied again and the config flag restored, so aiStep does
       * not reapply configured attributes after a reload.
       */
      public void readAdditionalSaveData(ValueInput tag) {
            super.readAdditionalSaveData(tag);
            if (this.getIdPath().equals("welvozo")) {
                  this.setPersistenceRequired();
                  this.dragonCombatConfigured = tag.getBooleanOr("reborn_dragon_config_applied", false);
                  PERSISTENCE_LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon persistence restored after loading saved entity: {0}", this.getUUID());
            }
            // A dragon saved in phase two resumes on the ground directly. Its attributes, ground
            // navigation and move control are set as in enterDragonPhaseTwo, but without the
            // transition, the health reset or the animation.
            if (this.getIdPath().equals("welvozo") && tag.getBooleanOr(DRAGON_PHASE_TAG, false)) {
                  this.entityData.set(DRAGON_PHASE_TWO, true);
                  this.applyDragonPhaseTwoAttributes();
                  this.navigation = new GroundPathNavigation(this, this.level());
                  this.moveControl = new MoveControl(this);
                  super.setNoGravity(false);
            }
      }

      /**
       * Two controllers. "movement" blends over 4 ticks and its predicate picks skill or
       * locomotion animations. "action" stops unless an animation is triggered by name. Both
       * forward particle and sound keyframes to the same handlers.
       */
      public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            AnimationController<RebornMobEntity> movement = new AnimationController<>("movement", 4, this::movementPredicate);
            movement.setParticleKeyframeHandler(this::particleKeyframe);
            movement.setSoundKeyframeHandler(this::soundKeyframe);
            controllers.add(movement);
            AnimationController<RebornMobEntity> action = new AnimationController<>("action", 0, state -> PlayState.STOP);
            action.setParticleKeyframeHandler(this::particleKeyframe);
            action.setSoundKeyframeHandler(this::soundKeyframe);
            this.registerActionAnimations(action);
            controllers.add(action);
      }

      /**
       * Keyframe effects starting with "phase_" go to the transition effects. The rest map to a
       * particle at half the hitbox height, and unknown names spawn nothing.
       */
      private void particleKeyframe(KeyFrameEvent<RebornMobEntity, ParticleKeyframeData> event) {
            String effect = event.keyframeData().getEffect();
            if (effect.startsWith("phase_")) {
                  this.spawnDragonPhaseEffect(effect);
                  return;
            }
            ParticleOptions particle = switch (effect) {
                  case "smash", "groundslam", "death" -> ParticleTypes.EXPLOSION;
                  case "summoning", "activate" -> ModParticles.RUNESEFFECT.get();
                  case "angry", "hurt", "roar" -> ModParticles.WHITESMOKE.get();
                  case "trail" -> ModParticles.FIRE.get();
                  case "dig" -> ParticleTypes.POOF;
                  default -> null;
            };
            if (particle != null) this.level().addParticle(particle, this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ(), 0, 0, 0);
      }

      /**
       * Effects for the phase-two transition, keyed by the phase_* particle keyframes.
       */
      private void spawnDragonPhaseEffect(String effect) {
            RandomSource random = this.getRandom();
            Level level = this.level();
            switch (effect) {
                  // Burst at mid-body: 36 shards in random directions, pitched between -0.18π and
                  // 0.42π radians and so biased upward, plus a 0.15 lift, followed by six smoke
                  // puffs.
                  case "phase_break" -> {
                        double cy = this.getY() + 2.5;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), cy, this.getZ(), 7, 14, 0);
                        for (int i = 0; i < 36; i++) {
                              double yaw = random.nextDouble() * Math.PI * 2;
                              double pitch = (random.nextDouble() - 0.3) * Math.PI * 0.6;
                              double speed = 0.35 + random.nextDouble() * 0.35;
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), this.getX(), cy, this.getZ(), Math.cos(yaw) * Math.cos(pitch) * speed, Math.sin(pitch) * speed + 0.15, Math.sin(yaw) * Math.cos(pitch) * speed);
                        }
                        for (int i = 0; i < 6; i++) level.addParticle(ModParticles.WHITESMOKE.get(), this.getX() + random.nextGaussian(), cy + random.nextGaussian(), this.getZ() + random.nextGaussian(), 0, 0.02, 0);
                  }
                  // Landing impact: two shockwave rings at ground level, 40 shards flung outward
                  // from a 2.5-block circle, and 20 smoke puffs at even 18-degree steps on a
                  // 3-block circle.
                  case "phase_impact" -> {
                        double gy = this.getY() + 0.15;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), gy, this.getZ(), 14, 22, 0);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), gy + 0.05, this.getZ(), 8, 14, 0);
                        for (int i = 0; i < 40; i++) {
                              double angle = random.nextDouble() * Math.PI * 2;
                              double dx = Math.cos(angle), dz = Math.sin(angle);
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), this.getX() + dx * 2.5, gy + 0.3, this.getZ() + dz * 2.5, dx * (0.3 + random.nextDouble() * 0.3), 0.4 + random.nextDouble() * 0.4, dz * (0.3 + random.nextDouble() * 0.3));
                        }
                        for (int i = 0; i < 20; i++) {
                              double angle = Math.PI * 2 * i / 20;
                              level.addParticle(ModParticles.WHITESMOKE.get(), this.getX() + Math.cos(angle) * 3, gy + 0.4, this.getZ() + Math.sin(angle) * 3, Math.cos(angle) * 0.25, 0.03, Math.sin(angle) * 0.25);
                        }
                  }
                  // Roar cone from a head point 4 blocks ahead and 5.5 up. Each shard adds a
                  // sideways component spread·(fz, -fx) with spread in -0.25..0.25, so the shards
                  // fan across the facing direction. EVENT_ROAR reuses this case.
                  case "phase_roar" -> {
                        float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
                        double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
                        double hx = this.getX() + fx * 4.0, hy = this.getY() + 5.5, hz = this.getZ() + fz * 4.0;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, hx, hy, hz, 11, 18, 0);
                        for (int i = 0; i < 10; i++) {
                              double spread = (random.nextDouble() - 0.5) * 0.5;
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), hx, hy, hz, (fx + spread * fz) * 0.6, 0.1 + random.nextDouble() * 0.2, (fz - spread * fx) * 0.6);
                        }
                  }
                  default -> {}
            }
      }

      /**
       * Sounds play only on the client and are mapped from keyframe names to sound registry ids. A
       * name with no mapping, or an id missing from ModSounds.ALL, plays nothing.
       */
      private void soundKeyframe(KeyFrameEvent<RebornMobEntity, SoundKeyframeData> event) {
            if (!this.level().isClientSide()) return;
            String soundId = switch (event.keyframeData().getSound()) {
                  case "flying.idle" -> "drw";
                  case "landing" -> "dri";
                  case "attack" -> "drf";
                  case "phase_hurt" -> "drh";
                  case "phase_roar" -> "drw";
                  case "phase_slam" -> "dragon_ground_slam";
                  default -> null;
            };
            if (soundId == null) return;
            DeferredHolder<SoundEvent, SoundEvent> holder = ModSounds.ALL.get(soundId);
            if (holder == null) return;

            // Phase cues play louder; the phase roar is also pitched down.
            float vol = 1.0F, pitch = 1.0F;
            if (event.keyframeData().getSound().equals("phase_roar")) {
                  vol = 4.0F;
                  pitch = 0.6F;
            }
            if (event.keyframeData().getSound().equals("phase_slam")) {
                  vol = 4.0F;
            }
            this.level().playLocalSound(this.getX(), this.getY(), this.getZ(), holder.get(), SoundSource.HOSTILE, vol, pitch, false);
      }

      /**
       * Only actions with a non-empty animation become triggerable; getActionAnimation maps only
       * "phase", so that is the one registered.
       */
      private void registerActionAnimations(AnimationController<RebornMobEntity> controller) {
            for (String action : new String[]{"attack", "hurt", "death", "summoning", "roar", "groundslam", "activate", "jump", "spawn", "phase"}) {
                  String animation = this.getActionAnimation(action);
                  if (!animation.isEmpty()) controller.triggerableAnim(action, RawAnimation.begin().thenPlay(animation));
            }
      }

      /**
       * Maps an action name to its animation. Every name other than "phase" returns the empty
       * string, which callers treat as having no animation.
       */
      private String getActionAnimation(String action) {
            return action.equals("phase") ? "animation.aether_dragon.phase_transition" : "";
      }

      /**
       * Actions without an animation are dropped before logging, so triggerAnim is only called for
       * the registered "phase" action.
       */
      public void triggerAction(String action) {
            if (this.getActionAnimation(action).isEmpty()) return;
            LOGGER.debug("Aether Dragon action triggered: entity={}, tick={}, client={}, action={}, skill={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, this.level().isClientSide(), action, this.getDragonSkill(), this.isDragonPhaseTwo(), this.isDragonTransitioning());
            this.triggerAnim("action", action);
      }

      /**
       * Flying mobs take no fall damage here regardless of distance; non-flying falls use the
       * normal calculation.
       */
      public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
            if (this.isFlyingEntity()) {
                  if (!this.level().isClientSide() && this.getIdPath().equals("buterfly") && distance > 3.0F) {
                  }
                  return false;
            }
            return super.causeFallDamage(distance, multiplier, source);
      }

      /**
       * A running skill overrides locomotion: skill animations play once, while the fallback
       * movement animation loops. Because the synced skill returns to 0 when the skill ends, the
       * predicate falls back to movement on its next evaluation.
       */
      private PlayState movementPredicate(AnimationTest<RebornMobEntity> state) {
            String skill = switch (this.getDragonSkill()) {
                  case SKILL_BREATH -> "animation.aether_dragon.skill_breath";
                  case SKILL_FEATHER -> "animation.aether_dragon.skill_feather";
                  case SKILL_METEOR -> "animation.aether_dragon.skill_meteor";
                  case SKILL_THUNDER -> "animation.aether_dragon.skill_thunder";
                  case SKILL_GALE -> "animation.aether_dragon.skill_gale";
                  case SKILL_CLAW_RIGHT -> "animation.aether_dragon.standing_attack_right";
                  case SKILL_CLAW_LEFT -> "animation.aether_dragon.standing_attack_left";
                  case SKILL_STOMP -> "animation.aether_dragon.attack.land";
                  case SKILL_CHARGE -> "animation.aether_dragon.skill_charge";
                  case SKILL_TAIL -> "animation.aether_dragon.skill_tail_spin";
                  case SKILL_SPIKE -> "animation.aether_dragon.skill_spike_slam";
                  case SKILL_ROAR -> "animation.aether_dragon.standing_roar";
                  case SKILL_TAIL_SLAM -> "animation.aether_dragon.skill_tail_slam";
                  case SKILL_QUAKE_BREATH -> "animation.aether_dragon.skill_quake_breath";
                  default -> "";
            };
            String animation = skill.isEmpty() ? this.getMovementAnimation(state.isMoving()) : skill;
            // Logs when the selection changes, or every 100 ticks while it stays the same.
            if (!animation.equals(this.clientMovementAnimation) || this.tickCount - this.clientAnimationLogTick >= 100) {
                  LOGGER.debug("Aether Dragon movement animation: entity={}, tick={}, previous={}, selected={}, skill={}, skillTicks={}, phaseTwo={}, transitioning={}, health={}, maxHealth={}, renderAge={}, animationTime={}, timelineTime={}, playState={}", this.getUUID(), this.tickCount, this.clientMovementAnimation, animation, this.getDragonSkill(), this.clientSkillTicks, this.isDragonPhaseTwo(), this.isDragonTransitioning(), this.getHealth(), this.getMaxHealth(), state.renderState().getAnimatableAge(), state.controller().getCurrentAnimationTime(), state.controller().getCurrentTimelineTime(), state.controller().getPlayState());
                  this.clientMovementAnimation = animation;
                  this.clientAnimationLogTick = this.tickCount;
            }
            if (animation.isEmpty()) return PlayState.STOP;
            return state.setAndContinue(skill.isEmpty() ? RawAnimation.begin().thenLoop(animation) : RawAnimation.begin().thenPlay(animation));
      }

      /**
       * Phase two walks or idles depending on movement; phase one always uses the flying idle,
       * whether moving or not.
       */
      private String getMovementAnimation(boolean moving) {
            if (this.isDragonPhaseTwo()) return moving ? "animation.aether_dragon.walk" : "animation.aether_dragon.idle";
            return "animation.aether_dragon.idle.flying";
      }

      /**
       * Returns true when any tracked state differs from the last capture. Otherwise it returns
       * true only when not paused and the interval has passed: one second with no skill, a quarter
       * second during a skill. Each true result records the new snapshot and time, so a paused,
       * unchanged state keeps returning false.
       */
      public boolean shouldCaptureDragonPoseDebug(boolean paused) {
            int skill = this.getDragonSkill();
            boolean phaseTwo = this.isDragonPhaseTwo();
            boolean transitioning = this.isDragonTransitioning();
            boolean alive = this.isAlive();
            boolean changed = skill != this.clientPoseLogSkill
                    || phaseTwo != this.clientPoseLogPhaseTwo
                    || transitioning != this.clientPoseLogTransition
                    || paused != this.clientPoseLogPaused
                    || alive != this.clientPoseLogAlive;
            long now = System.nanoTime();
            long interval = skill == 0 ? 1_000_000_000L : 250_000_000L;
            if (!changed && (paused || now - this.clientPoseLogNanos < interval)) return false;
            this.clientPoseLogNanos = now;
            this.clientPoseLogSkill = skill;
            this.clientPoseLogPhaseTwo = phaseTwo;
            this.clientPoseLogTransition = transitioning;
            this.clientPoseLogPaused = paused;
            this.clientPoseLogAlive = alive;
            return true;
      }

      public int getClientDragonSkillTicks() {
            return this.clientSkillTicks;
      }

      public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.animationCache;
      }

      /**
       * Registry path of this entity's type, looked up on every call; much of the dragon-only
       * behaviour in this class is gated by comparing it to the dragon id.
       */
      public String getIdPath() {
            final Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(this.getType());
            // An unregistered type reports "missing", which fails every welvozo check, so all
            // dragon-only behavior stays off.
            return key == null ? "missing" : key.getPath();
      }

      public String getTextureName() {
            return "dragon";
      }

      /**
       * Always true, so every instance of this class shows and updates a boss bar.
       */
      private boolean isBossEntity() {
            return true;
      }

      /**
       * Kinds other than "ambient" and "hurt" fall through to the death sound id.
       */
      private SoundEvent getSound(String kind) {
            String id = kind.equals("ambient") ? "drw" : kind.equals("hurt") ? "drh" : "drd";
            return ModSounds.ALL.get(id).get();
      }

      /**
       * Flying depends only on the phase, so only the dragon type in phase one flies.
       */
      private boolean isFlyingEntity() {
            return this.isDragonPhaseOne();
      }

      /**
       * Base attributes. The dragon's max health, attack and armor are replaced from config in
       * aiStep. The movement speed of 0 is raised to 0.3 when phase two starts. FLYING_SPEED is
       * added at its default value.
       */
      public static AttributeSupplier.Builder createAttributes(String id) {
            return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 600).add(Attributes.MOVEMENT_SPEED, 0).add(Attributes.ARMOR, 0.2).add(Attributes.ATTACK_DAMAGE, 10).add(Attributes.ATTACK_KNOCKBACK, 0).add(Attributes.FOLLOW_RANGE, 50).add(Attributes.KNOCKBACK_RESISTANCE, 2.5F).add(Attributes.FLYING_SPEED);
      }

      /**
       * Phase two needs both the dragon type and the synced flag, and isDragonPhaseOne also
       * requires the type, so for other types neither phase is ever true.
       */
      public boolean isDragonPhaseTwo() {
            return this.getIdPath().equals("welvozo") && this.entityData.get(DRAGON_PHASE_TWO);
      }

      /** True while the dragon is still in its flying first phase. */
      private boolean isDragonPhaseOne() {
            return this.getIdPath().equals("welvozo") && !this.isDragonPhaseTwo();
      }

      /**
       * Skill damage scales with the attack attribute: an attack of 10 and a configured multiplier
       * of 1.5 give 15.
       */
      private float dragonSkillDamage(double multiplier) {
            return (float) (this.getAttributeValue(Attributes.ATTACK_DAMAGE) * multiplier);
      }

      /**
       * The phase flag is set first. That guards against re-entry and makes isDragonPhaseOne
       * false, so the setHealth below no longer meets the half-health check and the sky goals drop
       * out on their next check.
       */
      private void enterDragonPhaseTwo() {
            if (!this.getIdPath().equals("welvozo") || this.isDragonPhaseTwo()) return;
            this.entityData.set(DRAGON_PHASE_TWO, true);
            // Cancels any running sky skill and switches off the beam.
            this.stopDragonSkill("phase_transition");
            this.applyDragonPhaseTwoAttributes();
            // Health is set to exactly half the maximum, whatever it was before.
            this.setHealth((float) (this.getMaxHealth() * 0.5));
            // The target is cleared, so targeting starts over once the dragon is on the ground.
            this.setTarget(null);
            // The flying path is abandoned before the navigation object is replaced.
            this.navigation.stop();
            this.navigation = new GroundPathNavigation(this, this.level());
            this.moveControl = new MoveControl(this);
            // The plain move control never clears the climb input the flying one left behind.
            this.setYya(0.0F);
            // Hold the dragon in the air and let the transition lower it onto the ground found below.
            this.entityData.set(DRAGON_TRANSITION, true);
            this.transitionTicks = 0;
            this.transitionStartY = this.getY();
            // Fallback landing height 64 blocks below if nothing is hit. The ray stops at block
            // colliders or at any fluid surface, so over water the dragon settles on the water's
            // top.
            this.transitionGroundY = this.getY() - 64;
            Vec3 from = this.position();
            BlockHitResult ground = this.level().clip(new ClipContext(from, from.subtract(0, 64, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
            if (ground.getType() == HitResult.Type.BLOCK) this.transitionGroundY = ground.getLocation().y;
            this.setDeltaMovement(Vec3.ZERO);
            // Gravity is held off through super, keeping the dragon suspended until the descent
            // starts at tick 35.
            super.setNoGravity(true);
            // Plays the transition animation on clients; its phase_ keyframes drive
            // spawnDragonPhaseEffect and the louder phase sounds.
            this.triggerAction("phase");
      }

      public boolean isDragonTransitioning() {
            return this.getIdPath().equals("welvozo") && this.entityData.get(DRAGON_TRANSITION);
      }

      /**
       * Phase-two ground stats: a step height of 1.5 lets it walk up one-block ledges, and
       * movement speed 0.3 replaces the initial 0 so ground navigation can actually move it.
       */
      private void applyDragonPhaseTwoAttributes() {
            if (this.getAttribute(Attributes.STEP_HEIGHT) != null) this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(1.5);
            if (this.getAttribute(Attributes.MOVEMENT_SPEED) != null) this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.3);
            if (this.getAttribute(Attributes.KNOCKBACK_RESISTANCE) != null) this.getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(2.5);
      }

      /**
       * Other types always report skill 0, so their animations fall back to locomotion.
       */
      public int getDragonSkill() {
            if (!this.getIdPath().equals("welvozo")) return 0;
            return this.entityData.get(DRAGON_SKILL);
      }

      public boolean isDragonBeamActive() {
            return this.getIdPath().equals("welvozo") && this.entityData.get(DRAGON_BEAM);
      }

      /**
       * Meaningful only while the beam flag is set; otherwise it returns the last published point
       * or the zero defaults.
       */
      public Vec3 getDragonBeamEnd() {
            return new Vec3(this.entityData.get(DRAGON_BEAM_X), this.entityData.get(DRAGON_BEAM_Y), this.entityData.get(DRAGON_BEAM_Z));
      }

      /**
       * Mouth point used by the breath: 5 blocks ahead along body yaw and 3.2 up.
       */
      private Vec3 getDragonMouth() {
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            return this.position().add(-Mth.sin(yaw) * 5.0, 3.2, Mth.cos(yaw) * 5.0);
      }

      /**
       * atan2 gives the angle from +X; subtracting 90 converts it to Minecraft yaw, where 0 faces
       * +Z, so a target due +X gives -90. The turn is limited to maxStep degrees per call, and
       * body and head are set to the same yaw.
       */
      void faceDragonTowards(double x, double z, float maxStep) {
            float yaw = (float) (Mth.atan2(z - this.getZ(), x - this.getX()) * Mth.RAD_TO_DEG) - 90.0F;
            this.setYRot(Mth.approachDegrees(this.getYRot(), yaw, maxStep));
            this.yBodyRot = this.getYRot();
            this.yHeadRot = this.getYRot();
      }

      /** Ground height (collision top) beneath (x,z), searching from fromY; fallback if none. */
      double findGroundY(double x, double fromY, double z, double depth, double fallback) {
            // The ray stops on fluid surfaces too, so over water the result is the water's top.
            Vec3 from = new Vec3(x, fromY, z);
            BlockHitResult hit = this.level().clip(new ClipContext(from, from.subtract(0, depth, 0), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this));
            return hit.getType() == HitResult.Type.BLOCK ? hit.getLocation().y : fallback;
      }

      /**
       * Clears the running skill and the beam, and logs only if something was active. Cooldowns
       * and skillGap are left to the caller.
       */
      private void stopDragonSkill(String reason) {
            int skill = this.getDragonSkill();
            if (skill != 0 || this.isDragonBeamActive()) {
                  LivingEntity target = this.getTarget();
                  LOGGER.debug("Aether Dragon server skill stopped: entity={}, tick={}, reason={}, skill={}, elapsed={}, duration={}, target={}, targetAlive={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, reason, skill, this.skillTicks, skill > 0 && skill < SKILL_DURATION.length ? SKILL_DURATION[skill] : 0, target == null ? null : target.getUUID(), target != null && target.isAlive(), this.isDragonPhaseTwo(), this.isDragonTransitioning());
            }
            this.skillTicks = 0;
            this.entityData.set(DRAGON_SKILL, 0);
            this.entityData.set(DRAGON_BEAM, false);
      }

      /** Skill damage never hits the dragon itself or any other RebornMobEntity. */
      boolean canDragonSkillHit(LivingEntity entity) {
            return entity != this && entity.isAlive() && !(entity instanceof RebornMobEntity);
      }

      /**
       * Callers always pass a target they have already checked for null.
       */
      private void logDragonSkillStart(int skill, LivingEntity target) {
            LOGGER.debug("Aether Dragon server skill started: entity={}, tick={}, skill={}, duration={}, cooldown={}, target={}, targetAlive={}, distance={}, phaseTwo={}, transitioning={}", this.getUUID(), this.tickCount, skill, SKILL_DURATION[skill], this.skillCooldowns[skill], target.getUUID(), target.isAlive(), this.distanceTo(target), this.isDragonPhaseTwo(), this.isDragonTransitioning());
      }

      /**
       * Runs once per tick from the sky goal. A missing or dead target stops any skill. Cooldowns
       * count down once per call for every skill id, ground skills included.
       */
      private void tickSkyCombat(LivingEntity target) {
            if (target == null || !target.isAlive()) {
                  this.stopDragonSkill(target == null ? "sky_target_missing" : "sky_target_dead");
                  return;
            }
            for (int i = 1; i < this.skillCooldowns.length; i++)
                  if (this.skillCooldowns[i] > 0) this.skillCooldowns[i]--;
            int skill = this.getDragonSkill();
            // Faces the target at up to 8 degrees per tick, except during the breath, which steers
            // its own aim.
            if (skill != SKILL_BREATH) this.faceDragonTowards(target.getX(), target.getZ(), 8.0F);
            if (skill == 0) {
                  // Idle orbit: 0.012 rad per tick is a full circle in about 524 ticks, around a
                  // point 16 blocks out and 10 above the target. Desired speed is 5% of the
                  // distance capped at 0.45, so 0.25 at 5 blocks and the cap from 9 blocks on.
                  // Velocity moves 12% toward it each tick, giving smooth turns.
                  this.orbitAngle += 0.012;
                  Vec3 hover = new Vec3(target.getX() + Math.cos(this.orbitAngle) * 16.0, target.getY() + 10.0, target.getZ() + Math.sin(this.orbitAngle) * 16.0);
                  Vec3 want = hover.subtract(this.position());
                  double distance = want.length();
                  Vec3 velocity = Vec3.ZERO;
                  if (distance > 0.5) {
                        double speed = Math.min(0.45, distance * 0.05);
                        velocity = want.scale(speed / distance);
                  }
                  this.setDeltaMovement(this.getDeltaMovement().lerp(velocity, 0.12));
                  if (this.skillGap > 0) {
                        this.skillGap--;
                        return;
                  }
                  // Gale takes priority when the target is within 10 blocks and gale is ready.
                  // Otherwise a random ready skill is chosen among breath, feather, meteor and
                  // thunder. If none is ready, nothing starts and the choice is retried next tick
                  // with the gap still at 0.
                  int chosen = 0;
                  if (this.distanceTo(target) < 10.0 && this.skillCooldowns[SKILL_GALE] <= 0) {
                        chosen = SKILL_GALE;
                  } else {
                        List<Integer> ready = new ArrayList<>();
                        for (int s = SKILL_BREATH; s <= SKILL_THUNDER; s++) if (this.skillCooldowns[s] <= 0) ready.add(s);
                        if (!ready.isEmpty()) chosen = ready.get(this.getRandom().nextInt(ready.size()));
                  }
                  if (chosen == 0) return;
                  // The cooldown starts with the skill, so it also runs down while the skill
                  // itself plays.
                  this.skillCooldowns[chosen] = SKILL_COOLDOWN[chosen];
                  this.skillTicks = 0;
                  this.entityData.set(DRAGON_SKILL, chosen);
                  this.logDragonSkillStart(chosen, target);
                  // The breath aim starts at the target and sweeps along the horizontal line
                  // perpendicular to the dragon-to-target direction. If the target is directly
                  // beneath, that vector normalizes to zero and the beam does not sweep.
                  if (chosen == SKILL_BREATH) {
                        this.beamBase = target.position().add(0, 0.5, 0);
                        Vec3 toward = target.position().subtract(this.position());
                        this.beamSide = new Vec3(-toward.z, 0, toward.x).normalize();
                  }
                  return;
            }
            // While a skill runs, the dragon brakes to 80% of its velocity each tick.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.8));
            this.skillTicks++;
            this.playSkillCue(skill, this.skillTicks);
            // The effects below need a ServerLevel; elsewhere this method stops after the sound
            // cues.
            if (!(this.level() instanceof ServerLevel server)) return;
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
            switch (skill) {
                  // Breath timeline: aim until tick 19, beam on at 20, sweep from 20 to 68, beam
                  // off at 69, skill end at 80. The sweep runs from -7 to +7 blocks along beamSide
                  // (tick 20 gives -7, 44 gives 0, 68 gives +7), while beamBase drifts 6% per tick
                  // toward the target.
                  case SKILL_BREATH -> {
                        if (this.skillTicks < 20) this.faceDragonTowards(target.getX(), target.getZ(), 8.0F);
                        if (this.skillTicks == 20) this.entityData.set(DRAGON_BEAM, true);
                        if (this.skillTicks >= 20 && this.skillTicks <= 68) {
                              this.beamBase = this.beamBase.lerp(target.position().add(0, 0.5, 0), 0.06);
                              double sweep = ((this.skillTicks - 20) / 48.0) * 2.0 - 1.0;
                              Vec3 aim = this.beamBase.add(this.beamSide.scale(sweep * 7.0));
                              this.faceDragonTowards(aim.x, aim.z, 4.0F);
                              Vec3 mouth = this.getDragonMouth();
                              // The ray is cast to 1.6 times the distance to the aim point, so the
                              // beam reaches past it. It stops at the first block collider and
                              // ignores fluids.
                              Vec3 far = mouth.add(aim.subtract(mouth).scale(1.6));
                              BlockHitResult hit = this.level().clip(new ClipContext(mouth, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
                              Vec3 end = hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
                              this.entityData.set(DRAGON_BEAM_X, (float) end.x);
                              this.entityData.set(DRAGON_BEAM_Y, (float) end.y);
                              this.entityData.set(DRAGON_BEAM_Z, (float) end.z);
                              // Every fourth tick, each entity whose box centre lies within √2.6,
                              // about 1.61 blocks, of the beam segment is hurt. The centre is
                              // projected onto the segment with t clamped to 0..1, and the length
                              // floor avoids dividing by zero for a zero-length beam.
                              if (this.skillTicks % 4 == 0) {
                                    Vec3 segment = end.subtract(mouth);
                                    double lengthSqr = Math.max(1.0E-4, segment.lengthSqr());
                                    for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(mouth, end).inflate(1.6), this::canDragonSkillHit)) {
                                          Vec3 center = living.getBoundingBox().getCenter();
                                          double t = Mth.clamp(center.subtract(mouth).dot(segment) / lengthSqr, 0, 1);
                                          if (mouth.add(segment.scale(t)).distanceToSqr(center) < 2.6) living.hurt(this.damageSources().indirectMagic(this, this), this.dragonSkillDamage(DragonCombatConfig.BREATH.get()));
                                    }
                              }
                              if (this.skillTicks % 12 == 0) server.playSound(null, end.x, end.y, end.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 2.0F, 0.7F);
                        }
                        if (this.skillTicks == 69) this.entityData.set(DRAGON_BEAM, false);
                  }
                  // Feather volley at tick 18: nine projectiles from 2.5 ahead and 2.5 up, aimed
                  // at the target's eyes and fanned from -32 to +32 degrees in 8-degree steps at
                  // speed 1.3.
                  case SKILL_FEATHER -> {
                        if (this.skillTicks == 18) {
                              Vec3 origin = this.position().add(0, 2.5, 0).add(forward.scale(2.5));
                              Vec3 aim = target.getEyePosition().subtract(origin).normalize();
                              for (int i = -4; i <= 4; i++) {
                                    Vec3 velocity = aim.yRot(i * 8.0F * Mth.DEG_TO_RAD).scale(1.3);
                                    DragonSkillEntity.spawn(server, this, DragonSkillEntity.FEATHER, origin, velocity, 0, 0, target);
                              }
                              ModSounds.play(this.level(), "dragon_feather_launch", this.getX(), this.getY(), this.getZ(), 4.0F, 1.0F);
                              this.level().broadcastEntityEvent(this, EVENT_FEATHER);
                        }
                  }
                  // Meteor: the client burst fires at tick 12, then crystals fall at ticks 20, 26,
                  // 32, 38, 44, 50 and 56, seven in all. The first leads the target by ten ticks
                  // of its velocity; the rest land at random within 7 blocks on each axis. Each
                  // spawns 26 blocks above ground found by a 30-block ray from 6 above the target,
                  // falling back to the target's height.
                  case SKILL_METEOR -> {
                        if (this.skillTicks == 12) this.level().broadcastEntityEvent(this, EVENT_METEOR);
                        if (this.skillTicks >= 20 && this.skillTicks <= 56 && (this.skillTicks - 20) % 6 == 0) {
                              double x = target.getX() + target.getDeltaMovement().x * 10.0;
                              double z = target.getZ() + target.getDeltaMovement().z * 10.0;
                              if (this.skillTicks > 20) {
                                    x = target.getX() + (this.getRandom().nextDouble() * 2 - 1) * 7.0;
                                    z = target.getZ() + (this.getRandom().nextDouble() * 2 - 1) * 7.0;
                              }
                              double groundY = this.findGroundY(x, target.getY() + 6.0, z, 30.0, target.getY());
                              DragonSkillEntity.spawn(server, this, DragonSkillEntity.CRYSTAL, new Vec3(x, groundY + 26.0, z), Vec3.ZERO, groundY, 0, target);
                              ModSounds.play(this.level(), "dragon_crystal_fall", x, groundY + 16.0, z, 3.0F, 1.0F);
                        }
                  }
                  // Three thunder strikes at ticks 12, 24 and 36, each on the ground under the
                  // target's position at that tick.
                  case SKILL_THUNDER -> {
                        if (this.skillTicks == 12 || this.skillTicks == 24 || this.skillTicks == 36) {
                              double groundY = this.findGroundY(target.getX(), target.getY() + 1.0, target.getZ(), 12.0, target.getY());
                              DragonSkillEntity.spawn(server, this, DragonSkillEntity.THUNDER, new Vec3(target.getX(), groundY, target.getZ()), Vec3.ZERO, groundY, 0, target);
                              ModSounds.play(this.level(), "dragon_thunder_mark", target.getX(), groundY, target.getZ(), 2.0F, 1.0F);
                        }
                  }
                  // Gale at tick 14: every entity within 12 blocks, checked by squared distance
                  // against 144, is hurt and pushed straight out, 1.1 horizontally and 0.35 up
                  // before resistance scaling. An entity exactly at the dragon's horizontal
                  // position is skipped, since it has no push direction.
                  case SKILL_GALE -> {
                        if (this.skillTicks == 14) {
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(12.0), this::canDragonSkillHit)) {
                                    Vec3 push = living.position().subtract(this.position()).multiply(1, 0, 1);
                                    if (push.lengthSqr() < 1.0E-4 || living.distanceToSqr(this) > 144.0) continue;
                                    push = push.normalize();
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.GALE.get()));
                                    applyBossKnockback(living, new Vec3(push.x * 1.1, 0.35, push.z * 1.1));
                                    living.hurtMarked = true;
                              }
                              ModSounds.play(this.level(), "dragon_gale_blast", this.getX(), this.getY(), this.getZ(), 5.0F, 1.0F);
                              this.level().broadcastEntityEvent(this, EVENT_GALE);
                        }
                  }
                  default -> {}
            }
            // After a sky skill, 25 ticks of orbiting pass before the next choice.
            if (this.skillTicks >= SKILL_DURATION[skill]) {
                  this.stopDragonSkill("sky_skill_finished");
                  this.skillGap = 25;
            }
      }

      /**
       * Ids 90 to 107 belong to this class, 107 being the last ripple ring; anything else goes to
       * the vanilla handler. These effects run on the client that receives the event.
       */
      @Override
      public void handleEntityEvent(byte id) {
            if (id < EVENT_FEATHER || id > EVENT_RIPPLE + RIPPLE_RADII.length - 1) {
                  super.handleEntityEvent(id);
                  return;
            }
            RandomSource random = this.getRandom();
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            double fx = -Mth.sin(yaw), fz = Mth.cos(yaw);
            Level level = this.level();
            switch (id) {
                  // Feather launch flash 2.5 blocks ahead and 2.5 up, with shards thrown forward.
                  case EVENT_FEATHER -> {
                        double cx = this.getX() + fx * 2.5, cy = this.getY() + 2.5, cz = this.getZ() + fz * 2.5;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, cx, cy, cz, 5, 10, 0);
                        for (int i = 0; i < 20; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), cx, cy, cz, fx * 0.6 + random.nextGaussian() * 0.2, 0.1 + random.nextDouble() * 0.2, fz * 0.6 + random.nextGaussian() * 0.2);
                  }
                  // Three stacked shockwaves at 10, 15 and 20 blocks above, each larger than the
                  // last, and shards shooting upward from 6 above.
                  case EVENT_METEOR -> {
                        for (int i = 0; i < 3; i++)
                              level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), this.getY() + 10.0 + i * 5.0, this.getZ(), 8.0 + i * 4.0, 20.0 + i * 6.0, 0);
                        for (int i = 0; i < 24; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), this.getX() + random.nextGaussian(), this.getY() + 6.0, this.getZ() + random.nextGaussian(), random.nextGaussian() * 0.15, 0.9 + random.nextDouble() * 0.5, random.nextGaussian() * 0.15);
                  }
                  // Three rings at different heights, plus 40 smoke puffs blown outward at
                  // 9-degree steps.
                  case EVENT_GALE -> {
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), this.getY() - 1.5, this.getZ(), 14, 16, 0);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), this.getY() + 1.0, this.getZ(), 12, 14, 0);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), this.getY() + 3.5, this.getZ(), 10, 12, 0);
                        for (int i = 0; i < 40; i++) {
                              double angle = Math.PI * 2 * i / 40;
                              double dx = Math.cos(angle), dz = Math.sin(angle);
                              level.addParticle(ModParticles.WHITESMOKE.get(), this.getX() + dx * 2.0, this.getY() + 1.0 + random.nextDouble() * 2.0, this.getZ() + dz * 2.0, dx * 0.9, 0, dz * 0.9);
                        }
                  }
                  // The slash particle's third value is 1 for the left claw and 0 for the right,
                  // and its rotation follows body yaw.
                  case EVENT_CLAW_RIGHT, EVENT_CLAW_LEFT -> {
                        double mirror = id == EVENT_CLAW_LEFT ? 1.0 : 0.0;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SLASH.get(), true, this.getX() + fx * 3.5, this.getY() + 1.2, this.getZ() + fz * 3.5, 4.5, this.yBodyRot, mirror);
                        for (int i = 0; i < 12; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), this.getX() + fx * 4.0, this.getY() + 1.0, this.getZ() + fz * 4.0, fx * 0.5 + random.nextGaussian() * 0.2, 0.2 + random.nextDouble() * 0.2, fz * 0.5 + random.nextGaussian() * 0.2);
                  }
                  // The event id minus EVENT_STOMP gives the wave, and the ring is drawn at that
                  // wave's outer edge: wave 0 at 5 blocks, 1 at 9.5 and 2 at 14. Ring strength
                  // drops by 0.04 per wave. Block dust uses the block under random points on the
                  // ring and skips air.
                  case EVENT_STOMP, EVENT_STOMP + 1, EVENT_STOMP + 2 -> {
                        int wave = id - EVENT_STOMP;
                        double radius = STOMP_WAVES[wave + 1];
                        double gy = this.getY() + 0.15;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), gy, this.getZ(), radius + 1.0, 10, 0);
                        DragonSkillEntity.spawnQuakeRing(level, this.getX(), this.getY(), this.getZ(), radius - 1.3, radius, 0.36 - wave * 0.04, random);
                        for (int i = 0; i < 8; i++) {
                              double angle = random.nextDouble() * Math.PI * 2;
                              double x = this.getX() + Math.cos(angle) * radius, z = this.getZ() + Math.sin(angle) * radius;
                              BlockState ground = level.getBlockState(BlockPos.containing(x, this.getY() - 0.5, z));
                              if (!ground.isAir()) level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, ground), x, gy + 0.2, z, 0, 0.4, 0);
                        }
                        // The first wave also marks the foot impact 3 blocks ahead.
                        if (wave == 0) {
                              DragonSkillEntity.spawnQuakeRing(level, this.getX() + fx * 3.0, this.getY(), this.getZ() + fz * 3.0, 0, 2.5, 0.45, random);
                              for (int i = 0; i < 20; i++) {
                                    double angle = random.nextDouble() * Math.PI * 2;
                                    level.addParticle(ModParticles.DRAGON_SHARD.get(), this.getX() + fx * 3.0, gy + 0.3, this.getZ() + fz * 3.0, Math.cos(angle) * 0.3, 0.5 + random.nextDouble() * 0.4, Math.sin(angle) * 0.3);
                              }
                        }
                  }
                  // Two slashes facing opposite ways, plus 24 smoke puffs on a 6-block circle
                  // moving along the tangent (-dz, dx), which reads as a spin.
                  case EVENT_TAIL -> {
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SLASH.get(), true, this.getX(), this.getY() + 1.0, this.getZ(), 8.5, this.yBodyRot, 0);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SLASH.get(), true, this.getX(), this.getY() + 1.0, this.getZ(), 8.5, this.yBodyRot + 180.0F, 0);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, this.getX(), this.getY() + 0.15, this.getZ(), 9, 10, 0);
                        for (int i = 0; i < 24; i++) {
                              double angle = Math.PI * 2 * i / 24;
                              double dx = Math.cos(angle), dz = Math.sin(angle);
                              level.addParticle(ModParticles.WHITESMOKE.get(), this.getX() + dx * 6.0, this.getY() + 1.0, this.getZ() + dz * 6.0, -dz * 0.6 + dx * 0.2, 0.02, dx * 0.6 + dz * 0.2);
                        }
                  }
                  case EVENT_ROAR -> this.spawnDragonPhaseEffect("phase_roar");
                  // Spike slam flash 4.5 blocks ahead, near where the server starts the spike
                  // line.
                  case EVENT_SPIKE_SLAM -> {
                        double cx = this.getX() + fx * 4.5, cz = this.getZ() + fz * 4.5;
                        DragonSkillEntity.spawnQuakeRing(level, cx, this.getY(), cz, 0, 2.2, 0.35, random);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, cx, this.getY() + 0.15, cz, 4, 8, 0);
                        for (int i = 0; i < 12; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), cx, this.getY() + 0.4, cz, random.nextGaussian() * 0.2, 0.4 + random.nextDouble() * 0.3, random.nextGaussian() * 0.2);
                  }
                  // Impact flash 4 blocks ahead, sent for both entity hits and wall hits during
                  // the charge.
                  case EVENT_CHARGE_HIT -> {
                        double cx = this.getX() + fx * 4.0, cz = this.getZ() + fz * 4.0;
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, cx, this.getY() + 1.5, cz, 3, 8, 0);
                        for (int i = 0; i < 16; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), cx, this.getY() + 1.5, cz, random.nextGaussian() * 0.3, 0.2 + random.nextDouble() * 0.3, random.nextGaussian() * 0.3);
                  }
                  // Quake line from 2 to 9 blocks behind the dragon, the same segment the server
                  // damages. Smoke drifts out to both sides along its length, with a burst at the
                  // far end.
                  case EVENT_TAIL_SLAM -> {
                        double x0 = this.getX() - fx * 2.0, z0 = this.getZ() - fz * 2.0;
                        double x1 = this.getX() - fx * 9.0, z1 = this.getZ() - fz * 9.0;
                        DragonSkillEntity.spawnQuakeLine(level, x0, this.getY(), z0, x1, z1, 1.6, 0.42, random);
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, x1, this.getY() + 0.15, z1, 4.5, 10, 0);
                        for (int i = 0; i < 18; i++)
                              level.addParticle(ModParticles.DRAGON_SHARD.get(), x1, this.getY() + 0.5, z1, random.nextGaussian() * 0.25, 0.4 + random.nextDouble() * 0.4, random.nextGaussian() * 0.25);
                        for (int i = 0; i < 10; i++) {
                              double t = i / 9.0;
                              level.addParticle(ModParticles.WHITESMOKE.get(), Mth.lerp(t, x0, x1), this.getY() + 0.4, Mth.lerp(t, z0, z1), -fz * 0.15, 0.04, fx * 0.15);
                              level.addParticle(ModParticles.WHITESMOKE.get(), Mth.lerp(t, x0, x1), this.getY() + 0.4, Mth.lerp(t, z0, z1), fz * 0.15, 0.04, -fx * 0.15);
                        }
                  }
                  // The ring index comes from the event id. The centre comes from the synced beam
                  // point, which still holds the quake centre after the beam flag is cleared at
                  // tick 45. Each ring is drawn from outer - 1.2 to outer.
                  case EVENT_RIPPLE, EVENT_RIPPLE + 1, EVENT_RIPPLE + 2, EVENT_RIPPLE + 3, EVENT_RIPPLE + 4 -> {
                        int ring = id - EVENT_RIPPLE;
                        Vec3 center = this.getDragonBeamEnd();
                        double outer = RIPPLE_RADII[ring];
                        level.addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(), true, center.x, center.y + 0.15, center.z, outer + 0.5, 9, 0);
                        DragonSkillEntity.spawnQuakeRing(level, center.x, center.y, center.z, outer - 1.2, outer, 0.4 - ring * 0.04, random);
                        if (ring == 0) {
                              for (int i = 0; i < 24; i++) {
                                    double angle = random.nextDouble() * Math.PI * 2;
                                    level.addParticle(ModParticles.DRAGON_SHARD.get(), center.x, center.y + 0.3, center.z, Math.cos(angle) * 0.3, 0.6 + random.nextDouble() * 0.5, Math.sin(angle) * 0.3);
                              }
                        }
                  }
                  default -> {}
            }
      }

      /**
       * Runs sky combat while in phase one, outside the transition, with a live target. MOVE and
       * LOOK flags keep the stroll and look goals from running alongside it. Because
       * canContinueToUse repeats canUse, the goal ends as soon as phase, transition or target
       * change, and stop() cancels the running skill.
       */
      private static final class DragonSkyCombatGoal extends Goal {
            private final RebornMobEntity dragon;

            private DragonSkyCombatGoal(RebornMobEntity dragon) {
                  this.dragon = dragon;
                  this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            public boolean canUse() {
                  LivingEntity target = this.dragon.getTarget();
                  return this.dragon.isDragonPhaseOne() && !this.dragon.isDragonTransitioning() && target != null && target.isAlive();
            }

            public boolean canContinueToUse() {
                  return this.canUse();
            }

            /**
             * Ticks every game tick rather than every other one, which the tick-counted skill
             * timelines and cooldowns depend on.
             */
            public boolean requiresUpdateEveryTick() {
                  return true;
            }

            public void stop() {
                  this.dragon.stopDragonSkill("sky_goal_stopped");
            }

            /**
             * Here a lost target only logs and skips the tick; the skill is cancelled through
             * stop() once canContinueToUse fails.
             */
            public void tick() {
                  LivingEntity target = this.dragon.getTarget();
                  if (target == null || !target.isAlive()) {
                        PERSISTENCE_LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon {0} skipped Sky combat tick because target was lost mid-goal", this.dragon.getUUID());
                        return;
                  }
                  this.dragon.tickSkyCombat(target);
            }
      }

      /**
       * Runs once per tick from the ground goal, which has already checked the target. Directions
       * are flattened: forward and right come from body yaw (yaw 0 gives forward +Z and right -X).
       * toTarget is the horizontal unit vector to the target, left unnormalized when nearly zero.
       */
      private void tickGroundCombat(LivingEntity target) {
            for (int i = 1; i < this.skillCooldowns.length; i++)
                  if (this.skillCooldowns[i] > 0) this.skillCooldowns[i]--;
            int skill = this.getDragonSkill();
            double distance = this.distanceTo(target);
            float yaw = this.yBodyRot * Mth.DEG_TO_RAD;
            Vec3 forward = new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
            Vec3 right = new Vec3(-Mth.cos(yaw), 0, -Mth.sin(yaw));
            Vec3 toTarget = target.position().subtract(this.position()).multiply(1, 0, 1);
            if (toTarget.lengthSqr() > 1.0E-4) toTarget = toTarget.normalize();
            // Idle: turn up to 10 degrees per tick toward the target, repath every 10 ticks while
            // farther than 6 blocks, and stand still when closer.
            if (skill == 0) {
                  this.faceDragonTowards(target.getX(), target.getZ(), 10.0F);
                  if (distance > 6.0) {
                        if (this.tickCount % 10 == 0) this.getNavigation().moveTo(target, 1.0);
                  } else {
                        this.getNavigation().stop();
                  }
                  if (this.skillGap > 0) {
                        this.skillGap--;
                        return;
                  }
                  // front is the cosine between facing and target direction. A target behind
                  // (front below -0.3) within 6.5 blocks gets the tail spin; one behind at 5 to 12
                  // blocks gets the tail slam; otherwise a skill is picked from a weighted pool.
                  // At 7 blocks, front 0.8 and all ready, the pool is claw ×3, stomp, quake breath
                  // and roar, so the claw is picked half the time.
                  double front = toTarget.dot(forward);
                  int chosen = 0;
                  if (distance < 6.5 && front < -0.3 && this.skillCooldowns[SKILL_TAIL] <= 0) {
                        chosen = SKILL_TAIL;
                  } else if (distance >= 5.0 && distance <= 12.0 && front < -0.2 && this.skillCooldowns[SKILL_TAIL_SLAM] <= 0) {
                        chosen = SKILL_TAIL_SLAM;
                  } else {
                        List<Integer> ready = new ArrayList<>();
                        if (distance <= 7.5 && front > 0.5 && this.skillCooldowns[SKILL_CLAW_RIGHT] <= 0) {
                              ready.add(SKILL_CLAW_RIGHT);
                              ready.add(SKILL_CLAW_RIGHT);
                              ready.add(SKILL_CLAW_RIGHT);
                        }
                        if (distance <= 10.0 && this.skillCooldowns[SKILL_STOMP] <= 0) ready.add(SKILL_STOMP);
                        if (distance >= 8.0 && distance <= 24.0 && this.skillCooldowns[SKILL_CHARGE] <= 0) ready.add(SKILL_CHARGE);
                        if (distance >= 11.0 && this.skillCooldowns[SKILL_SPIKE] <= 0) ready.add(SKILL_SPIKE);
                        if (distance >= 6.0 && distance <= 16.0 && this.skillCooldowns[SKILL_QUAKE_BREATH] <= 0) ready.add(SKILL_QUAKE_BREATH);
                        if (distance >= 6.0 && this.skillCooldowns[SKILL_ROAR] <= 0) ready.add(SKILL_ROAR);
                        if (!ready.isEmpty()) chosen = ready.get(this.getRandom().nextInt(ready.size()));
                  }
                  if (chosen == 0) return;
                  // The claw is entered as right, then flips to left when the target lies on the
                  // left side (negative dot with right). Both sides' cooldowns end up set, and
                  // right is raised to match left, so the pool's check on the right cooldown
                  // covers both claws.
                  if (chosen == SKILL_CLAW_RIGHT) {
                        this.skillCooldowns[SKILL_CLAW_LEFT] = SKILL_COOLDOWN[SKILL_CLAW_LEFT];
                        if (toTarget.dot(right) < 0) chosen = SKILL_CLAW_LEFT;
                  }
                  this.skillCooldowns[chosen] = SKILL_COOLDOWN[chosen];
                  this.skillCooldowns[SKILL_CLAW_RIGHT] = Math.max(this.skillCooldowns[SKILL_CLAW_RIGHT], this.skillCooldowns[SKILL_CLAW_LEFT]);
                  this.skillTicks = 0;
                  // Charge hits are cleared for any new skill, so the next charge starts with no
                  // entity marked as struck.
                  this.chargeHits.clear();
                  this.getNavigation().stop();
                  this.entityData.set(DRAGON_SKILL, chosen);
                  this.logDragonSkillStart(chosen, target);
                  return;
            }
            // Navigation is stopped on each skill tick, so pathing does not move the dragon in the
            // middle of a skill.
            this.getNavigation().stop();
            this.skillTicks++;
            this.playSkillCue(skill, this.skillTicks);
            if (!(this.level() instanceof ServerLevel server)) return;
            switch (skill) {
                  // Claw: track the target until tick 17, strike at 23. Entities within 3 blocks
                  // horizontally are hit all around; from 3 to 8 blocks they must lie within 60
                  // degrees of facing (dot at least 0.5). The push is 0.6 out and 0.2 up, straight
                  // forward when the entity is almost on top of the dragon.
                  case SKILL_CLAW_RIGHT, SKILL_CLAW_LEFT -> {
                        if (this.skillTicks < 18) this.faceDragonTowards(target.getX(), target.getZ(), 6.0F);
                        if (this.skillTicks == 23) {
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(7.5, 3.0, 7.5), this::canDragonSkillHit)) {
                                    Vec3 to = living.position().subtract(this.position()).multiply(1, 0, 1);
                                    double reach = to.length();
                                    if (reach > 8.0 || reach > 3.0 && to.normalize().dot(forward) < 0.5) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.CLAW.get()));
                                    Vec3 push = reach > 0.1 ? to.normalize() : forward;
                                    applyBossKnockback(living, new Vec3(push.x * 0.6, 0.2, push.z * 0.6));
                                    living.hurtMarked = true;
                              }
                              ModSounds.play(this.level(), "dragon_claw_hit", this.getX(), this.getY(), this.getZ(), 3.5F, 1.0F);
                              this.level().broadcastEntityEvent(this, skill == SKILL_CLAW_RIGHT ? EVENT_CLAW_RIGHT : EVENT_CLAW_LEFT);
                        }
                  }
                  // Stomp: slow tracking until tick 59, then waves at ticks 64, 70 and 76 hit
                  // grounded entities in bands widened by 1 block on each side: -1 to 6, 4 to 10.5
                  // and 8.5 to 15 blocks. The bands overlap, so an entity at 5 blocks can be hit
                  // by the first two waves, while an entity in the air at a wave's tick is missed.
                  case SKILL_STOMP -> {
                        if (this.skillTicks < 60) this.faceDragonTowards(target.getX(), target.getZ(), 3.0F);
                        int wave = this.skillTicks == 64 ? 0 : this.skillTicks == 70 ? 1 : this.skillTicks == 76 ? 2 : -1;
                        if (wave >= 0) {
                              double inner = STOMP_WAVES[wave], outer = STOMP_WAVES[wave + 1];
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(outer + 1.0, 3.0, outer + 1.0), this::canDragonSkillHit)) {
                                    Vec3 to = living.position().subtract(this.position()).multiply(1, 0, 1);
                                    double reach = to.length();
                                    if (!living.onGround() || reach < inner - 1.0 || reach > outer + 1.0) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.STOMP.get()));
                                    // The outward push of 0.6 is halved again to 0.3 horizontal,
                                    // with 0.4 up; an entity at the centre is only lifted.
                                    Vec3 push = Vec3.ZERO;
                                    if (reach > 0.1) push = to.normalize().scale(0.6);
                                    applyBossKnockback(living, new Vec3(push.x * 0.5, 0.4, push.z * 0.5));
                                    living.hurtMarked = true;
                              }
                              if (wave == 0) ModSounds.play(this.level(), "dragon_ground_slam", this.getX(), this.getY(), this.getZ(), 4.5F, 1.0F);
                              else ModSounds.play(this.level(), "dragon_quake_wave", this.getX(), this.getY(), this.getZ(), 3.0F - wave * 0.5F, 1.0F + wave * 0.05F);
                              this.level().broadcastEntityEvent(this, (byte) (EVENT_STOMP + wave));
                        }
                  }
                  // Charge: track until tick 16, lock the direction at 16, then from 17 to 38
                  // drive horizontal velocity 0.8 along it while keeping vertical velocity.
                  // chargeHits.add returns false for an entity already hit, so each is struck once
                  // per dash.
                  case SKILL_CHARGE -> {
                        if (this.skillTicks <= 16) this.faceDragonTowards(target.getX(), target.getZ(), 10.0F);
                        if (this.skillTicks == 16) this.chargeDir = forward;
                        if (this.skillTicks > 16 && this.skillTicks <= 38) {
                              this.setDeltaMovement(this.chargeDir.x * 0.8, this.getDeltaMovement().y, this.chargeDir.z * 0.8);
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(1.2), this::canDragonSkillHit)) {
                                    if (!this.chargeHits.add(living.getId())) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.CHARGE.get()));
                                    applyBossKnockback(living, new Vec3(this.chargeDir.x * 0.9, 0.3, this.chargeDir.z * 0.9));
                                    living.hurtMarked = true;
                                    ModSounds.play(this.level(), "dragon_charge_impact", living.getX(), living.getY(), living.getZ(), 3.0F, 1.0F);
                                    this.level().broadcastEntityEvent(this, EVENT_CHARGE_HIT);
                              }
                              // A wall hit after tick 19 jumps skillTicks to 38, ending the dash
                              // at once; the skill still runs its remaining ticks up to 50 as
                              // recovery.
                              if (this.horizontalCollision && this.skillTicks > 19) {
                                    this.skillTicks = 38;
                                    ModSounds.play(this.level(), "dragon_ground_slam", this.getX(), this.getY(), this.getZ(), 2.5F, 1.2F);
                                    this.level().broadcastEntityEvent(this, EVENT_CHARGE_HIT);
                              }
                        }
                  }
                  // Tail spin at tick 14 hits everything within 9 blocks horizontally, all around
                  // and within the query box's 2-block vertical margin, pushing 0.8 outward and
                  // 0.25 up, or forward for an entity at the centre.
                  case SKILL_TAIL -> {
                        if (this.skillTicks == 14) {
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, this.getBoundingBox().inflate(8.5, 2.0, 8.5), this::canDragonSkillHit)) {
                                    Vec3 to = living.position().subtract(this.position()).multiply(1, 0, 1);
                                    if (to.length() > 9.0) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.TAIL.get()));
                                    Vec3 push = to.lengthSqr() > 0.01 ? to.normalize() : forward;
                                    applyBossKnockback(living, new Vec3(push.x * 0.8, 0.25, push.z * 0.8));
                                    living.hurtMarked = true;
                              }
                              ModSounds.play(this.level(), "dragon_claw_hit", this.getX(), this.getY(), this.getZ(), 2.5F, 0.8F);
                              this.level().broadcastEntityEvent(this, EVENT_TAIL);
                        }
                  }
                  // Spike line at tick 15: 14 spikes starting 4 blocks out toward the target, 1.7
                  // blocks apart, the last about 26.1 blocks out. Each stands on ground found by a
                  // 10-block ray from 4 above the dragon. The extra value passed to spawn rises by
                  // 2 per spike, from 8 to 34. If the target sits almost on the dragon, toTarget
                  // stays near zero and forward is used.
                  case SKILL_SPIKE -> {
                        if (this.skillTicks < 15) this.faceDragonTowards(target.getX(), target.getZ(), 8.0F);
                        if (this.skillTicks == 15) {
                              Vec3 dir = toTarget;
                              if (dir.lengthSqr() < 0.5) dir = forward;
                              Vec3 start = this.position().add(dir.scale(4.0));
                              for (int i = 0; i < 14; i++) {
                                    Vec3 p = start.add(dir.scale(1.7 * i));
                                    double groundY = this.findGroundY(p.x, this.getY() + 4.0, p.z, 10.0, this.getY());
                                    DragonSkillEntity.spawn(server, this, DragonSkillEntity.SPIKE, new Vec3(p.x, groundY, p.z), Vec3.ZERO, groundY, 8 + i * 2, target);
                              }
                              ModSounds.play(this.level(), "dragon_ground_slam", this.getX(), this.getY(), this.getZ(), 2.5F, 1.1F);
                              ModSounds.play(this.level(), "dragon_crystal_summon", this.getX(), this.getY(), this.getZ(), 2.5F, 1.0F);
                              this.level().broadcastEntityEvent(this, EVENT_SPIKE_SLAM);
                        }
                  }
                  // Roar: flash at tick 18, then thunder rings at tick 22 (6 strikes, 7 blocks
                  // out) and at tick 34 (10 strikes, 13 blocks out, rotated 18 degrees). A target
                  // more than 15 blocks away, measured at the start of the tick, gets one extra
                  // strike beneath it at tick 34.
                  case SKILL_ROAR -> {
                        if (this.skillTicks == 18) this.level().broadcastEntityEvent(this, EVENT_ROAR);
                        if (this.skillTicks == 22 || this.skillTicks == 34) {
                              ModSounds.play(this.level(), "dragon_thunder_mark", this.getX(), this.getY(), this.getZ(), 3.0F, 1.0F);
                              int count = 6;
                              double radius = 7.0;
                              double offset = 0;
                              if (this.skillTicks == 34) {
                                    count = 10;
                                    radius = 13.0;
                                    offset = Math.PI / 10;
                              }
                              for (int i = 0; i < count; i++) {
                                    double angle = offset + Math.PI * 2 * i / count;
                                    double x = this.getX() + Math.cos(angle) * radius, z = this.getZ() + Math.sin(angle) * radius;
                                    double groundY = this.findGroundY(x, this.getY() + 4.0, z, 12.0, this.getY());
                                    DragonSkillEntity.spawn(server, this, DragonSkillEntity.THUNDER, new Vec3(x, groundY, z), Vec3.ZERO, groundY, 0, target);
                              }
                              if (this.skillTicks == 34 && distance > 15.0) {
                                    double groundY = this.findGroundY(target.getX(), target.getY() + 1.0, target.getZ(), 12.0, target.getY());
                                    DragonSkillEntity.spawn(server, this, DragonSkillEntity.THUNDER, new Vec3(target.getX(), groundY, target.getZ()), Vec3.ZERO, groundY, 0, target);
                              }
                        }
                  }
                  // Tail slam: the dragon turns toward the target's mirror point through itself,
                  // 2·self − target, so its back faces the target. At tick 19 it hits entities
                  // whose horizontal distance to the segment 2 to 9 blocks behind is at most 2.2,
                  // ignoring height inside the query box. The push goes sideways away from the
                  // line, 0.4 out and 0.3 up.
                  case SKILL_TAIL_SLAM -> {
                        if (this.skillTicks <= 15) this.faceDragonTowards(this.getX() * 2.0 - target.getX(), this.getZ() * 2.0 - target.getZ(), 9.0F);
                        if (this.skillTicks == 19) {
                              Vec3 from = this.position().subtract(forward.scale(2.0));
                              Vec3 to = this.position().subtract(forward.scale(9.0));
                              Vec3 segment = to.subtract(from);
                              double lengthSqr = segment.lengthSqr();
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(from, to).inflate(2.5, 3.0, 2.5), this::canDragonSkillHit)) {
                                    Vec3 flat = new Vec3(living.getX(), from.y, living.getZ());
                                    double t = Mth.clamp(flat.subtract(from).dot(segment) / lengthSqr, 0, 1);
                                    Vec3 nearest = from.add(segment.scale(t));
                                    if (nearest.distanceToSqr(flat) > 2.2 * 2.2) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.TAIL_SLAM.get()));
                                    Vec3 push = flat.subtract(nearest);
                                    if (push.lengthSqr() > 0.01) push = push.normalize();
                                    applyBossKnockback(living, new Vec3(push.x * 0.4, 0.3, push.z * 0.4));
                                    living.hurtMarked = true;
                              }
                              ModSounds.play(this.level(), "dragon_ground_slam", to.x, to.y, to.z, 4.0F, 0.9F);
                              ModSounds.play(this.level(), "dragon_quake_wave", to.x, to.y, to.z, 3.0F, 1.0F);
                              this.level().broadcastEntityEvent(this, EVENT_TAIL_SLAM);
                        }
                  }
                  // Quake breath: aim until tick 19. At 20 the ground point 3.5 blocks ahead
                  // becomes the centre and is published through the beam fields for client
                  // effects. Ticks 24 to 44, in steps of 4, pulse damage within 3 blocks (squared
                  // distance 9), six pulses in all. The beam flag drops at 45.
                  case SKILL_QUAKE_BREATH -> {
                        if (this.skillTicks < 20) this.faceDragonTowards(target.getX(), target.getZ(), 8.0F);
                        if (this.skillTicks == 20) {
                              double px = this.getX() + forward.x * 3.5, pz = this.getZ() + forward.z * 3.5;
                              this.quakeCenter = new Vec3(px, this.findGroundY(px, this.getY() + 3.0, pz, 8.0, this.getY()), pz);
                              this.entityData.set(DRAGON_BEAM_X, (float) this.quakeCenter.x);
                              this.entityData.set(DRAGON_BEAM_Y, (float) this.quakeCenter.y);
                              this.entityData.set(DRAGON_BEAM_Z, (float) this.quakeCenter.z);
                              this.entityData.set(DRAGON_BEAM, true);
                        }
                        if (this.skillTicks > 20 && this.skillTicks <= 44 && this.skillTicks % 4 == 0) {
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(this.quakeCenter, this.quakeCenter).inflate(3.0, 3.0, 3.0), this::canDragonSkillHit))
                                    if (living.position().distanceToSqr(this.quakeCenter) <= 9.0) living.hurt(this.damageSources().indirectMagic(this, this), this.dragonSkillDamage(DragonCombatConfig.QUAKE_BREATH.get()));
                              server.playSound(null, this.quakeCenter.x, this.quakeCenter.y, this.quakeCenter.z, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.HOSTILE, 2.0F, 0.5F);
                        }
                        if (this.skillTicks == 45) this.entityData.set(DRAGON_BEAM, false);
                        // Java integer division truncates toward zero, so tick 45 also gives ring
                        // 0; that is why the tick must be at least 46. Rings fire at 46, 50, 54,
                        // 58 and 62, each hitting grounded entities from outer - 3.5 to outer +
                        // 0.8, for example 2.5 to 6.8 blocks for ring 1.
                        int ring = (this.skillTicks - 46) / 4;
                        if (this.skillTicks >= 46 && (this.skillTicks - 46) % 4 == 0 && ring < RIPPLE_RADII.length) {
                              double outer = RIPPLE_RADII[ring], inner = outer - 3.0;
                              for (LivingEntity living : this.level().getEntitiesOfClass(LivingEntity.class, new AABB(this.quakeCenter, this.quakeCenter).inflate(outer + 1.0, 3.0, outer + 1.0), this::canDragonSkillHit)) {
                                    Vec3 to = living.position().subtract(this.quakeCenter).multiply(1, 0, 1);
                                    double reach = to.length();
                                    if (!living.onGround() || reach < inner - 0.5 || reach > outer + 0.8) continue;
                                    living.hurt(this.damageSources().mobAttack(this), this.dragonSkillDamage(DragonCombatConfig.RIPPLE.get()));
                                    Vec3 push = reach > 0.1 ? to.normalize().scale(0.4) : Vec3.ZERO;
                                    applyBossKnockback(living, new Vec3(push.x * 0.5, 0.35, push.z * 0.5));
                                    living.hurtMarked = true;
                              }
                              if (ring == 0) ModSounds.play(this.level(), "dragon_ground_slam", this.quakeCenter.x, this.quakeCenter.y, this.quakeCenter.z, 4.5F, 0.9F);
                              else ModSounds.play(this.level(), "dragon_quake_wave", this.quakeCenter.x, this.quakeCenter.y, this.quakeCenter.z, 3.2F - ring * 0.4F, 0.9F + ring * 0.05F);
                              this.level().broadcastEntityEvent(this, (byte) (EVENT_RIPPLE + ring));
                        }
                  }
                  default -> {}
            }
            // After a ground skill, 15 ticks pass before the next choice.
            if (this.skillTicks >= SKILL_DURATION[skill]) {
                  this.stopDragonSkill("ground_skill_finished");
                  this.skillGap = 15;
            }
      }

      /** Sound cues for each skill, keyed to skillTicks. */
      private void playSkillCue(int skill, int tick) {
            // Called on every skill tick, before that tick's effects. The breath loop cue repeats
            // every 10 ticks while the beam runs: ticks 30, 40, 50 and 60 for the breath, and only
            // 30 and 40 for the quake breath, whose beam ends at 44.
            switch (skill) {
                  case SKILL_BREATH, SKILL_QUAKE_BREATH -> {
                        int beamEnd = skill == SKILL_QUAKE_BREATH ? 44 : 68;
                        if (tick == 1) this.playCue("dragon_breath_charge", 3.0F, 1.0F);
                        if (tick == 20) {
                              this.playCue("dragon_breath_fire", 4.0F, 1.0F);
                              this.playCue("dragon_roar", 3.0F, 1.1F);
                        }
                        if (tick > 20 && tick <= beamEnd && tick % 10 == 0) this.playCue("dragon_breath_loop", 3.0F, 1.0F);
                  }
                  case SKILL_FEATHER -> {
                        if (tick == 8) this.playCue("dragon_whoosh", 3.0F, 1.0F);
                  }
                  case SKILL_METEOR -> {
                        if (tick == 12) this.playCue("dragon_roar", 4.0F, 0.9F);
                        if (tick == 16) this.playCue("dragon_crystal_summon", 4.0F, 1.0F);
                  }
                  case SKILL_THUNDER -> {
                        if (tick == 4) this.playCue("dragon_vocal_attack", 2.5F, 1.1F);
                  }
                  case SKILL_GALE -> {
                        if (tick == 6) this.playCue("dragon_whoosh", 3.0F, 0.9F);
                  }
                  case SKILL_CLAW_RIGHT, SKILL_CLAW_LEFT -> {
                        if (tick == 2) this.playCue("dragon_vocal_attack", 3.0F, 1.0F);
                        if (tick == 20) this.playCue("dragon_whoosh", 3.0F, 1.0F);
                  }
                  // Five heavy steps during the stomp wind-up, at ticks 22, 31, 40, 49 and 58.
                  case SKILL_STOMP -> {
                        if (tick == 2) this.playCue("dragon_roar", 4.0F, 0.8F);
                        if (tick >= 22 && tick <= 58 && (tick - 22) % 9 == 0) this.playCue("dragon_heavy_step", 2.5F, 1.0F);
                        if (tick == 60) this.playCue("dragon_whoosh", 3.0F, 0.7F);
                  }
                  // Heavy steps at ticks 20, 24, 28, 32 and 36 of the dash.
                  case SKILL_CHARGE -> {
                        if (tick == 2) this.playCue("dragon_vocal_attack", 3.0F, 0.9F);
                        if (tick == 16) this.playCue("dragon_roar", 4.0F, 1.0F);
                        if (tick > 16 && tick <= 38 && tick % 4 == 0) this.playCue("dragon_heavy_step", 3.0F, 1.0F);
                  }
                  case SKILL_TAIL -> {
                        if (tick == 4) this.playCue("dragon_vocal_attack", 3.0F, 1.0F);
                        if (tick == 10) this.playCue("dragon_tail_whip", 3.5F, 1.0F);
                  }
                  case SKILL_SPIKE -> {
                        if (tick == 2) this.playCue("dragon_vocal_attack", 3.0F, 1.0F);
                        if (tick == 12) this.playCue("dragon_whoosh", 2.5F, 1.0F);
                  }
                  case SKILL_ROAR -> {
                        if (tick == 18) {
                              this.playCue("dragon_roar", 5.0F, 0.6F);
                              this.playCue("dragon_roar", 3.0F, 0.8F);
                        }
                  }
                  case SKILL_TAIL_SLAM -> {
                        if (tick == 2) this.playCue("dragon_vocal_attack", 3.0F, 1.0F);
                        if (tick == 8) this.playCue("dragon_tail_whip", 3.0F, 0.8F);
                        if (tick == 16) this.playCue("dragon_whoosh", 3.0F, 0.6F);
                  }
                  default -> {}
            }
      }

      /**
       * Every cue plays at the dragon's own position.
       */
      private void playCue(String id, float volume, float pitch) {
            ModSounds.play(this.level(), id, this.getX(), this.getY(), this.getZ(), volume, pitch);
      }

      /**
       * The ground counterpart of the sky goal, active in phase two once the transition is over
       * and a live target exists. Its stop() also halts navigation, so the dragon does not keep
       * walking a combat path.
       */
      private static final class DragonGroundCombatGoal extends Goal {
            private final RebornMobEntity dragon;

            private DragonGroundCombatGoal(RebornMobEntity dragon) {
                  this.dragon = dragon;
                  this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
            }

            public boolean canUse() {
                  LivingEntity target = this.dragon.getTarget();
                  return this.dragon.isDragonPhaseTwo() && !this.dragon.isDragonTransitioning() && target != null && target.isAlive();
            }

            public boolean canContinueToUse() {
                  return this.canUse();
            }

            public boolean requiresUpdateEveryTick() {
                  return true;
            }

            public void stop() {
                  this.dragon.stopDragonSkill("ground_goal_stopped");
                  this.dragon.getNavigation().stop();
            }

            /**
             * As in the sky goal, a lost target only skips the tick; cleanup happens in stop()
             * once canContinueToUse fails.
             */
            public void tick() {
                  LivingEntity target = this.dragon.getTarget();
                  if (target == null || !target.isAlive()) {
                        PERSISTENCE_LOGGER.log(System.Logger.Level.DEBUG, "Aether Dragon {0} skipped Ground combat tick because target was lost mid-goal", this.dragon.getUUID());
                        return;
                  }
                  this.dragon.tickGroundCombat(target);
            }
      }

      /**
       * Phase-one wandering picks a random point within 16 blocks on every axis, the vertical one
       * included, so the flying navigation roams in three dimensions.
       */
      private static final class DragonFlightStrollGoal extends RandomStrollGoal {
            private final RebornMobEntity dragon;

            private DragonFlightStrollGoal(RebornMobEntity dragon, double speed, int interval) {
                  super(dragon, speed, interval);
                  this.dragon = dragon;
            }

            public boolean canUse() {
                  return this.dragon.isDragonPhaseOne() && super.canUse();
            }

            public boolean canContinueToUse() {
                  return this.dragon.isDragonPhaseOne() && super.canContinueToUse();
            }

            protected Vec3 getPosition() {
                  RandomSource random = this.dragon.getRandom();
                  double x = this.dragon.getX() + (random.nextFloat() * 2.0F - 1.0F) * 16.0;
                  double y = this.dragon.getY() + (random.nextFloat() * 2.0F - 1.0F) * 16.0;
                  double z = this.dragon.getZ() + (random.nextFloat() * 2.0F - 1.0F) * 16.0;
                  return new Vec3(x, y, z);
            }
      }

      /**
       * Ground wandering, limited to phase two and using RandomStrollGoal's own choice of
       * position.
       */
      private static final class DragonGroundStrollGoal extends RandomStrollGoal {
            private final RebornMobEntity dragon;

            private DragonGroundStrollGoal(RebornMobEntity dragon, double speed) {
                  super(dragon, speed);
                  this.dragon = dragon;
            }

            public boolean canUse() {
                  return this.dragon.isDragonPhaseTwo() && super.canUse();
            }

            public boolean canContinueToUse() {
                  return this.dragon.isDragonPhaseTwo() && super.canContinueToUse();
            }
      }
}
