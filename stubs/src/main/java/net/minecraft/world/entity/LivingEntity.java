/*
 * Imitates the game's living entity: attributes come from the default supplier for the type, tick
 * runs aiStep, which ticks effects, AI and movement, and damage flows from hurtServer through
 * armor to health and, at zero health, to die and tickDeath.
 */
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Stand-in for the game's LivingEntity: attributes, health and damage with armor, effects, death,
 * and walking, flying and ridden movement.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private float health;
    private float absorptionAmount;
    private float speed;
    protected boolean dead;
    public int deathTime;
    public int hurtTime;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public float xxa;
    public float yya;
    public float zza;
    public float walkAnimationSpeed;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        this.setHealth(this.getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    // ---- attributes and health

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.value().id());
        }
        return instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Mth.clamp(health, 0.0F, getMaxHealth());
    }

    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public float getAbsorptionAmount() {
        return absorptionAmount;
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return isAlive() && !isSpectator();
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    protected double getGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    @Override
    public float maxUpStep() {
        AttributeInstance step = getAttribute(Attributes.STEP_HEIGHT);
        return step == null ? 0.0F : (float) step.getValue();
    }

    // ---- effects

    public boolean addEffect(MobEffectInstance effect) {
        // Any existing instance of the same effect is simply replaced and true is always returned,
        // unlike the game, which merges the new instance with a stronger or longer active effect
        // and can refuse the effect.
        effects.put(effect.getEffect(), effect);
        return true;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> iterator = effects.values().iterator();
        while (iterator.hasNext()) {
            MobEffectInstance effect = iterator.next();
            if (effect.getEffect() == MobEffects.REGENERATION) {
                int interval = 50 >> effect.getAmplifier();
                if (interval <= 0 || effect.getDuration() % interval == 0) {
                    heal(1.0F);
                }
            }
            if (!effect.tick()) {
                iterator.remove();
            }
        }
    }

    // ---- damage and death

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /**
     * Posts the incoming-damage event, reduces the amount by armor, takes it from health, and
     * dies at zero health.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // No invulnerability cooldown is kept here, so every hit lands; the game ignores weaker
        // hits for a short time after one, and it takes damage from absorption before health.
        if (isInvulnerableTo(level, source) || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        float damage = getDamageAfterArmorAbsorb(source, event.getAmount());
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        hurtTime = 10;
        setHealth(getHealth() - damage);
        if (isDeadOrDying()) {
            SoundEvent death = getDeathSound();
            if (death != null) {
                playSound(death, 1.0F, 1.0F);
            }
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) {
                playSound(hurt, 1.0F, 1.0F);
            }
        }
        return true;
    }

    /**
     * The source is ignored, so armor reduces all damage; the game skips this reduction for damage
     * types tagged to bypass armor.
     */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        AttributeInstance toughnessAttribute = getAttribute(Attributes.ARMOR_TOUGHNESS);
        float toughness = toughnessAttribute == null ? 0.0F : (float) toughnessAttribute.getValue();
        float divisor = 2.0F + toughness / 4.0F;
        float effectiveArmor = Mth.clamp(armor - damage / divisor, armor * 0.2F, 20.0F);
        return damage * (1.0F - effectiveArmor / 25.0F);
    }

    /** Posts the death event and, unless it is cancelled, marks this entity dead. */
    public void die(DamageSource source) {
        // Only the dead flag and the entity event are set here; the game also drops loot and
        // experience and credits the killer.
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        // The safe distance of 3 blocks is fixed here; the game reads it and the fall damage
        // multiplier from attributes.
        int damage = Mth.ceil((distance - 3.0D) * multiplier);
        if (damage <= 0) {
            return false;
        }
        hurt(source, damage);
        return true;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    public boolean hasLineOfSight(Entity other) {
        // No distance limit applies here; the game returns false beyond 128 blocks or when the
        // entities are in different levels.
        Vec3 from = getEyePosition();
        Vec3 to = other.getEyePosition();
        return level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    // ---- ticking and movement

    @Override
    public void tick() {
        super.tick();
        aiStep();
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    protected boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    public void aiStep() {
        if (!level().isClientSide()) {
            tickEffects();
        }
        if (isImmobile()) {
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        Vec3 input = new Vec3(xxa, yya, zza);
        if (getControllingPassenger() instanceof Player player && isAlive()) {
            travelRidden(player, input);
        } else if (canSimulateMovement()) {
            travel(input);
        }
        pushEntities();
    }

    protected void serverAiStep() {
    }

    private void travelRidden(Player player, Vec3 input) {
        Vec3 ridden = getRiddenInput(player, input);
        tickRidden(player, ridden);
        if (canSimulateMovement()) {
            setSpeed(getRiddenSpeed(player));
            travel(ridden);
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    protected void tickRidden(Player player, Vec3 input) {
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) {
        return input;
    }

    protected float getRiddenSpeed(Player player) {
        return getSpeed();
    }

    /** Walks on the ground with block friction, or drifts through the air, then applies gravity and drag. */
    public void travel(Vec3 input) {
        // Ground friction is fixed at 0.6 here; the game takes the friction of the block below and
        // has separate water, lava and gliding movement.
        float blockFriction = onGround() ? 0.6F : 1.0F;
        float friction = blockFriction * 0.91F;
        moveRelative(getFrictionInfluencedSpeed(blockFriction), input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double y = motion.y;
        if (!isNoGravity()) {
            y -= getGravity();
        }
        setDeltaMovement(motion.x * friction, y * 0.98D, motion.z * friction);
        calculateEntityAnimation(false);
    }

    private float getFrictionInfluencedSpeed(float friction) {
        return onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed();
    }

    protected float getFlyingSpeed() {
        return getControllingPassenger() instanceof Player ? getSpeed() * 0.1F : 0.02F;
    }

    public void calculateEntityAnimation(boolean includeHeight) {
        double dx = getX() - xo;
        double dy = includeHeight ? getY() - yo : 0.0D;
        double dz = getZ() - zo;
        walkAnimationSpeed = (float) Math.min(Math.sqrt(dx * dx + dy * dy + dz * dz) * 4.0D, 1.0D);
    }

    protected void pushEntities() {
        for (Entity other : level().getEntities(this, getBoundingBox(), Entity::isPushable)) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) {
        if (hasPassenger(entity) || entity.hasPassenger(this)) {
            return;
        }
        double dx = entity.getX() - getX();
        double dz = entity.getZ() - getZ();
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max >= 0.01D) {
            max = Math.sqrt(max);
            dx = dx / max * Math.min(1.0D, 1.0D / max) * 0.05D;
            dz = dz / max * Math.min(1.0D, 1.0D / max) * 0.05D;
            if (isPushable()) {
                setDeltaMovement(getDeltaMovement().add(-dx, 0.0D, -dz));
            }
            if (entity.isPushable()) {
                entity.setDeltaMovement(entity.getDeltaMovement().add(dx, 0.0D, dz));
            }
        }
    }

    // ---- saving

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putFloat("Health", getHealth());
        ValueOutput saved = output.child("attributes");
        attributes.forEach((attribute, instance) -> saved.putDouble(attribute.value().id(), instance.getBaseValue()));
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.child("attributes").ifPresent(saved -> attributes.forEach((attribute, instance) ->
                instance.setBaseValue(saved.getDoubleOr(attribute.value().id(), instance.getBaseValue()))));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }
}
