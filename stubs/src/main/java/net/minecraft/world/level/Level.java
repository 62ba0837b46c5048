/*
 * Stores blocks by position and entities by id in insertion order, ticks entities with their
 * passengers, steps rays cell by cell, and resolves movement axis by axis against whole-block
 * boxes; sounds and explosions are only listed.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Stand-in for the game's Level: blocks by position (air where none is set), the entities in it,
 * ray clipping and box collision against full-cube blocks, and a record of the sounds and
 * explosions it was asked for.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));

    private final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    protected final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final List<PlayedSound> playedSounds = new ArrayList<>();
    private final List<Explosion> explosions = new ArrayList<>();
    private long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public long getGameTime() {
        return gameTime;
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * The flags are ignored: no neighbour updates or client sync follow, as they would in the
     * game.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (state.isAir()) {
            return blocks.remove(pos) != null;
        }
        return !state.equals(blocks.put(pos, state));
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air, where the game leaves the block's fluid, such as water from a
        // waterlogged block.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    protected Map<BlockPos, BlockState> blocks() {
        return blocks;
    }

    // ---- entities

    /** Adds an entity unless a listener of the join event cancels it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) {
            return false;
        }
        entity.setLevel(this);
        entities.put(entity.getId(), entity);
        return true;
    }

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities.values());
    }

    public List<? extends Player> players() {
        return getAllEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> filter) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && filter.test(entity));
    }

    /** Ticks every entity that rides nothing; passengers tick after their vehicle. Removed ones leave. */
    protected void tickEntities() {
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) {
                continue;
            }
            Entity vehicle = entity.getVehicle();
            if (vehicle != null) {
                if (!vehicle.isRemoved() && vehicle.hasPassenger(entity)) {
                    continue;
                }
                entity.stopRiding();
            }
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            tickPassengers(entity);
        }
        for (Entity entity : List.copyOf(entities.values())) {
            if (entity.isRemoved()) {
                entities.remove(entity.getId());
                onEntityRemoved(entity);
            }
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == vehicle) {
                passenger.setOldPosAndRot();
                passenger.tickCount++;
                passenger.rideTick();
                tickPassengers(passenger);
            }
        }
    }

    protected void onEntityRemoved(Entity entity) {
    }

    protected void advanceTime() {
        gameTime++;
    }

    // ---- rays and collision

    /** The first full-cube block the ray passes through, or a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-14D) {
            return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
        }
        int x = Mth.floor(from.x);
        int y = Mth.floor(from.y);
        int z = Mth.floor(from.z);
        int stepX = (int) Math.signum(delta.x);
        int stepY = (int) Math.signum(delta.y);
        int stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.x);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.y);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0D / Math.abs(delta.z);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : (stepX > 0 ? x + 1 - from.x : from.x - x) * tDeltaX;
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : (stepY > 0 ? y + 1 - from.y : from.y - y) * tDeltaY;
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : (stepZ > 0 ? z + 1 - from.z : from.z - z) * tDeltaZ;
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            // Any block with collision counts as a full cube and the context's modes are ignored,
            // unlike the game, which tests each block's own shape.
            if (getBlockState(pos).getBlock().hasCollision()) {
                Optional<Vec3> hit = new AABB(pos).clip(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), faceOf(hit.get(), pos), pos, false);
                }
            }
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                if (tMaxX > 1.0D) {
                    break;
                }
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                if (tMaxY > 1.0D) {
                    break;
                }
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                if (tMaxZ > 1.0D) {
                    break;
                }
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.UP, BlockPos.containing(to));
    }

    private static Direction faceOf(Vec3 hit, BlockPos pos) {
        double[] distances = {hit.y - pos.getY(), pos.getY() + 1 - hit.y, hit.z - pos.getZ(), pos.getZ() + 1 - hit.z,
                hit.x - pos.getX(), pos.getX() + 1 - hit.x};
        int best = 0;
        for (int i = 1; i < distances.length; i++) {
            if (Math.abs(distances[i]) < Math.abs(distances[best])) {
                best = i;
            }
        }
        return Direction.values()[best];
    }

    /** The boxes of the solid blocks that touch the area. */
    public List<AABB> getBlockCollisions(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.floor(area.minX - 1.0E-7D); x <= Mth.floor(area.maxX + 1.0E-7D); x++) {
            for (int y = Mth.floor(area.minY - 1.0E-7D); y <= Mth.floor(area.maxY + 1.0E-7D); y++) {
                for (int z = Mth.floor(area.minZ - 1.0E-7D); z <= Mth.floor(area.maxZ + 1.0E-7D); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    // Again whole cubes stand for collision shapes, where the game uses each
                    // block's real shape.
                    if (getBlockState(pos).getBlock().hasCollision()) {
                        boxes.add(new AABB(pos));
                    }
                }
            }
        }
        return boxes;
    }

    public boolean noCollision(Entity entity) {
        // Checks blocks only, unlike the game, which also checks collidable entities and the world
        // border.
        return noCollision(entity.getBoundingBox());
    }

    public boolean noCollision(AABB box) {
        return getBlockCollisions(box).stream().noneMatch(box::intersects);
    }

    /**
     * How far a box can move along the offset before solid blocks stop it, trying a step up onto a
     * ledge no higher than the step height when the way ahead is blocked.
     */
    public Vec3 collide(Entity entity, AABB box, Vec3 movement, float stepHeight, boolean onGround) {
        List<AABB> shapes = getBlockCollisions(box.expandTowards(movement));
        Vec3 allowed = collideBoundingBox(movement, box, shapes);
        boolean blockedAcross = !Mth.equal(allowed.x, movement.x) || !Mth.equal(allowed.z, movement.z);
        boolean landed = allowed.y != movement.y && movement.y < 0.0D;
        if (stepHeight > 0.0F && (onGround || landed) && blockedAcross) {
            AABB base = landed ? box.move(0.0D, allowed.y, 0.0D) : box;
            List<AABB> stepShapes = getBlockCollisions(base.expandTowards(movement.x, stepHeight, movement.z));
            Vec3 up = collideBoundingBox(new Vec3(0.0D, stepHeight, 0.0D), base, stepShapes);
            AABB raised = base.move(0.0D, up.y, 0.0D);
            Vec3 across = collideBoundingBox(new Vec3(movement.x, 0.0D, movement.z), raised, stepShapes);
            AABB moved = raised.move(across.x, 0.0D, across.z);
            Vec3 down = collideBoundingBox(new Vec3(0.0D, -up.y, 0.0D), moved, stepShapes);
            Vec3 stepped = new Vec3(across.x, up.y + down.y + (landed ? allowed.y : 0.0D), across.z);
            if (stepped.horizontalDistanceSqr() > allowed.horizontalDistanceSqr()) {
                return stepped;
            }
        }
        return allowed;
    }

    private static Vec3 collideBoundingBox(Vec3 movement, AABB box, List<AABB> shapes) {
        double x = movement.x;
        double y = movement.y;
        double z = movement.z;
        if (y != 0.0D) {
            y = collideAxis(1, box, shapes, y);
            box = box.move(0.0D, y, 0.0D);
        }
        boolean zFirst = Math.abs(x) < Math.abs(z);
        if (zFirst && z != 0.0D) {
            z = collideAxis(2, box, shapes, z);
            box = box.move(0.0D, 0.0D, z);
        }
        if (x != 0.0D) {
            x = collideAxis(0, box, shapes, x);
            box = box.move(x, 0.0D, 0.0D);
        }
        if (!zFirst && z != 0.0D) {
            z = collideAxis(2, box, shapes, z);
        }
        return new Vec3(x, y, z);
    }

    private static double collideAxis(int axis, AABB box, List<AABB> shapes, double delta) {
        for (AABB shape : shapes) {
            if (!overlapsOtherAxes(axis, box, shape)) {
                continue;
            }
            double boxMin = axis == 0 ? box.minX : axis == 1 ? box.minY : box.minZ;
            double boxMax = axis == 0 ? box.maxX : axis == 1 ? box.maxY : box.maxZ;
            double shapeMin = axis == 0 ? shape.minX : axis == 1 ? shape.minY : shape.minZ;
            double shapeMax = axis == 0 ? shape.maxX : axis == 1 ? shape.maxY : shape.maxZ;
            if (delta > 0.0D && shapeMin >= boxMax - 1.0E-7D) {
                delta = Math.min(delta, shapeMin - boxMax);
            } else if (delta < 0.0D && shapeMax <= boxMin + 1.0E-7D) {
                delta = Math.max(delta, shapeMax - boxMin);
            }
        }
        return delta;
    }

    private static boolean overlapsOtherAxes(int axis, AABB a, AABB b) {
        boolean xs = a.minX < b.maxX - 1.0E-7D && a.maxX > b.minX + 1.0E-7D;
        boolean ys = a.minY < b.maxY - 1.0E-7D && a.maxY > b.minY + 1.0E-7D;
        boolean zs = a.minZ < b.maxZ - 1.0E-7D && a.maxZ > b.minZ + 1.0E-7D;
        return axis == 0 ? ys && zs : axis == 1 ? xs && zs : xs && ys;
    }

    // ---- effects, recorded where the stand-in has no client to show them

    public void playSound(@Nullable Entity source, double x, double y, double z, SoundEvent sound, SoundSource category,
            float volume, float pitch) {
        // Only appends to the list and ignores the source, where a game server sends the sound to
        // nearby players.
        playedSounds.add(new PlayedSound(sound, x, y, z, category, volume, pitch));
    }

    public void playSound(@Nullable Entity source, BlockPos pos, SoundEvent sound, SoundSource category, float volume, float pitch) {
        playSound(source, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, category, volume, pitch);
    }

    /** Plays a sound on this client only; a server level has no one to play it to. */
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource category, float volume,
            float pitch, boolean distanceDelay) {
        if (isClientSide) {
            playedSounds.add(new PlayedSound(sound, x, y, z, category, volume, pitch));
        }
    }

    public void explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // Only records the request; unlike the game, no block breaks and no entity is hurt.
        explosions.add(new Explosion(source, x, y, z, radius, interaction));
    }

    /**
     * Empty even on a client level, where the game would show the particle.
     */
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean ignoreRange, double x, double y, double z,
            double xd, double yd, double zd) {
    }

    /**
     * Empty: nothing is sent, where a game server passes the event to clients tracking the entity.
     */
    public void broadcastEntityEvent(Entity entity, byte id) {
    }

    public List<PlayedSound> playedSounds() {
        return playedSounds;
    }

    public List<Explosion> explosions() {
        return explosions;
    }

    public record PlayedSound(SoundEvent sound, double x, double y, double z, SoundSource source, float volume, float pitch) {
    }

    public record Explosion(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT, TRIGGER
    }
}
