package net.minecraft.client.particle;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.state.level.ParticleGroupRenderState;

/** Stand-in for the game's ParticleGroup: the live particles of one render type, ticked and extracted together. */
public abstract class ParticleGroup<P extends Particle> {
    protected final ParticleEngine engine;
    protected final Queue<P> particles = new ArrayDeque<>();

    public ParticleGroup(ParticleEngine engine) {
        this.engine = engine;
    }

    @SuppressWarnings("unchecked")
    public void add(Particle particle) {
        particles.add((P) particle);
    }

    /** Ticks every particle; those that are no longer alive leave the group. */
    public void tickParticles() {
        Iterator<P> iterator = particles.iterator();
        while (iterator.hasNext()) {
            P particle = iterator.next();
            particle.tick();
            if (!particle.isAlive()) {
                iterator.remove();
            }
        }
    }

    public boolean isEmpty() {
        return particles.isEmpty();
    }

    public int size() {
        return particles.size();
    }

    public void clear() {
        particles.clear();
    }

    /** Captures this frame's drawing of the group; the state is submitted after extraction. */
    public abstract ParticleGroupRenderState extractRenderState(Frustum frustum, Camera camera, float partialTick);
}
