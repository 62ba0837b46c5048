package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** Stand-in for the game's SmokeParticle: a grey puff that rises with the given motion and slows down. */
public class SmokeParticle extends SingleQuadParticle {
    SmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprite);
        this.friction = 0.96F;
        this.gravity = -0.1F;
        this.xd = this.xd * 0.1D + xd;
        this.yd = this.yd * 0.1D + yd;
        this.zd = this.zd * 0.1D + zd;
        float grey = random.nextFloat() * 0.3F;
        setColor(grey, grey, grey);
        this.quadSize *= 0.75F;
        this.lifetime = Math.max(1, (int) (8.0D / (random.nextDouble() * 0.8D + 0.2D)));
    }

    @Override
    protected Layer getLayer() {
        return Layer.OPAQUE;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType options, ClientLevel level, double x, double y, double z,
                double xd, double yd, double zd, RandomSource random) {
            // One random sprite is kept for the whole life here. The game's smoke steps through
            // its sprite set as it ages.
            return new SmokeParticle(level, x, y, z, xd, yd, zd, sprites.get(random));
        }
    }
}
