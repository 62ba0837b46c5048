package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the game's Entity: position, motion, block collision, riding, synced and saved
 * data. The plain physics of the game, without fluids or entity-on-entity collision.
 */
public abstract class Entity implements SyncedDataHolder {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    /**
     * The game counts ids with an AtomicInteger; here a plain static int is incremented.
     */
    private final int id = nextId++;
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public int invulnerableTime;
    public boolean noPhysics;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public double xo;
    public double yo;
    public double zo;
    public float yRotO;
    public float xRotO;
    private float yRot;
    private float xRot;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    private boolean noGravity;
    private boolean invulnerable;
    protected double fallDistance;
    @Nullable
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private RemovalReason removalReason;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.bb = makeBoundingBox(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    public Component getName() {
        // Custom names are not supported here; the game returns a set custom name before the
        // type's description.
        return type.getDescription();
    }

    public Component getDisplayName() {
        // The game adds team formatting and a hover event here; the stub returns the plain name.
        return getName();
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- position and rotation

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    /** Moves to a position and rotation with no interpolation from the old ones. */
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        setYRot(yRot);
        setXRot(xRot);
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void setOldPosAndRot() {
        this.xo = getX();
        this.yo = getY();
        this.zo = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = Mth.clamp(xRot % 360.0F, -90.0F, 90.0F);
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot % 360.0F);
        setXRot(xRot % 360.0F);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    protected AABB makeBoundingBox(Vec3 pos) {
        float half = type.getWidth() / 2.0F;
        return new AABB(pos.x - half, pos.y, pos.z - half, pos.x + half, pos.y + type.getHeight(), pos.z + half);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public float getEyeHeight() {
        return type.getHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    /** The unit vector this entity looks along. */
    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    // ---- motion

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isInWater() {
        // Always false here, whatever blocks surround the entity.
        return false;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    protected double getGravity() {
        return 0.0D;
    }

    protected void applyGravity() {
        double gravity = getGravity();
        if (gravity != 0.0D && !isNoGravity()) {
            setDeltaMovement(deltaMovement.add(0.0D, -gravity, 0.0D));
        }
    }

    public float maxUpStep() {
        return 0.0F;
    }

    /** Moves by the given offset, stopped by solid blocks and stepping up ledges up to the step height. */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(position.add(movement));
            horizontalCollision = false;
            verticalCollision = false;
            return;
        }
        Vec3 allowed = level.collide(this, getBoundingBox(), movement, maxUpStep(), onGround);
        setPos(position.add(allowed));
        boolean xCollision = !Mth.equal(movement.x, allowed.x);
        boolean zCollision = !Mth.equal(movement.z, allowed.z);
        horizontalCollision = xCollision || zCollision;
        verticalCollision = movement.y != allowed.y;
        onGround = verticalCollision && movement.y < 0.0D;
        BlockPos below = BlockPos.containing(getX(), getY() - 0.2D, getZ());
        checkFallDamage(allowed.y, onGround, level.getBlockState(below), below);
        if (horizontalCollision) {
            setDeltaMovement(xCollision ? 0.0D : deltaMovement.x, deltaMovement.y, zCollision ? 0.0D : deltaMovement.z);
        }
        if (verticalCollision) {
            setDeltaMovement(deltaMovement.x, 0.0D, deltaMovement.z);
        }
    }

    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // The game hands a landing to the block's fallOn, which can change or cancel the damage;
        // here causeFallDamage is called directly with multiplier 1.
        if (onGround) {
            if (fallDistance > 0.0D) {
                causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            }
            fallDistance = 0.0D;
        } else if (y < 0.0D) {
            fallDistance -= y;
        }
    }

    public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
        return false;
    }

    /** Adds input, turned by this entity's yaw and scaled by speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7D) {
            return;
        }
        Vec3 scaled = (lengthSqr > 1.0D ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(deltaMovement.add(scaled.x * cos - scaled.z * sin, scaled.y, scaled.z * cos + scaled.x * sin));
    }

    // ---- ticking and life

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        // The game's baseTick also handles fire, portals and fluids; here it only counts
        // invulnerableTime down.
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
    }

    /** Ticks this entity as a passenger: it moves with its vehicle instead of on its own. */
    public void rideTick() {
        setDeltaMovement(Vec3.ZERO);
        tick();
        if (vehicle != null) {
            vehicle.positionRider(this);
        }
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) {
            removalReason = reason;
            ejectPassengers();
            stopRiding();
        }
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Unlike the game, damage from a creative player does not get past the invulnerable flag
        // here, and fire or fall immunity of the type is not checked.
        return isRemoved() || invulnerable && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    /** Damages on the server; on a client it only reports whether it would. */
    public boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel server ? hurtServer(server, source, amount) : !isInvulnerable();
    }

