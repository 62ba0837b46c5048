package com.welvozo.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/**
 * A small crystal shard thrown with the given velocity: it falls, tumbles, shrinks and fades over a
 * short random life, drawn as a camera-facing quad.
 */
public class DragonShardParticle extends GeometryParticle {

    private final float spin;

    protected DragonShardParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);
        // The velocity is taken as given, without the random spread a plain particle adds.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.gravity = 1.0F;
        // Velocity is multiplied by 0.96 each tick.
        this.friction = 0.96F;
        this.hasPhysics = true;
        // 10 to 19 ticks.
        this.lifetime = 10 + this.random.nextInt(10);
        // The size ranges from 0.08 to 0.16.
        this.quadSize = 0.08F + this.random.nextFloat() * 0.08F;
        this.roll = this.random.nextFloat() * (float) (Math.PI * 2.0D);
        // Starting oRoll equal to roll keeps the first frame from interpolating from zero.
        this.oRoll = this.roll;
        // Up to about a third of a turn per tick, either way.
        this.spin = (this.random.nextFloat() - 0.5F) * 0.7F;
        // A pale crystal tint, a little different for each shard.
        float shade = 0.85F + this.random.nextFloat() * 0.15F;
        this.rCol = shade * 0.9F;
        this.gCol = shade * 0.95F;
        this.bCol = 1.0F;
        this.pickSprite(sprites);
    }

    @Override
    public void tick() {
        // roll is saved before this tick's update so rendering can interpolate between the two
        // angles.
        this.oRoll = this.roll;
        super.tick();
        // Stops tumbling once it lies on the ground.
        if (!this.onGround) {
            this.roll += this.spin;
        }
        // Fully opaque for the first 60% of life, then fades linearly to nothing.
        float life = (float) this.age / (float) this.lifetime;
        // For example, with a lifetime of 10, age 8 gives life 0.8 and alpha 0.5.
        this.alpha = life < 0.6F ? 1.0F : Math.max(0.0F, 1.0F - (life - 0.6F) / 0.4F);
    }

    @Override
    public float getQuadSize(float partialTicks) {
        // Shrinks to half size by the end of its life.
        float life = Math.min(1.0F, (this.age + partialTicks) / (float) this.lifetime);
        // For example, a quadSize of 0.1 ends at 0.05. The min keeps partial ticks past the end
        // from shrinking it below half.
        return this.quadSize * (1.0F - 0.5F * life);
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new DragonShardParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
