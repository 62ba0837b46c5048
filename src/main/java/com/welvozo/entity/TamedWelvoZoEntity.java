/*
 * A rideable dragon mob that belongs to one owner, flies under its rider's control, fires a beam
 * whose state is synced to clients, and removes itself once its owner's stored summon token no
 * longer matches its own. On the server, tick runs tickLaser for the controlling rider; tickLaser
 * writes the beam end into synced data, and the client half of tick reads that end to spawn
 * particles. bindOwner sets the owner and token, the save methods persist them, and tick checks
 * them every 20 ticks against the owner's persistent data through getPersistedData. travel
 * switches between walking and flight with the flying flag, and aiStep clears that flag whenever
 * there is no passenger.
 */
package com.welvozo.entity;

import com.welvozo.DragonCombatConfig;
import com.welvozo.client.DragonMountControls;
import com.welvozo.item.WelvoZoFluteItem;
import com.welvozo.registry.ModParticles;
import com.welvozo.registry.ModSounds;
import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.util.GeckoLibUtil;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * 以太龙飞行坐骑。
 */
public class TamedWelvoZoEntity extends PathfinderMob implements GeoEntity {
    private static final System.Logger LOGGER = System.getLogger(TamedWelvoZoEntity.class.getName());

    /** 写入主人持久数据的令牌与重生时间标记。 */
    public static final String TOKEN_TAG = "WelvoZoMountToken";
    /**
     * Holds an absolute overworld game time in ticks, written by die, after which a respawn is
     * allowed.
     */
    public static final String RESPAWN_TAG = "WelvoZoMountRespawnAt";
    /**
     * These two keys live in the dragon's own save data, apart from TOKEN_TAG, which lives in the
     * owner's persistent data.
     */
    private static final String OWNER_TAG = "DragonOwner";
    private static final String SAVED_TOKEN_TAG = "DragonSummonToken";

    /** 骑手相对实体原点的固定坐标；地面和空中使用不同高度。 */
    private static final double SEAT_HEIGHT_AIR = 2.38;
    /**
     * positionRider adds RIDER_OFFSET to these heights, so the seat sits 1.82 blocks above the
     * origin on the ground and 2.03 in the air.
     */
    private static final double SEAT_HEIGHT_GROUND = 2.17;
    private static final double SEAT_FORWARD = 0.28;
    private static final double RIDER_OFFSET = -0.35;

