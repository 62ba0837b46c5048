package net.minecraft.core.particles;

/** Stand-in for the game's ParticleOptions: what a particle is spawned with. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
