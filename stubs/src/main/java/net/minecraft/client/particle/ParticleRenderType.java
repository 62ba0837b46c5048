package net.minecraft.client.particle;

/** Stand-in for the game's ParticleRenderType: the name of a particle group. */
public record ParticleRenderType(String name) {
    public static final ParticleRenderType SINGLE_QUADS = new ParticleRenderType("SINGLE_QUADS");
}