    /**
     * The flag and the three floats go to clients so the client half of tick can draw the beam
     * end; the coordinates are stored as floats, so they lose precision compared with the server's
     * doubles.
     */
    private static final EntityDataAccessor<Boolean> LASER =
            SynchedEntityData.defineId(TamedWelvoZoEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Float> LASER_X =
            SynchedEntityData.defineId(TamedWelvoZoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LASER_Y =
            SynchedEntityData.defineId(TamedWelvoZoEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> LASER_Z =
            SynchedEntityData.defineId(TamedWelvoZoEntity.class, EntityDataSerializers.FLOAT);

    /**
     * RIDING plays whenever the dragon is off the ground and out of water, whether or not anyone
     * rides it.
     */
    private static final RawAnimation RIDING = RawAnimation.begin().thenLoop("animation.aether_dragon.riding");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("animation.aether_dragon.walk");
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("animation.aether_dragon.idle");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    @Nullable
    private UUID ownerId;

    /** 与主人持久数据中的令牌不一致时，实体会被移除。 */
    private long summonToken;

    /** 骑手按上升键，或前进且视线上仰时进入飞行。 */
    private boolean flying;

    /**
     * Together with removeWhenFarAway returning false, this keeps the dragon from despawning.
     */
    public TamedWelvoZoEntity(EntityType<? extends TamedWelvoZoEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Until tickLaser first runs, the beam end reads as the world origin.
        builder.define(LASER, false);
        builder.define(LASER_X, 0.0F);
        builder.define(LASER_Y, 0.0F);
        builder.define(LASER_Z, 0.0F);
    }

    public boolean isLaserActive() {
        return entityData.get(LASER);
    }

    public Vec3 getLaserEnd() {
        return new Vec3(entityData.get(LASER_X), entityData.get(LASER_Y), entityData.get(LASER_Z));
    }

    /** 设置激光开火状态，该状态同步给客户端。 */
    public void setLaserFiring(boolean firing) {
        // Only a change of state is logged, but the value is written every time.
        if (isLaserActive() != firing) {
            LOGGER.log(System.Logger.Level.DEBUG, "Tamed Aether Dragon {0} laser firing set to {1}", getUUID(), firing);
        }
        entityData.set(LASER, firing);
    }

    /** 吐口比实体原点高 3.2 格，并沿当前主体朝向前移 5 格。 */
    private Vec3 getMouthPosition() {
        // Yaw 0 gives an offset of (0, 3.2, 5), which is toward +Z; yaw 90 gives (-5, 3.2, 0).
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        return position().add(-Mth.sin(yaw) * 5.0, 3.2, Mth.cos(yaw) * 5.0);
    }

    private void tickLaser(ServerLevel server, Player rider) {
        Vec3 mouth = getMouthPosition();
        // The look vector has unit length, so an unobstructed beam is exactly the configured range
        // long.
        Vec3 far = mouth.add(rider.getLookAngle().scale(DragonCombatConfig.MOUNT_LASER_RANGE.get()));
        // Only block colliders stop the beam; fluids are ignored, so it passes through water.
        BlockHitResult hit = server.clip(new ClipContext(
                mouth, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = hit.getType() == HitResult.Type.MISS ? far : hit.getLocation();
        entityData.set(LASER_X, (float) end.x);
        entityData.set(LASER_Y, (float) end.y);
        entityData.set(LASER_Z, (float) end.z);

        // At 20 ticks a second, damage lands five times a second.
        if (tickCount % 4 == 0) {
            Vec3 segment = end.subtract(mouth);
            // The floor keeps the projection below from dividing by zero when the beam ends at the
            // mouth.
            double lengthSqr = Math.max(0.0001, segment.lengthSqr());
            // For example, a base of 4, rider attack 10 and scale 0.5 give 4 + 10 × 0.5 = 9 damage
            // per hit.
            float damage = (float) (DragonCombatConfig.MOUNT_LASER_DAMAGE.get()
                    + rider.getAttributeValue(Attributes.ATTACK_DAMAGE)
                    * DragonCombatConfig.MOUNT_LASER_ATTACK_SCALE.get());
            // The query box spans mouth to end, grown by 1.6 on each side; canLaserHit then drops
            // protected entities.
            for (LivingEntity living : server.getEntitiesOfClass(LivingEntity.class,
                    new AABB(mouth, end).inflate(1.6),
                    candidate -> canLaserHit(candidate, rider))) {
                Vec3 center = living.getBoundingBox().getCenter();
                // t is the projection of the target's centre onto the beam, clamped to the
                // segment. With a beam 10 long along X and a centre at x = 4, one block off the
                // beam, t = 0.4 and the squared distance is 1, which is under 2.6, so it hits. 2.6
                // is a squared radius of about 1.61 blocks.
                double t = Mth.clamp(center.subtract(mouth).dot(segment) / lengthSqr, 0, 1);
                if (mouth.add(segment.scale(t)).distanceToSqr(center) < 2.6) {
                    living.hurtServer(server, damageSources().indirectMagic(this, rider), damage);
                }
            }
        }
        if (tickCount % 12 == 0) {
            // A null player means every nearby client hears the sound, the rider included.
            server.playSound(null, end.x, end.y, end.z, SoundEvents.AMETHYST_BLOCK_RESONATE,
                    SoundSource.PLAYERS, 2.0F, 0.7F);
        }
    }

    /** 排除自身、骑手、所有乘员和主人。 */
    private boolean canLaserHit(LivingEntity living, Player rider) {
        // The owner is spared by UUID even when not aboard; an unbound dragon spares only itself,
        // its rider and its passengers.
        return living != this && living != rider && living.isAlive()
                && !hasPassenger(living)
                && (ownerId == null || !ownerId.equals(living.getUUID()));
    }

    /**
     * bindOwner later replaces the base MAX_HEALTH and MOVEMENT_SPEED with values from the config.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 16.0)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    /**
     * Returns the nested compound under "PlayerPersisted", adding an empty one when it is absent;
     * TOKEN_TAG and RESPAWN_TAG are read and written through it.
     */
    public static CompoundTag getPersistedData(Player player) {
        CompoundTag data = player.getPersistentData();
        Optional<CompoundTag> existing = data.getCompound("PlayerPersisted");
        if (existing.isPresent()) {
            return existing.get();
        }
        CompoundTag created = new CompoundTag();
        data.put("PlayerPersisted", created);
        return created;
    }

    /** 绑定主人和召唤令牌，并按配置设置最大生命与移动速度。 */
    public void bindOwner(ServerPlayer owner, long token) {
        ownerId = owner.getUUID();
        summonToken = token;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(DragonCombatConfig.MOUNT_MAX_HEALTH.get());
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(DragonCombatConfig.MOUNT_WALK_SPEED.get());
        // Health is set after the max-health base changes, so a freshly bound dragon starts full
        // at the configured maximum.
        setHealth(getMaxHealth());
    }

    /**
     * This is false for every player while no owner is bound.
     */
    public boolean isOwnedBy(Player player) {
        return ownerId != null && ownerId.equals(player.getUUID());
    }

    @Override
    protected void registerGoals() {
        // There are no movement goals, so a riderless dragon only floats in water and looks
        // around.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Passing lets the flute's own use handling run instead of mounting.
        if (player.getItemInHand(hand).getItem() instanceof WelvoZoFluteItem) {
            return InteractionResult.PASS;
        }
        // Sneak-use and non-owners fall through to the default. Mounting happens only on the
        // server, but both sides report SUCCESS.
        if (!isVehicle() && !player.isSecondaryUseActive() && isOwnedBy(player)) {
            if (!level().isClientSide()) {
                player.startRiding(this);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    @Nullable
    public LivingEntity getControllingPassenger() {
        // Only a player in the first seat steers.
        if (getFirstPassenger() instanceof Player player) {
            return player;
        }
        return super.getControllingPassenger();
    }

    /** 骑乘移动不受重力影响，但仍会经过普通碰撞结算，不会穿过方块。 */
    @Override
    public boolean isNoGravity() {
        // Gravity is off whenever a player steers; walking gravity is added back by hand in
        // travel.
        return getControllingPassenger() instanceof Player || super.isNoGravity();
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
        // Pitch is halved so the model tilts less than the rider's view. Setting yRotO, body and
        // head to the same yaw stops the turn from being interpolated or lagging behind.
        setRot(player.getYRot(), player.getXRot() * 0.5F);
        yRotO = getYRot();
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        // Backward input is cut to 40% and strafing to 60%, and vertical input is always 0; for
        // example, zza of -1 gives -0.4.
        float forward = player.zza;
        if (forward < 0) {
            forward *= 0.4F;
        }
        return new Vec3(player.xxa * 0.6F, 0, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    /**
     * 有骑手时的自定义移动：客户端读取上升/下降键；按上升键或前进且视线上仰时进入飞行，
     * 落地且未上升时恢复步行。
     */
    @Override
    public void travel(Vec3 input) {
        if (getControllingPassenger() instanceof Player player && canSimulateMovement()) {
            boolean ascending = false;
            boolean descending = false;
            // The keys are read only on the client; on the server both stay false, so there flight
            // starts only from forward input while looking up.
            if (level().isClientSide()) {
                ascending = DragonMountControls.isAscending();
                descending = DragonMountControls.isDescending();
            }
            Vec3 look = player.getLookAngle();
            // && binds before ||, so the test is ascend, or forward while looking up; look.y of
            // 0.35 is about 20 degrees above the horizon.
            if (ascending || input.z > 0 && look.y > 0.35) {
                flying = true;
            }
            if (!flying) {
                // isNoGravity is true while ridden, so walking gets its -0.08 per tick of gravity
                // here.
                setDeltaMovement(getDeltaMovement().add(0, -0.08, 0));
                super.travel(input);
                return;
            }
            double speed = DragonCombatConfig.MOUNT_FLY_SPEED.get();
            float yaw = getYRot() * Mth.DEG_TO_RAD;
            // At yaw 0 this is (1, 0, 0), the left side for an entity facing +Z, which matches
            // positive xxa.
            Vec3 left = new Vec3(Mth.cos(yaw), 0, Mth.sin(yaw));
            Vec3 heading = look;
            // Looking down never dives: the heading is flattened, and only the descend key lowers
            // the dragon. Looking straight down flattens it to zero, so forward input then adds no
            // motion.
            if (heading.y < 0) {
                heading = new Vec3(heading.x, 0, heading.z).normalize();
            }
            Vec3 target = heading.scale(input.z * speed).add(left.scale(input.x * speed));
            if (ascending) {
                // Vertical speed is 60% of the fly speed; holding both keys cancels out.
                target = target.add(0, speed * 0.6, 0);
            }
            if (descending) {
                target = target.add(0, -speed * 0.6, 0);
            }
            // Velocity moves 15% of the way toward the target each tick; from rest toward 1 it
            // goes 0.15, then 0.2775. With no input the target is zero, so it glides to a stop.
            setDeltaMovement(getDeltaMovement().lerp(target, 0.15));
            move(MoverType.SELF, getDeltaMovement());
            // Flight ends only when the dragon touches down without rising and without the ascend
            // key held.
            if (onGround() && getDeltaMovement().y <= 0 && !ascending) {
                flying = false;
            }
            // Updates limb-swing animation, which this branch would otherwise skip by not calling
            // super.travel.
            calculateEntityAnimation(true);
            return;
        }
        super.travel(input);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // A riderless dragon leaves flight, and its fall speed is capped at 0.3 per tick.
        if (isVehicle()) {
            return;
        }
        flying = false;
        Vec3 motion = getDeltaMovement();
        if (!onGround() && motion.y < -0.3) {
            setDeltaMovement(motion.x, -0.3, motion.z);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) {
            if (isLaserActive()) {
                // The beam shuts off as soon as no player is steering.
                if (getControllingPassenger() instanceof Player rider) {
                    tickLaser(server, rider);
                } else {
                    setLaserFiring(false);
                }
            }
            // The check runs only while the owner is online; a missing token tag reads as 0, so a
            // dragon bound with any other token is removed.
            if (tickCount % 20 == 0 && ownerId != null) {
                ServerPlayer owner = server.getServer().getPlayerList().getPlayer(ownerId);
                if (owner != null && getPersistedData(owner).getLongOr(TOKEN_TAG, 0) != summonToken) {
                    LOGGER.log(System.Logger.Level.DEBUG, "Tamed Aether Dragon {0} discarded because its summon token is outdated", getUUID());
                    // Passengers are ejected before the dragon is discarded.
                    ejectPassengers();
                    discard();
                }
            }
            return;
        }

        // The client reads the synced end point, since it runs no tickLaser.
        if (isLaserActive()) {
            Vec3 end = getLaserEnd();
            for (int i = 0; i < 2; i++) {
                level().addParticle(ModParticles.DRAGON_SHARD.get(), end.x, end.y + 0.2, end.z,
                        getRandom().nextGaussian() * 0.2,
                        0.3 + getRandom().nextDouble() * 0.3,
                        getRandom().nextGaussian() * 0.2);
            }
            level().addParticle(ModParticles.WHITESMOKE.get(), end.x, end.y + 0.3, end.z, 0, 0.05, 0);
            // The shockwave ring spawns every 5 ticks.
            if (tickCount % 5 == 0) {
                level().addAlwaysVisibleParticle(ModParticles.DRAGON_SHOCKWAVE.get(),
                        true, end.x, end.y + 0.1, end.z, 3.0, 8.0, 0);
            }
        }
    }

    /** 令牌仍有效时，为在线主人设置重生冷却并发送提示。 */
    @Override
    public void die(DamageSource source) {
        // Only a dragon whose token still matches sets a cooldown. For 30 seconds the stored time
        // is the overworld game time plus 600 ticks; the 20L keeps the product a long.
        super.die(source);
        if (!(level() instanceof ServerLevel server) || ownerId == null) {
            return;
        }
        MinecraftServer minecraftServer = server.getServer();
        ServerPlayer owner = minecraftServer.getPlayerList().getPlayer(ownerId);
        if (owner == null) {
            return;
        }
        CompoundTag persisted = getPersistedData(owner);
        if (persisted.getLongOr(TOKEN_TAG, 0) != summonToken) {
            return;
        }
        int seconds = DragonCombatConfig.MOUNT_RESPAWN_SECONDS.get();
        persisted.putLong(RESPAWN_TAG, minecraftServer.overworld().getGameTime() + seconds * 20L);
        owner.sendSystemMessage(Component.translatable("message.aether_dragon.mount.died", seconds).withStyle(ChatFormatting.RED));
        LOGGER.log(System.Logger.Level.DEBUG, "Tamed Aether Dragon {0} died, owner {1} respawn cooldown {2}s",
                getUUID(), owner.getName().getString(), seconds);
    }

    /** 按地面或空中的固定高度放置骑手，并沿主体朝向略微前移。 */
    @Override
    protected void positionRider(Entity passenger, Entity.MoveFunction moveFunction) {
        // Ignores entities that are not this dragon's passengers.
        if (!hasPassenger(passenger)) {
            return;
        }
        double height = onGround() ? SEAT_HEIGHT_GROUND : SEAT_HEIGHT_AIR;
        float yaw = yBodyRot * Mth.DEG_TO_RAD;
        moveFunction.accept(passenger,
                getX() - Mth.sin(yaw) * SEAT_FORWARD,
                getY() + height + RIDER_OFFSET,
                getZ() + Mth.cos(yaw) * SEAT_FORWARD);
    }

    @Override
    public boolean hurtServer(ServerLevel server, DamageSource source, float amount) {
        Entity attacker = source.getEntity();
        // && binds before ||, so damage from any passenger, or from the owner by UUID, is refused;
        // other attackers go through the normal path.
        if (attacker != null && (hasPassenger(attacker) || ownerId != null && ownerId.equals(attacker.getUUID()))) {
            return false;
        }
        return super.hurtServer(server, source, amount);
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // Falls never hurt the dragon, however far it drops.
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    public int getAmbientSoundInterval() {
        // The interval is 600 ticks, which is 30 seconds at 20 ticks a second.
        return 600;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return ModSounds.ALL.get("drw").get();
    }

    @Override
    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.ALL.get("drh").get();
    }

    @Override
    @Nullable
    protected SoundEvent getDeathSound() {
        return ModSounds.ALL.get("drd").get();
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // The owner is written only when bound, but the token is always written.
        super.addAdditionalSaveData(output);
        if (ownerId != null) {
            output.store(OWNER_TAG, UUIDUtil.CODEC, ownerId);
        }
        output.putLong(SAVED_TOKEN_TAG, summonToken);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A missing owner loads as null and a missing token as 0, matching the default TOKEN_TAG
        // read in tick.
        ownerId = input.read(OWNER_TAG, UUIDUtil.CODEC).orElse(null);
        summonToken = input.getLongOr(SAVED_TOKEN_TAG, 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller blends over 6 ticks; airborne takes priority over walking, and walking
        // over idle.
        controllers.add(new AnimationController<>("movement", 6, state -> {
            if (!onGround() && !isInWater()) {
                return state.setAndContinue(RIDING);
            }
            if (state.isMoving()) {
                return state.setAndContinue(WALK);
            }
            return state.setAndContinue(IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
