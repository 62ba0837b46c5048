package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** Stand-in for the game's FlameParticle: a small opaque flame that drifts with the given motion and fades out. */
public class FlameParticle extends SingleQuadParticle {
    FlameParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd, sprite);
        this.friction = 0.96F;
        this.xd = this.xd * 0.01D + xd;
        this.yd = this.yd * 0.01D + yd;
        this.zd = this.zd * 0.01D + zd;
        this.hasPhysics = false;
        this.lifetime = (int) (8.0D / (random.nextDouble() * 0.8D + 0.2D)) + 4;
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    @Override
    public float getQuadSize(float partialTick) {
        float life = (age + partialTick) / lifetime;
        return quadSize * (1.0F - life * life * 0.5F);
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random) {
            return new FlameParticle(level, x, y, z, xd, yd, zd, sprites.get(random));
        }
    }
}
