/*
 * Draws SpiritSkillEntity effects. Kind 2 is two crossed, translucent sword quads that the entity
 * places at a height and fade of its own choosing. Every other kind is a camera-facing rune disc
 * that opens over its first ticks and then pulses and spins. Both paths write raw vertices through
 * vertex, always at full brightness.
 */
package com.welvozo.client;

import com.welvozo.entity.SpiritSkillEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * 灵犀技渲染器。
 * <ul>
 *   <li>kind 2：十字交叉的半透明魂剑，透明度与高度由实体提供。</li>
 *   <li>其他：面向相机旋转的光纹法阵。</li>
 * </ul>
 */
public class SpiritSkillRenderer extends EntityRenderer<SpiritSkillEntity> {
    private static final ResourceLocation RUNE  = new ResourceLocation("aether_dragon", "textures/entity/spirit_skill/spirit_rune.png");
    private static final ResourceLocation SWORD = new ResourceLocation("aether_dragon", "textures/entity/spirit_skill/spirit_sword.png");

    /**
     * Every vertex is written with this fixed light; the packedLight passed to the render method
     * is never used here.
     */
    private static final int FULL_BRIGHT = 0xF000F0;

    public SpiritSkillRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(SpiritSkillEntity e, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        // Ticks lived plus the partial tick; it drives the sword height, the disc pulse and the
        // spin.
        float t = e.f_19797_ + partialTicks;
        if (e.getKind() == 2) {
            float alpha = e.getSwordAlpha(partialTicks);
            double targetY = e.getSwordY(t);
            double renderY = Mth.m_14139_(partialTicks, e.f_19855_, e.m_20186_());
            pose.m_85836_();
            // The pose origin is the entity's interpolated render position, so moving by targetY -
            // renderY puts the sword base at the world height the entity asks for. For example,
            // targetY 65.0 and renderY 64.2 lift it 0.8.
            pose.m_85837_(0.0, targetY - renderY, 0.0);
            // Scaling the entity id by 53 degrees gives each sword its own facing.
            pose.m_252781_(Axis.f_252436_.m_252977_(e.m_19879_() * 53.0F));
            VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(SWORD));
            final float half = 0.6F;
            // Each blade is 1.2 wide and 4.8 tall, and grows upward from the shifted origin.
            final float height = 4.8F;
            for (int blade = 0; blade < 2; blade++) {
                pose.m_85836_();
                pose.m_252781_(Axis.f_252436_.m_252977_(blade * 90.0F));
                Matrix4f mat = pose.m_85850_().m_252922_();
                Matrix3f nrm = pose.m_85850_().m_252943_();
                // The base vertices use v = 1 and the top vertices use v = 0, so the texture
                // stands upright along the blade.
                vertex(vc, mat, nrm, -half, 0.0F, 0.0F, 0.0F, 1.0F, alpha);
                vertex(vc, mat, nrm,  half, 0.0F, 0.0F, 1.0F, 1.0F, alpha);
                vertex(vc, mat, nrm,  half, height, 0.0F, 1.0F, 0.0F, alpha);
                vertex(vc, mat, nrm, -half, height, 0.0F, 0.0F, 0.0F, alpha);
                pose.m_85849_();
            }
            pose.m_85849_();
        } else {
            // 法阵在前 5 tick 内由零渐开到完整大小。
            float size = 0.55F + 0.08F * Mth.m_14031_(t * 0.4F);
            // For example, at t = 2.5 open is 0.5, so size becomes 0.275 plus or minus 0.04. From
            // t = 5 onward it stays at full size.
            float open = Mth.m_14036_(t / 5.0F, 0.0F, 1.0F);
            size *= open;
            pose.m_85836_();
            pose.m_252781_(this.f_114476_.m_253208_());
            // Spins 12 degrees per tick within the camera-facing plane.
            pose.m_252781_(Axis.f_252403_.m_252977_(t * 12.0F));
            VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(RUNE));
            Matrix4f mat = pose.m_85850_().m_252922_();
            Matrix3f nrm = pose.m_85850_().m_252943_();
            vertex(vc, mat, nrm, -size, -size, 0.0F, 0.0F, 1.0F, 1.0F);
            vertex(vc, mat, nrm,  size, -size, 0.0F, 1.0F, 1.0F, 1.0F);
            vertex(vc, mat, nrm,  size,  size, 0.0F, 1.0F, 0.0F, 1.0F);
            vertex(vc, mat, nrm, -size,  size, 0.0F, 0.0F, 0.0F, 1.0F);
            pose.m_85849_();
        }
        super.m_7392_(e, yaw, partialTicks, pose, buffer, packedLight);
    }

    /**
     * The z coordinate is an argument, but every caller passes 0. Light is always FULL_BRIGHT,
     * whatever light the entity receives.
     */
    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                               float x, float y, float z, float u, float v, float alpha) {
        vc.m_252986_(mat, x, y, z)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(nrm, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    @Override
    public boolean m_5523_(SpiritSkillEntity e, Frustum f, double x, double y, double z) {
        // The entity is never frustum-culled.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(SpiritSkillEntity e) {
        // Reports the same texture the matching branch binds.
        return e.getKind() == 2 ? SWORD : RUNE;
    }
}
