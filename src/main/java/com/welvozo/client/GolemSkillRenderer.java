/*
 * Draws a golem skill entity as three crossed-plane crystal spikes. The render method reads the
 * rise and scale, turns to the yaw, and translates so the cluster slides up as rise grows. It then
 * calls drawCrystal three times, and each call pushes its own pose, leans and emits three planes
 * through vertex. Nothing is drawn while rise is zero or below. Every push is matched by a pop, so
 * the caller's stack is left as it was.
 */
package com.welvozo.client;

import com.welvozo.entity.GolemSkillEntity;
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

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders the {@link GolemSkillEntity} family as a rising crystal cluster: one main spike and
 * two smaller satellite spikes, scaled by {@link GolemSkillEntity#getScale()} and turned to the
 * entity's yaw.
 */
public class GolemSkillRenderer extends EntityRenderer<GolemSkillEntity> {

    private static final ResourceLocation CRYSTAL =
            new ResourceLocation("aether_dragon", "textures/entity/golem_skill/golem_crystal.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    public GolemSkillRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(GolemSkillEntity entity, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        float rise = entity.getRise(pt);
        // A rise of zero or below skips every push and pop and only calls the base renderer.
        if (rise > 0f) {
            float s = entity.getScale();
            VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(CRYSTAL));
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_146908_())); // turn to the entity's yaw
            // At rise 0 the cluster sits 3·s below the origin, which is exactly the main spike's
            // height, so its tip just touches the origin; at rise 1 the base reaches the origin.
            poseStack.m_85837_(0f, (rise - 1f) * 3f * s, 0f); // slides up out of the ground
            // The remainders 0 to 6 give tilts of -6, -4, -2, 0, 2, 4 or 6 degrees for a
            // non-negative value.
            float lean = (entity.m_19879_() % 7) * 2f - 6f; // ~-6..6° tilt, varied per entity
            drawCrystal(poseStack, buffer, 0f, 0f, lean, 0.5f * s, 3f * s);
            // two smaller satellite spikes offset outward
            drawCrystal(poseStack, buffer, 0.35f * s, 0.1f * s, 28f, 0.3f * s, 1.6f * s);
            poseStack.m_85836_();
            // The extra 140° turn swings the second satellite around to another side of the main
            // spike; the pop that follows undoes only this turn.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(140f));
            drawCrystal(poseStack, buffer, 0.35f * s, -0.1f * s, 24f, 0.26f * s, 1.3f * s);
            poseStack.m_85849_();
            poseStack.m_85849_();
        }
        super.m_7392_(entity, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(GolemSkillEntity entity) {
        // Returns the same texture the render type binds in the render method.
        return CRYSTAL;
    }

    @Override
    public boolean m_5523_(GolemSkillEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Answers true for every frustum and camera position, so the cluster is drawn whatever the
        // entity's bounding box is.
        return true;
    }

    private static void drawCrystal(PoseStack poseStack, VertexConsumer buffer,
                                    float xOffset, float zOffset, float leanDegrees,
                                    float radius, float height) {
        poseStack.m_85836_();
        poseStack.m_85837_(xOffset, 0f, zOffset);
        // The lean is applied after the offset, so each spike tilts about its own base rather than
        // about the entity's origin.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-leanDegrees)); // lean around Z
        for (int i = 0; i < 3; i++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(60f * i)); // 3 planes, 60° apart
            Matrix4f m = poseStack.m_85850_().m_252922_();
            Matrix3f n = poseStack.m_85850_().m_252943_();
            // vertex always writes z = 0, so each plane is built in x-y and only the 60° rotation
            // spreads the planes apart.
            vertex(buffer, m, n, -radius, 0f, 0f, 1f);
            vertex(buffer, m, n, radius, 0f, 1f, 1f);
            vertex(buffer, m, n, radius, height, 1f, 0f);
            vertex(buffer, m, n, -radius, height, 0f, 0f);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer buffer, Matrix4f m, Matrix3f n,
                               float x, float y, float u, float v) {
        // Colour is opaque white, so the crystal texture is drawn unchanged at full brightness.
        buffer.m_252986_(m, x, y, 0f)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0f, 1f, 0f)
                .m_5752_();
    }
}
