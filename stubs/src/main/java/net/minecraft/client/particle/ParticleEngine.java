package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for the game's ParticleEngine: makes particles through the providers registered for
 * their types, keeps each in the group its {@code getGroup()} names (groups are made by the
 * factories registered for them; single quads have a built-in one), ticks them, and extracts and
 * submits every group. A new particle joins its group at the end of the next tick, as in the game.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final Map<ParticleRenderType, Function<ParticleEngine, ParticleGroup<?>>> groupFactories = new LinkedHashMap<>();
    private final Map<ParticleRenderType, ParticleGroup<?>> groups = new LinkedHashMap<>();
    private final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final RandomSource random = RandomSource.create();
    @Nullable
    private ClientLevel level;

    public ParticleEngine() {
        groupFactories.put(ParticleRenderType.SINGLE_QUADS, QuadParticleGroup::new);
    }

    /** Registers a provider that needs no sprites. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider made from the type's sprite set. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new SingleSpriteSet(spriteName(type))));
    }

    public void registerGroup(ParticleRenderType type, Function<ParticleEngine, ParticleGroup<?>> factory) {
        groupFactories.put(type, factory);
    }

    private static Identifier spriteName(ParticleType<?> type) {
        Identifier key = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        return key != null ? key : Identifier.withDefaultNamespace("missingno");
    }

    /** The level new particles are made in; leaving it drops every particle. */
    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        groups.values().forEach(ParticleGroup::clear);
        particlesToAdd.clear();
    }

    /** Makes a particle through its type's provider and queues it; null when no provider is registered or it makes none. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
        if (provider == null || level == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, level, x, y, z, xd, yd, zd, random);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    /** Ticks the particles already in groups, then moves the queued ones into theirs. */
    public void tick() {
        groups.values().forEach(ParticleGroup::tickParticles);
        Particle particle;
        while ((particle = particlesToAdd.poll()) != null) {
            groupFor(particle.getGroup()).add(particle);
        }
    }

    private ParticleGroup<?> groupFor(ParticleRenderType type) {
        ParticleGroup<?> group = groups.get(type);
        if (group == null) {
            Function<ParticleEngine, ParticleGroup<?>> factory = groupFactories.get(type);
            if (factory == null) {
                throw new IllegalStateException("No particle group registered for " + type.name());
            }
            group = factory.apply(this);
            groups.put(type, group);
        }
        return group;
    }

    /** Extracts every group that holds particles, in the order the groups were made. */
    public List<ParticleGroupRenderState> extract(Frustum frustum, Camera camera, float partialTick) {
        List<ParticleGroupRenderState> states = new ArrayList<>();
        for (ParticleGroup<?> group : groups.values()) {
            if (!group.isEmpty()) {
                states.add(group.extractRenderState(frustum, camera, partialTick));
            }
        }
        return states;
    }

    public void submit(List<ParticleGroupRenderState> states, SubmitNodeCollector collector, CameraRenderState cameraState) {
        for (ParticleGroupRenderState state : states) {
            state.submit(collector, cameraState);
        }
    }

    // ---- host side

    /** The groups made so far, by render type. */
    public Map<ParticleRenderType, ParticleGroup<?>> groups() {
        return Collections.unmodifiableMap(groups);
    }

    @Nullable
    public ParticleGroup<?> getGroup(ParticleRenderType type) {
        return groups.get(type);
    }

    public boolean hasGroupFactory(ParticleRenderType type) {
        return groupFactories.containsKey(type);
    }

    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The stand-in has no atlas: a type's sprite set is one sprite named after the type, covering the unit square. */
    private static final class SingleSpriteSet implements SpriteSet {
        private final TextureAtlasSprite sprite;

        private SingleSpriteSet(Identifier name) {
            this.sprite = new TextureAtlasSprite(name, 0.0F, 1.0F, 0.0F, 1.0F);
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprite;
        }
    }
}
