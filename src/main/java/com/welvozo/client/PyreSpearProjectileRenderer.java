/*
 * Orients the spear entity from yaw and pitch interpolated by partial tick, offsets it, then hands
 * each of two planes to quad, which reads the current pose and normal matrices and emits four
 * corners through vertex. Every pose pushed in the render method is popped before the superclass
 * call. The one texture constant serves both the buffer lookup and the texture getter.
 */
package com.welvozo.client;

import com.welvozo.entity.RebornProjectileEntity;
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

/** Renders the thrown Pyre Spear as two crossed textured quads that spin while in flight. */
public final class PyreSpearProjectileRenderer extends EntityRenderer<RebornProjectileEntity> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("aether_dragon", "textures/item/pyre_spear.png");
    /**
     * Half of each square's edge, so corners run from -0.60 to 0.60 along both quad axes.
     */
    private static final float HALF = 0.60F;
    private static final float BACK = -0.35F;

    public PyreSpearProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(RebornProjectileEntity entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffers, int light) {
        float yaw = Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_());
        float pitch = Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_());
        // Drives the spin at 24 degrees per tick; e.g. age 10 at partial tick 0.5 gives 10.5 * 24
        // = 252 degrees.
        float age = entity.f_19797_ + partialTicks;

        poseStack.m_85836_();
        // Yaw minus 90, then pitch, aim the model along the entity's facing before the offset and
        // spin are applied.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(yaw - 90.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(pitch));
        poseStack.m_85837_(BACK, 0.0, 0.0);
        // When isStuck reports true the spin is skipped, so an embedded spear holds still.
        if (!entity.isStuck()) {
            poseStack.m_252781_(Axis.f_252529_.m_252977_(age * 24.0F));
        }

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(TEXTURE));
        for (int plane = 0; plane < 2; plane++) {
            // Each plane gets its own push and pop, so its 90-degree turn and -45-degree tilt do
            // not carry into the next plane.
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252529_.m_252977_(plane * 90.0F));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-45.0F));
            quad(consumer, poseStack, -HALF, HALF, -HALF, HALF, light);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffers, light);
    }

    /**
     * Corners go min/min, max/min, max/max, min/max with v flipped, so v 0 sits at maxY.
     */
    private static void quad(VertexConsumer consumer, PoseStack poseStack, float minX, float maxX, float minY, float maxY, int light) {
        var pose = poseStack.m_85850_().m_252922_();
        var normal = poseStack.m_85850_().m_252943_();
        vertex(consumer, pose, normal, minX, minY, 0.0F, 1.0F, light);
        vertex(consumer, pose, normal, maxX, minY, 1.0F, 1.0F, light);
        vertex(consumer, pose, normal, maxX, maxY, 1.0F, 0.0F, light);
        vertex(consumer, pose, normal, minX, maxY, 0.0F, 0.0F, light);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normal, float x, float y, float u, float v, int light) {
        // White, opaque, no overlay, and a fixed (0, 1, 0) normal transformed by the normal
        // matrix, so all four corners of a quad share one normal.
        consumer.m_252986_(pose, x, y, 0.0F).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 1.0F, 0.0F).m_5752_();
    }

    @Override
    public boolean m_5523_(RebornProjectileEntity entity, Frustum frustum, double x, double y, double z) {
        // The frustum test is bypassed, so view bounds never hide the spear.
        return true;
    }

    @Override
    public ResourceLocation m_5478_(RebornProjectileEntity entity) {
        return TEXTURE;
    }
}
