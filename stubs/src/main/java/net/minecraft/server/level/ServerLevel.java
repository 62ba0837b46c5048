package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for the game's ServerLevel: ticks time, random block ticks and entities, tells players
 * which entities they see, and records the particles and entity events it sends to clients.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<SentParticles> sentParticles = new ArrayList<>();
    private final List<EntityEvent> entityEvents = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        return getAllEntities().stream().filter(e -> e.getUUID().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public List<ServerPlayer> players() {
        return getAllEntities().stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        if (!super.addFreshEntity(entity)) {
            return false;
        }
        // Each player sees each entity at once, at any distance; the game waits until the entity
        // is within tracking range.
        if (entity instanceof ServerPlayer player) {
            for (Entity other : getAllEntities()) {
                if (other != player) {
                    other.startSeenByPlayer(player);
                }
            }
        } else {
            for (ServerPlayer player : players()) {
                entity.startSeenByPlayer(player);
            }
        }
        return true;
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        for (ServerPlayer player : players()) {
            entity.stopSeenByPlayer(player);
        }
    }

    /** One game tick: time, a random tick for every block that takes them, then the entities. */
    public void tick() {
        advanceTime();
        // Every randomly ticking block ticks each time; the game ticks only a few random blocks
        // per chunk section.
        for (Map.Entry<BlockPos, BlockState> block : List.copyOf(blocks().entrySet())) {
            if (block.getValue().isRandomlyTicking()) {
                block.getValue().randomTick(this, block.getKey(), random);
            }
        }
        tickEntities();
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(particle, x, y, z, count, xDist, yDist, zDist, speed));
        // Returns the requested count, where the game returns how many players the particles were
        // sent to.
        return count;
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte id) {
        entityEvents.add(new EntityEvent(entity, id));
    }

    public List<SentParticles> sentParticles() {
        return sentParticles;
    }

    public List<EntityEvent> entityEvents() {
        return entityEvents;
    }

    public record SentParticles(ParticleOptions particle, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
    }

    public record EntityEvent(Entity entity, byte id) {
    }
}