    public final boolean hurt(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public void handleEntityEvent(byte id) {
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Uses the box's x size and no view scale; the game uses the average of all three sizes
        // times the entity's view scale.
        double size = getBoundingBox().getXsize() * 64.0D;
        return distance < size * size;
    }

    public boolean canTeleport(Level from, Level to) {
        return true;
    }

    public boolean canSimulateMovement() {
        LivingEntity controller = getControllingPassenger();
        return controller != null ? controller.isLocalInstanceAuthoritative() : isLocalInstanceAuthoritative();
    }

    public boolean isLocalInstanceAuthoritative() {
        return !level.isClientSide();
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // There is no silent flag here; the game's playSound does nothing for a silent entity.
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity serverEntity) {
        return new ClientboundAddEntityPacket(this, serverEntity);
    }

    // ---- riding

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    @Nullable
    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    @Nullable
    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean startRiding(Entity newVehicle) {
        // The game also asks the vehicle whether it can take the passenger; here only the same
        // vehicle, the entity itself and a removed vehicle are refused.
        if (newVehicle == vehicle || newVehicle == this || newVehicle.isRemoved()) {
            return false;
        }
        stopRiding();
        this.vehicle = newVehicle;
        newVehicle.passengers.add(this);
        newVehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            Entity old = vehicle;
            vehicle = null;
            old.passengers.remove(this);
        }
    }

    public void ejectPassengers() {
        for (Entity passenger : List.copyOf(passengers)) {
            passenger.stopRiding();
        }
    }

    public final void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    protected void positionRider(Entity passenger, MoveFunction moveFunction) {
        if (hasPassenger(passenger)) {
            moveFunction.accept(passenger, getX(), getY() + getBbHeight(), getZ());
        }
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    // ---- saving

    public boolean shouldBeSaved() {
        return !isRemoved() && !isPassenger();
    }

    public void saveWithoutId(ValueOutput output) {
        // These keys differ from the game, which saves position, motion and rotation as the lists
        // Pos, Motion and Rotation, so saves from the two are not interchangeable.
        output.putDouble("X", getX());
        output.putDouble("Y", getY());
        output.putDouble("Z", getZ());
        output.putDouble("MotionX", deltaMovement.x);
        output.putDouble("MotionY", deltaMovement.y);
        output.putDouble("MotionZ", deltaMovement.z);
        output.putFloat("Yaw", yRot);
        output.putFloat("Pitch", xRot);
        output.putBoolean("OnGround", onGround);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("Invulnerable", invulnerable);
        output.store("UUID", UUIDUtil.CODEC, uuid);
        if (persistentData != null) {
            output.store("NeoForgeData", CompoundTagCodec.INSTANCE, persistentData);
        }
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        // Reads only this stub's own keys, so a position from a game save is not found and
        // defaults to zero.
        snapTo(input.getDoubleOr("X", 0.0D), input.getDoubleOr("Y", 0.0D), input.getDoubleOr("Z", 0.0D),
                input.getFloatOr("Yaw", 0.0F), input.getFloatOr("Pitch", 0.0F));
        setDeltaMovement(input.getDoubleOr("MotionX", 0.0D), input.getDoubleOr("MotionY", 0.0D), input.getDoubleOr("MotionZ", 0.0D));
        onGround = input.getBooleanOr("OnGround", false);
        noGravity = input.getBooleanOr("NoGravity", false);
        invulnerable = input.getBooleanOr("Invulnerable", false);
        input.read("UUID", UUIDUtil.CODEC).ifPresent(id -> this.uuid = id);
        input.read("NeoForgeData", CompoundTagCodec.INSTANCE).ifPresent(tag -> this.persistentData = tag.copy());
        readAdditionalSaveData(input);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }

    /** Keeps a compound tag as it is when saved through a codec. */
    private enum CompoundTagCodec implements com.mojang.serialization.Codec<CompoundTag> {
        INSTANCE;

        @Override
        public Object encode(CompoundTag value) {
            return value.copy();
        }

        @Override
        public java.util.Optional<CompoundTag> decode(Object data) {
            return data instanceof CompoundTag tag ? java.util.Optional.of(tag) : java.util.Optional.empty();
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + position + "]";
    }
}
