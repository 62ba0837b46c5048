package com.welvozo.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/**
 * A flat ring lying on the ground. As a shockwave it grows out to its radius over its lifetime and
 * fades; as a warning it marks the full radius for its whole lifetime while a faint disc fills it
 * from the centre, reaching the edge when the attack lands.
 */
public class DragonShockwaveParticle extends GeometryParticle {

    private static final int SEGMENTS = 32;
    private static final float TWO_PI = (float) (Math.PI * 2.0D);

    private final float radius;
    private final boolean warning;

    /**
     * A variant above 0.5 gives the lightning tint even for a warning, overriding the red.
     */
    protected DragonShockwaveParticle(ClientLevel level, double x, double y, double z, double radius, double lifetime, double variant, boolean warning, SpriteSet sprites) {
        super(level, x, y, z);
        // Radius is floored at 0.5 and lifetime at 1 tick, so odd arguments still give a visible ring.
        this.radius = (float) Math.max(0.5D, radius);
        // The lifetime is rounded before the floor applies. For example, 12.4 becomes 12, and 0.3
        // becomes 0 and then 1.
        this.lifetime = Math.max(1, (int) Math.round(lifetime));
        this.warning = warning;
        this.gravity = 0.0F;
        // The ring has no velocity and no collision, so it stays where it was spawned.
        this.hasPhysics = false;
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        // The third argument is 1 only for the thunder strike's warning (DragonSkillEntity); every
        // ground attack passes 0. Above 0.5 it gives the pale blue of lightning, otherwise warnings
        // are red and shockwaves a warm white.
        if (variant > 0.5D) {
            this.rCol = 0.55F;
            this.gCol = 0.78F;
            this.bCol = 1.0F;
        } else if (warning) {
            this.rCol = 1.0F;
            this.gCol = 0.25F;
            this.bCol = 0.15F;
        } else {
            this.rCol = 1.0F;
            this.gCol = 0.95F;
            this.bCol = 0.8F;
        }
        this.pickSprite(sprites);
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.position();
        // Vertices are built relative to the camera, from the position interpolated across the
        // tick.
        float x = (float) (Mth.lerp(partialTicks, xo, this.x) - camPos.x());
        float y = (float) (Mth.lerp(partialTicks, yo, this.y) - camPos.y());
        float z = (float) (Mth.lerp(partialTicks, zo, this.z) - camPos.z());
        // Normalised life from 0 to 1, clamped so partial ticks past the lifetime cannot overshoot.
        float age = Mth.clamp((this.age + partialTicks) / (float) this.lifetime, 0.0F, 1.0F);
        // Full block and sky light: the ring glows whatever its surroundings.
        int light = 0xF000F0;

        if (this.warning) {
            // Fades in over the first two ticks, then pulses between 0.6 and 0.9 until it expires.
            float fadeIn = Mth.clamp((this.age + partialTicks) / 2.0F, 0.0F, 1.0F);
            // sin spans -1 to 1, so the factor runs from 0.6 to 0.9, repeating about every 7.9
            // ticks.
            float alpha = this.alpha * fadeIn * (0.75F + 0.15F * Mth.sin((this.age + partialTicks) * 0.8F));
            // The outline is 12% of the radius but never under 0.15. For example, radius 5 draws a
            // band from 4.4 to 5, and radius 1 draws one from 0.85 to 1.
            float edge = Math.max(0.15F, this.radius * 0.12F);
            ring(consumer, x, y, z, this.radius - edge, this.radius, alpha, light);
            // The fill stays just inside the outline, so the two never draw over each other.
            float fill = (this.radius - edge) * age;
            // This skips a disc too small to see at the very start.
            if (fill > 0.01F) {
                ring(consumer, x, y + 0.01F, z, 0.0F, fill, alpha * 0.35F, light);
            }
        } else {
            // Eases out: fast at first, slowing as it nears the radius; it starts at 15% of it.
            float grown = 1.0F - (1.0F - age) * (1.0F - age);
            // For example, age 0 gives 0.15 of the radius, age 0.5 gives 0.7875, and age 1 gives
            // the full radius.
            float outer = this.radius * (0.15F + 0.85F * grown);
            // The band thins as it spreads, from about a fifth of its radius to half that.
            float width = Math.max(0.25F, outer * 0.2F) * (1.0F - 0.5F * age);
            // The inner edge is clamped at 0, so a small early ring draws as a solid disc. Alpha
            // falls linearly to 0 at the end.
            ring(consumer, x, y, z, Math.max(0.0F, outer - width), outer, this.alpha * (1.0F - age), light);
        }
    }

    /**
     * A flat band between two radii, made of SEGMENTS quads and drawn in both windings so it shows from
     * above and below. U runs once round the band, V from the outer edge (V0) to the inner (V1).
     */
    private void ring(VertexConsumer consumer, float x, float y, float z, float inner, float outer, float alpha, int light) {
        float u0 = this.getU0(), u1 = this.getU1();
        float v0 = this.getV0(), v1 = this.getV1();
        // Each of the 32 segments spans 2π/32, about 11.25 degrees. The last segment ends at 2π,
        // which closes the ring at angle 0.
        for (int i = 0; i < SEGMENTS; i++) {
            float a = i * TWO_PI / SEGMENTS;
            float b = (i + 1) * TWO_PI / SEGMENTS;
            float ca = Mth.cos(a), sa = Mth.sin(a);
            float cb = Mth.cos(b), sb = Mth.sin(b);
            // Each segment takes 1/32 of the sprite's U range, so the texture wraps exactly once.
            float ua = Mth.lerp((float) i / SEGMENTS, u0, u1);
            float ub = Mth.lerp((float) (i + 1) / SEGMENTS, u0, u1);
            float[][] corners = {
                    {x + ca * outer, z + sa * outer, ua, v0},
                    {x + cb * outer, z + sb * outer, ub, v0},
                    {x + cb * inner, z + sb * inner, ub, v1},
                    {x + ca * inner, z + sa * inner, ua, v1}
            };
            for (int k = 0; k < 4; k++) {
                float[] c = corners[k];
                consumer.addVertex(c[0], y, c[1]).setUv(c[2], c[3]).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
            }
            // The same four corners in reverse order give the opposite winding, so one face
            // survives back-face culling from either side.
            for (int k = 3; k >= 0; k--) {
                float[] c = corners[k];
                consumer.addVertex(c[0], y, c[1]).setUv(c[2], c[3]).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
            }
        }
    }

    /** Shockwave: the arguments are radius, lifetime in ticks and the tint variant. */
    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double radius, double lifetime, double variant, RandomSource random) {
            // The three velocity arguments carry radius, lifetime and variant, so senders must put
            // these values there instead of a speed.
            return new DragonShockwaveParticle(level, x, y, z, radius, lifetime, variant, false, this.sprites);
        }
    }

    /** Warning: the arguments are radius, lifetime in ticks and the tint variant. */
    public static final class WarningProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public WarningProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double radius, double lifetime, double variant, RandomSource random) {
            return new DragonShockwaveParticle(level, x, y, z, radius, lifetime, variant, true, this.sprites);
        }
    }
}
