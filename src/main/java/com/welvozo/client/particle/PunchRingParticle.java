/*
 * Turns spawn arguments into a fixed radius, a yaw in radians and a horizontal velocity. Each
 * frame the render method derives growth and fade from age over lifetime and writes two vertical
 * quads with opposite windings around a camera-relative center. The provider passes its three
 * velocity values through unchanged, so spawners choose size, direction and speed through them.
 */
package com.welvozo.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Vertical ring quad that expands and fades out while drifting along its facing.
 *  Spawn velocity is reused as (radius, yaw in degrees, speed). */
public class PunchRingParticle extends TextureSheetParticle {

    private final float radius;
    private final float yaw;

    protected PunchRingParticle(
            ClientLevel level,
            double x, double y, double z,
            double xSpeed, double ySpeed, double zSpeed,
            SpriteSet sprites) {
        super(level, x, y, z);
        // Any value below 0.30, negative values included, is raised to 0.30.
        this.radius = (float)Math.max(0.30, xSpeed);
        this.yaw = (float)ySpeed * ((float)Math.PI / 180.0F);

        // 9 is the divisor for t in rendering, so growth and fade span nine ticks.
        this.f_107225_ = 9;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 0.8F;
        this.f_107219_ = false;

        // Motion points along the facing, with none vertical; e.g. yaw 0 and speed 0.5 give x 0
        // and z 0.5.
        this.f_107215_ = -Mth.m_14031_(yaw) * zSpeed;
        this.f_107216_ = 0.0;
        this.f_107217_ = Mth.m_14089_(yaw) * zSpeed;

        this.m_108335_(sprites);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        // The center is interpolated by partial tick and made camera-relative, because the
        // vertices are written in camera space.
        float cx = (float)(Mth.m_14139_(partialTick, f_107209_, f_107212_) - cam.m_7096_());
        float cy = (float)(Mth.m_14139_(partialTick, f_107210_, f_107213_) - cam.m_7098_());
        float cz = (float)(Mth.m_14139_(partialTick, f_107211_, f_107214_) - cam.m_7094_());

        // E.g. age 3 at partial tick 0 gives t = 3/9 ≈ 0.333; the clamp holds t at 1 once the
        // lifetime is reached.
        float t = Mth.m_14036_((f_107224_ + partialTick) / f_107225_, 0.0F, 1.0F);
        // Ease-out growth from 25% to 100% of the radius: at t 0.333, 1 - 0.667² ≈ 0.556, so scale
        // ≈ 0.25 + 0.556 * 0.75 ≈ 0.667.
        float ringScale = 0.25F + (1.0F - (1.0F - t) * (1.0F - t)) * 0.75F;
        float r = radius * ringScale;
        // The fade speeds up late: alpha ≈ 0.889 at t 0.333 and 0 at t 1.
        float alpha = 1.0F - t * t;

        // The half-width vector is horizontal and perpendicular to the drift direction, with
        // length r equal to the vertical half-height, so the quad is square and faces the way the
        // ring travels.
        float rx = -Mth.m_14089_(yaw) * r;
        float rz = -Mth.m_14031_(yaw) * r;

        float u0 = m_5970_();
        float u1 = m_5952_();
        float v0 = m_5951_();
        float v1 = m_5950_();
        // One fixed light value for all eight vertices, independent of the light where the ring
        // is.
        int light = 0xF000F0;

        buffer.m_5483_(cx - rx, cy + r, cz - rz).m_7421_(u0, v0).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx - rx, cy - r, cz - rz).m_7421_(u0, v1).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx + rx, cy - r, cz + rz).m_7421_(u1, v1).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx + rx, cy + r, cz + rz).m_7421_(u1, v0).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();

        // Reverse side so the ring is visible from both sides.
        buffer.m_5483_(cx + rx, cy + r, cz + rz).m_7421_(u1, v0).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx + rx, cy - r, cz + rz).m_7421_(u1, v1).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx - rx, cy - r, cz - rz).m_7421_(u0, v1).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
        buffer.m_5483_(cx - rx, cy + r, cz - rz).m_7421_(u0, v0).m_85950_(f_107227_, f_107228_, f_107229_, alpha).m_85969_(light).m_5752_();
    }

    @Override
    public boolean shouldCull() {
        return false;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;
        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double xd, double yd, double zd) {
            return new PunchRingParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
