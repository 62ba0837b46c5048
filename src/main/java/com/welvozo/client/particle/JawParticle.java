/*
 * Draws a short-lived, jaw-shaped particle: a flat piece that slides toward the spawn point and
 * then fades. The constructor fixes the size, the facing yaw, which side the piece is on and
 * whether it closes vertically or horizontally, and it leaves the particle without motion. m_5744_
 * works out the piece's corners each frame in camera-relative space, from the age-based closing
 * and fading curves, and emits them twice so the piece has two faces. BiteProvider and
 * PinchProvider differ only in the vertical flag they pass.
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

/**
 * 颌状粒子：一片双面四边形从张开位置在 3 tick 内合拢，最后 6 tick 渐隐。
 * <p>{@code vertical=true} 时颌沿竖直方向开合，{@code false} 时沿水平朝向开合；
 * {@code second} 表示另一侧的颌，开合方向取反。
 */
public class JawParticle extends TextureSheetParticle {

    /**
     * Ticks the piece takes to move from open to fully closed.
     */
    private static final float CLOSE_TICKS = 3.0F;

    /**
     * The half-width of the piece. The depth (half of size) and the open gap are both scaled from
     * it.
     */
    private final float size;
    private final float yaw;
    private final boolean second;
    private final boolean vertical;

    protected JawParticle(ClientLevel level, double x, double y, double z,
                          double size, double yaw, double half,
                          boolean vertical, SpriteSet sprites) {
        super(level, x, y, z);
        // Sizes below 0.3 are raised to 0.3; for example, 0.1 becomes 0.3.
        this.size = (float) Math.max(0.3D, size);
        // Converts degrees to radians for the cosine and sine used in m_5744_.
        this.yaw = (float) yaw * 0.017453292F;
        // half > 0.5 表示另一侧的颌。
        this.second = half > 0.5D;
        this.vertical = vertical;
        // The 12 here lines up with the render timing: the fade starts at age 6 and brings alpha
        // to zero at 6 + 6 = 12.
        this.f_107225_ = 12;
        this.f_107226_ = 0.0F;
        this.f_107219_ = false;
        // Zero motion keeps the piece fixed where it spawned.
        this.f_107215_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107217_ = 0.0D;
        this.m_108335_(sprites);
    }

