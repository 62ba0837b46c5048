/*
 * Draws three looks for a ShulkerSkillEntity, chosen by getKind(): kind 2 is a pair of crossed,
 * spinning blade quads oriented by the entity's interpolated yaw and pitch; kind 3 is three tilted
 * vine strands around the entity that rise with getVineHeight; any other kind is a pulsing,
 * camera-facing orb. Every shape is built from flat quads that go through quad and vertex, with
 * positions taken from the current pose matrices. The animation is driven by the age-based time t,
 * so motion stays smooth between ticks.
 */
package com.welvozo.client;

import com.welvozo.entity.ShulkerSkillEntity;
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
 * 末影控爪渲染器。
 * <ul>
 *   <li>kind 2：两片交叉旋转的能量刃；</li>
 *   <li>kind 3：缠绕目标的藤蔓，藤蔓高度随 getVineHeight 增长；</li>
 *   <li>其他：面向相机旋转的能量球。</li>
 * </ul>
 */
public class ShulkerSkillRenderer extends EntityRenderer<ShulkerSkillEntity> {
    private static final ResourceLocation ORB   = new ResourceLocation("aether_dragon", "textures/entity/shulker_skill/shulker_orb.png");
    private static final ResourceLocation SHARD = new ResourceLocation("aether_dragon", "textures/entity/shulker_skill/shulker_shard.png");
    private static final ResourceLocation VINE  = new ResourceLocation("aether_dragon", "textures/entity/shulker_skill/shulker_vine.png");

    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Height of each vine quad; the pose is shifted down by VINE_LENGTH minus the current vine
     * height, so the top edge sits at that height and the strand looks like it grows upward.
     */
    private static final float VINE_LENGTH = 3.0F;

    public ShulkerSkillRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(ShulkerSkillEntity e, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffer, int packedLight) {
        // Ticks lived plus the partial tick. Every spin, sway and pulse below reads this value, so
        // they advance smoothly between ticks.
        float t = e.f_19797_ + partialTicks;
        switch (e.getKind()) {
            case 2 -> {
                pose.m_85836_();
                // The yaw and pitch are interpolated from their previous values by partialTicks.
                // The extra 90 degrees on X tilts the blades, which are drawn in the local XY
                // plane, so that at zero pitch their long y side lies flat instead of standing
                // upright.
                pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, e.f_19859_, e.m_146908_())));
                pose.m_252781_(Axis.f_252529_.m_252977_(-Mth.m_14179_(partialTicks, e.f_19860_, e.m_146909_()) + 90.0F));
                // Spins 30 degrees per tick about the blades' own axis; at t = 6 that is 180
                // degrees.
                pose.m_252781_(Axis.f_252436_.m_252977_(t * 30.0F));
                VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(SHARD));
                // The second blade is turned 90 degrees from the first, which forms a cross. The
                // inner save/restore pair keeps that turn from carrying over to the next blade.
                for (int blade = 0; blade < 2; blade++) {
                    pose.m_85836_();
                    pose.m_252781_(Axis.f_252436_.m_252977_(blade * 90.0F));
                    // Each blade is 0.7 wide and 1.4 long. It uses the incoming packedLight, so
                    // unlike the vines and the orb it is shaded by world light.
                    quad(vc, pose, -0.35F, 0.35F, -0.7F, 0.7F, packedLight, 1.0F);
                    pose.m_85849_();
                }
                pose.m_85849_();
            }
            case 3 -> {
                float h = e.getVineHeight(partialTicks);
                if (h > 0.0F) {
                    VertexConsumer vc = buffer.m_6299_(RenderType.m_110458_(VINE));
                    for (int strand = 0; strand < 3; strand++) {
                        pose.m_85836_();
                        // The entity id times 29 gives each instance its own starting angle, and
                        // the 120-degree steps spread the three strands evenly around the centre.
                        pose.m_252781_(Axis.f_252436_.m_252977_(e.m_19879_() * 29.0F + strand * 120.0F));
                        pose.m_85837_(0.45, 0.0, 0.0);
                        // The sine keeps the tilt between -20 and -4 degrees. The strand * 2 phase
                        // offset keeps the three strands from swaying in step.
                        pose.m_252781_(Axis.f_252403_.m_252977_(-12.0F + Mth.m_14031_(t * 0.25F + strand * 2.0F) * 8.0F));
                        // This shift is made in the tilted frame. For example, h = 1.2 places the
                        // quad from -1.8 up to 1.2 along the strand.
                        pose.m_85837_(0.0, h - VINE_LENGTH, 0.0);
                        quad(vc, pose, -0.5F, 0.5F, 0.0F, VINE_LENGTH, FULL_BRIGHT, 1.0F);
                        // A second copy of the strand, turned 90 degrees about its own axis, makes
                        // it look full from any side.
                        pose.m_252781_(Axis.f_252436_.m_252977_(90.0F));
                        quad(vc, pose, -0.5F, 0.5F, 0.0F, VINE_LENGTH, FULL_BRIGHT, 1.0F);
                        pose.m_85849_();
                    }
                }
            }
            default -> {
                // The half-size pulses between 0.27 and 0.37.
                float size = 0.32F + 0.05F * Mth.m_14031_(t * 0.7F);
                pose.m_85836_();
                pose.m_252781_(this.f_114476_.m_253208_()); // 面向相机
                // The spin comes after the camera rotation, so the orb turns within the
                // screen-facing plane at 15 degrees per tick.
                pose.m_252781_(Axis.f_252403_.m_252977_(t * 15.0F));
                VertexConsumer vc = buffer.m_6299_(RenderType.m_234338_(ORB));
                quad(vc, pose, -size, size, -size, size, FULL_BRIGHT, 1.0F);
                pose.m_85849_();
            }
        }
        // The base renderer runs after the effect has been drawn.
        super.m_7392_(e, yaw, partialTicks, pose, buffer, packedLight);
    }

    /* ===================== 绘制 ===================== */

    /** 在本地 z=0 平面画一个 x∈[x0,x1]、y∈[y0,y1] 的四边形。 */
    private static void quad(VertexConsumer vc, PoseStack pose, float x0, float x1,
                             float y0, float y1, int light, float alpha) {
        Matrix4f mat = pose.m_85850_().m_252922_();
        Matrix3f nrm = pose.m_85850_().m_252943_();
        // The y0 edge gets v = 1 and the y1 edge gets v = 0, so the top row of the texture lands
        // on the high-y edge.
        vertex(vc, mat, nrm, x0, y0, 0.0F, 1.0F, light, alpha);
        vertex(vc, mat, nrm, x1, y0, 1.0F, 1.0F, light, alpha);
        vertex(vc, mat, nrm, x1, y1, 1.0F, 0.0F, light, alpha);
        vertex(vc, mat, nrm, x0, y1, 0.0F, 0.0F, light, alpha);
    }

    private static void vertex(VertexConsumer vc, Matrix4f mat, Matrix3f nrm,
                               float x, float y, float u, float v, int light, float alpha) {
        // Every vertex gets white colour, the default overlay and a local +Y normal transformed by
        // nrm; only position, UV, light and alpha change.
        vc.m_252986_(mat, x, y, 0.0F)
                .m_85950_(1.0F, 1.0F, 1.0F, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(nrm, 0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /* ===================== 杂项 ===================== */

    @Override
    public boolean m_5523_(ShulkerSkillEntity e, Frustum f, double x, double y, double z) {
        // The renderer reports the entity as visible in every frustum, so these effects are never
        // culled.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(ShulkerSkillEntity e) {
        // ORB is returned for every kind, even though the blade and vine branches bind their own
        // textures directly.
        return ORB;
    }
}
