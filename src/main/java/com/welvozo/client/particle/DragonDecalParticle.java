/*
 * Draws a short-lived flat sprite decal lying horizontally at the spawn height, turned by a yaw
 * and optionally mirrored. It grows briefly, then fades out. The provider reads the three values
 * after the position as size, yaw in degrees and a mirror flag rather than as velocity. The quad
 * is written twice, once in each winding, into the buffer GeometryParticle supplies.
 */
package com.welvozo.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

public class DragonDecalParticle extends GeometryParticle {

    private final float size;
    private final float yaw;
    private final boolean mirror;

    protected DragonDecalParticle(ClientLevel level, double x, double y, double z, double size, double yawDegrees, double mirror, SpriteSet sprites) {
        super(level, x, y, z);
        // Sizes below 0.5 are raised to 0.5.
        this.size = (float) Math.max(0.5D, size);
        this.yaw = (float) yawDegrees * Mth.DEG_TO_RAD;
        // The flag arrives as a double, so any value above 0.5 counts as mirrored.
        this.mirror = mirror > 0.5D;
        // Lifetime is in ticks; no gravity, physics or velocity, so the decal stays where it
        // spawned.
        this.lifetime = 15;
        this.gravity = 0.0F;
        this.hasPhysics = false;
        this.xd = 0.0D;
        this.yd = 0.0D;
        this.zd = 0.0D;
        this.pickSprite(sprites);
    }

    @Override
    public void render(VertexConsumer consumer, Camera camera, float partialTicks) {
        Vec3 camPos = camera.position();
        float x = (float) (Mth.lerp(partialTicks, xo, this.x) - camPos.x());
        float y = (float) (Mth.lerp(partialTicks, yo, this.y) - camPos.y());
        float z = (float) (Mth.lerp(partialTicks, zo, this.z) - camPos.z());

        // Normalised age from 0 to 1, smoothed by the partial tick.
        float age = Mth.clamp((this.age + partialTicks) / (float) this.lifetime, 0.0F, 1.0F);
        // The scale factor grows from 0.85 at birth to 1.05 by one third of the lifetime, then
        // holds: age 0.1 gives 0.85 + 0.2 * 0.3 = 0.91.
        float scale = this.size * (0.85F + 0.20F * Math.min(1.0F, age * 3.0F));
        float fade = Mth.clamp((age - 0.45F) / 0.55F, 0.0F, 1.0F);
        // Alpha stays at 1 until 45% of the lifetime, then falls quadratically to 0: age 0.725
        // gives fade 0.5 and alpha 0.75.
        float alpha = 1.0F - fade * fade;

        // Forward (-sin, cos) and side (-cos, -sin) are perpendicular horizontal vectors, both
        // scaled, so the quad is 2 * scale on each edge.
        float forwardX = -Mth.sin(this.yaw) * scale;
        float forwardZ = Mth.cos(this.yaw) * scale;
        float sideX = -Mth.cos(this.yaw) * scale;
        float sideZ = -Mth.sin(this.yaw) * scale;
        // Mirroring flips the side axis, which swaps the texture left to right across the forward
        // direction.
        if (this.mirror) {
            sideX = -sideX;
            sideZ = -sideZ;
        }

        float u0 = this.getU0(), u1 = this.getU1();
        float v0 = this.getV0(), v1 = this.getV1();
        // Fixed light value, so the decal ignores the world light at its position.
        int light = 0xF000F0;

        // Corners run a, b, c, d around the quad, with v across the forward axis and u across the
        // side axis.
        float ax = x - sideX + forwardX, az = z - sideZ + forwardZ;
        float bx = x - sideX - forwardX, bz = z - sideZ - forwardZ;
        float cx = x + sideX - forwardX, cz = z + sideZ - forwardZ;
        float dx = x + sideX + forwardX, dz = z + sideZ + forwardZ;

        consumer.addVertex(ax, y, az).setUv(u0, v0).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(bx, y, bz).setUv(u0, v1).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(cx, y, cz).setUv(u1, v1).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(dx, y, dz).setUv(u1, v0).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);

        // The same four vertices in reverse order give a face for the other side, so the decal
        // shows from above and below.
        consumer.addVertex(dx, y, dz).setUv(u1, v0).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(cx, y, cz).setUv(u1, v1).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(bx, y, bz).setUv(u0, v1).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
        consumer.addVertex(ax, y, az).setUv(u0, v0).setColor(this.rCol, this.gCol, this.bCol, alpha).setLight(light);
    }

    @Override
    public ParticleRenderType getGroup() {
        return RebornParticleGroup.TYPE;
    }

    public static final class SlashProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public SlashProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double size, double yaw, double mirror, RandomSource random) {
            return new DragonDecalParticle(level, x, y, z, size, yaw, mirror, this.sprites);
        }
    }
}