    @Override
    public void m_5744_(VertexConsumer consumer, Camera camera, float partialTick) {
        Vec3 cam = camera.m_90583_();
        // Positions are the interpolated particle position minus the camera position. The corners
        // are written with plain coordinates and no matrix, so they have to be in camera-relative
        // space already.
        float px = (float) (Mth.m_14139_(partialTick, this.f_107209_, this.f_107212_) - cam.m_7096_());
        float py = (float) (Mth.m_14139_(partialTick, this.f_107210_, this.f_107213_) - cam.m_7098_());
        float pz = (float) (Mth.m_14139_(partialTick, this.f_107211_, this.f_107214_) - cam.m_7094_());

        float age = this.f_107224_ + partialTick;
        // 合拢进度，平方后先慢后快。
        float close = Mth.m_14036_(age / CLOSE_TICKS, 0.0F, 1.0F);
        close = close * close;
        // 颌间隙：张开时 size * 0.9，闭合时 -size * 0.1（略交错）。
        float prong = size * 0.5F;
        // For example, with size 1 and age 1.5, close is 0.25 and gap is 0.9 + 0.25 * (-1.0) =
        // 0.65.
        float gap = Mth.m_14179_(close, size * 0.9F, -prong * 0.2F);
        // 第 6 tick 起淡出。
        float fade = Mth.m_14036_((age - 6.0F) / 6.0F, 0.0F, 1.0F);
        // For example, age 9 gives fade 0.5 and alpha 0.75. Alpha stays 1 up to age 6 and reaches
        // 0 at age 12.
        float alpha = 1.0F - fade * fade;

        // 本地坐标系
        float forwardX = -Mth.m_14089_(this.yaw);
        // The forward direction is (-cos yaw, 0, -sin yaw); yaw 0 points along -X.
        float forwardZ = -Mth.m_14031_(this.yaw);
        float forwardY = 0.0F;
        // 开合轴：vertical 时为 +Y，否则为水平朝向
        float openX = 0.0F, openY = 1.0F, openZ = 0.0F;
        // 宽度轴：vertical 时为水平朝向，否则为 +Y
        float sideX = forwardX, sideY = forwardY, sideZ = forwardZ;
        if (!this.vertical) {
            openX = forwardX; openY = forwardY; openZ = forwardZ;
            sideX = 0.0F; sideY = 1.0F; sideZ = 0.0F;
        }
        // second 时沿开合轴反向
        if (this.second) {
            // Flipping the opening axis puts this piece on the opposite side of the centre, so the
            // two pieces close toward each other from both sides.
            openX = -openX; openY = -openY; openZ = -openZ;
        }

        // The piece spans 2 * size along the width axis, and runs along the opening axis from gap
        // to gap + prong.
        float hw = size;
        float localZ0 = gap;                  // 靠近中心的一边
        float localZ1 = gap + prong;          // 远离中心的一边

        // The outer edge takes v0 and the inner edge takes v1; the negative width side takes u0
        // and the positive side takes u1.
        float u0 = this.m_5970_();
        float u1 = this.m_5952_();
        float v0 = this.m_5951_();
        float v1 = this.m_5950_();

        int light = 0xF000F0;

        // The a corners lie on the negative width side and the r corners on the positive side.
        // Suffix 0 marks the first corner of each pair in the winding.
        float ax0 = px + openX * localZ1 - sideX * hw;
        float ay0 = py + openY * localZ1 - sideY * hw;
        float az0 = pz + openZ * localZ1 - sideZ * hw;
        float ax1 = px + openX * localZ0 - sideX * hw;
        float ay1 = py + openY * localZ0 - sideY * hw;
        float az1 = pz + openZ * localZ0 - sideZ * hw;
        float rx0 = px + openX * localZ0 + sideX * hw;
        float ry0 = py + openY * localZ0 + sideY * hw;
        float rz0 = pz + openZ * localZ0 + sideZ * hw;
        float rx1 = px + openX * localZ1 + sideX * hw;
        float ry1 = py + openY * localZ1 + sideY * hw;
        float rz1 = pz + openZ * localZ1 + sideZ * hw;

        // The tint comes from the particle's own colour fields, multiplied by the fade alpha.
        float cr = this.f_107227_;
        float cg = this.f_107228_;
        float cb = this.f_107229_;

        // 正面
        consumer.m_5483_(ax0, ay0, az0).m_7421_(u0, v0).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(ax1, ay1, az1).m_7421_(u0, v1).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(rx0, ry0, rz0).m_7421_(u1, v1).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(rx1, ry1, rz1).m_7421_(u1, v0).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        // 反面
        consumer.m_5483_(rx1, ry1, rz1).m_7421_(u1, v0).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(rx0, ry0, rz0).m_7421_(u1, v1).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(ax1, ay1, az1).m_7421_(u0, v1).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
        consumer.m_5483_(ax0, ay0, az0).m_7421_(u0, v0).m_85950_(cr, cg, cb, alpha).m_85969_(light).m_5752_();
    }

    @Override
    public boolean shouldCull() {
        // The particle is never culled.
        return false;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /** 竖直开合的颌粒子提供者。 */
    public static final class BiteProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public BiteProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double size, double yaw, double half) {
            // The three trailing doubles passed at spawn arrive as size, yaw in degrees and the
            // side selector; this provider makes the piece close along +Y.
            return new JawParticle(level, x, y, z, size, yaw, half, true, sprites);
        }
    }

    /** 水平开合的颌粒子提供者。 */
    public static final class PinchProvider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public PinchProvider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level,
                                double x, double y, double z,
                                double size, double yaw, double half) {
            // Same as BiteProvider, but the piece closes along the horizontal facing and its width
            // runs vertically.
            return new JawParticle(level, x, y, z, size, yaw, half, false, sprites);
        }
    }
}
