/*
 * Draws each crab skill entity as hand-built quads instead of a model. The render method switches
 * on getKind and hands off to one of four private builders. Each builder pushes and pops its own
 * poses, so the caller's stack ends as it began. All builders emit through the shared vertex
 * helper, which writes white colour, no overlay, the FULL_BRIGHT light and an upward normal.
 * Animation is driven by a time value made of ticks plus the partial tick. The geyser, wave and
 * salt builders also read a growth value from the entity and draw nothing while that value is zero
 * or below.
 */
package com.welvozo.client;

import com.welvozo.entity.CrabSkillEntity;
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
 * Renders the {@link CrabSkillEntity} family as immediate-mode quads, chosen by the entity's kind:
 *
 * <ul>
 *   <li>kind 2 — tapered, scrolling water column that grows with the geyser height.</li>
 *   <li>kind 3 — curved water wall turned to the entity's yaw.</li>
 *   <li>kind 4 — salt spike rising out of the ground.</li>
 *   <li>anything else — camera-facing wobbling bubble.</li>
 * </ul>
 */
public class CrabSkillRenderer extends EntityRenderer<CrabSkillEntity> {

    private static final ResourceLocation BUBBLE =
            new ResourceLocation("aether_dragon", "textures/entity/crab_skill/crab_bubble.png");
    private static final ResourceLocation WATER =
            new ResourceLocation("aether_dragon", "textures/entity/crab_skill/crab_water.png");
    private static final ResourceLocation WAVE =
            new ResourceLocation("aether_dragon", "textures/entity/crab_skill/crab_wave.png");
    private static final ResourceLocation SALT =
            new ResourceLocation("aether_dragon", "textures/entity/crab_skill/crab_salt.png");

    /**
     * Packs the maximum level 15 into both halves of a packed light value (0xF0 for block light,
     * 0xF0 << 16 for sky light). The quads therefore ignore the light argument passed to the
     * render method.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    /**
     * Number of columns in the wave strip. Each column adds two quads, so 12 columns give 24 quads
     * across the 9-block width, each column 0.75 wide.
     */
    private static final int WAVE_SEGMENTS = 12;

    public CrabSkillRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
    }

    @Override
    public void m_7392_(CrabSkillEntity entity, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // Adding the partial tick to the tick counter gives a time that advances smoothly between
        // ticks; for example, tick 10 at pt 0.5 gives 10.5.
        float time = entity.f_19797_ + pt;
        switch (entity.getKind()) {
            case 2  -> renderGeyser(entity, pt, time, poseStack, buffers);
            case 3  -> renderWave(entity, pt, time, poseStack, buffers);
            case 4  -> renderSalt(entity, pt, poseStack, buffers);
            default -> renderBubble(time, poseStack, buffers);
        }
        // The base renderer still receives the original light value, which none of the quads above
        // use.
        super.m_7392_(entity, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(CrabSkillEntity entity) {
        // This texture is returned for every kind, even though the geyser, wave and salt builders
        // take their own textures straight from their render types.
        return BUBBLE;
    }

    @Override
    public boolean m_5523_(CrabSkillEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Answers true for every frustum and camera position, so the effects are drawn whatever
        // the entity's bounding box is.
        return true;
    }

    // ---- kinds ----

    private void renderBubble(float time, PoseStack poseStack, MultiBufferSource buffers) {
        float radius = 0.45f + 0.04f * Mth.m_14031_(time * 0.5f); // gentle wobble
        // Dividing by 4 makes the bubble reach full size 4 ticks after birth; at time 2 it is half
        // size.
        float in = Mth.m_14036_(time / 4.0f, 0f, 1f);             // quick grow-in from birth
        radius *= in;
        // Only the horizontal extents are multiplied by lean, so the bubble stretches sideways by
        // up to 6% while its height keeps the radius.
        float lean = 1f + 0.06f * Mth.m_14031_(time * 0.8f);
        poseStack.m_85836_();
        poseStack.m_252781_(f_114476_.m_253208_()); // face the camera
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_234338_(BUBBLE));
        // The matrices are read after the camera rotation, so the quad below lies in the rotated
        // plane.
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        // Corners run bottom-left, bottom-right, top-right, top-left. V is 1 at the bottom so the
        // texture stands upright, and alpha is a fixed 0.75.
        vertex(buffer, m, n, -radius * lean, -radius, 0f, 0f, 1f, 0.75f);
        vertex(buffer, m, n, radius * lean, -radius, 0f, 1f, 1f, 0.75f);
        vertex(buffer, m, n, radius * lean, radius, 0f, 1f, 0f, 0.75f);
        vertex(buffer, m, n, -radius * lean, radius, 0f, 0f, 0f, 0.75f);
        poseStack.m_85849_();
    }

    private void renderGeyser(CrabSkillEntity entity, float pt, float time, PoseStack poseStack, MultiBufferSource buffers) {
        float height = entity.getGeyserHeight(pt);
        // Returning before any push leaves the pose stack untouched when there is nothing to draw.
        if (height <= 0f) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_234338_(WATER));
        // Two nested rings of four rotated quads (45° apart) scroll the WATER texture upward for a
        // churning column, tapering slightly at the top.
        float scroll = -time * 0.12f;
        // The outer ring is wider and fainter (alpha 0.45) and the inner ring narrower and more
        // opaque (0.8); both arrays must stay the same length.
        float[] radii = new float[] { 1.4f, 0.9f };
        float[] alphas = new float[] { 0.45f, 0.8f };
        for (int layer = 0; layer < radii.length; layer++) {
            // Halving gives the half-width of each quad: the outer quads span 1.4 at the base and
            // 1.12 at the top after the 0.8 taper.
            float r = radii[layer] * 0.5f;
            for (int i = 0; i < 4; i++) {
                poseStack.m_85836_();
                // On top of the 45° spacing, the whole ring turns 6° per tick, one full turn every
                // 60 ticks.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(45f * i + time * 6f));
                Matrix4f m = poseStack.m_85850_().m_252922_();
                Matrix3f n = poseStack.m_85850_().m_252943_();
                // V spans height/2, so the texture repeats once per 2 blocks of column; a 4-block
                // geyser shows two repeats. The scroll offset, which falls with time, shifts the
                // texture along the column.
                float maxV = scroll + height / 2f;
                vertex(buffer, m, n, -r, 0f, 0f, 0f, maxV, alphas[layer]);
                vertex(buffer, m, n, r, 0f, 0f, 1f, maxV, alphas[layer]);
                vertex(buffer, m, n, r * 0.8f, height, 0f, 1f, scroll, alphas[layer]);
                vertex(buffer, m, n, -r * 0.8f, height, 0f, 0f, scroll, alphas[layer]);
                poseStack.m_85849_();
            }
        }
    }

    private void renderWave(CrabSkillEntity entity, float pt, float time, PoseStack poseStack, MultiBufferSource buffers) {
        float height = entity.getWaveHeight(pt);
        // Returning here skips both the push and the pop below.
        if (height <= 0f) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_234338_(WAVE));
        // Curved water wall turned to the entity's yaw. It is built as a strip of thin columns
        // rather than one big quad so the bend toward the ends is actually visible.
        poseStack.m_85836_();
        // The blended yaw is negated before the rotation is applied.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-Mth.m_14179_(pt, entity.f_19859_, entity.m_146908_())));
        Matrix4f m = poseStack.m_85850_().m_252922_();
        Matrix3f n = poseStack.m_85850_().m_252943_();
        float halfWidth = 4.5f;
        float scroll = time * 0.05f;
        for (int i = 0; i < WAVE_SEGMENTS; i++) {
            // For i = 0 the column runs from x = -4.5 to -3.75; the last column ends exactly at
            // 4.5.
            float x0 = -halfWidth + (2f * halfWidth) * i / WAVE_SEGMENTS;
            float x1 = -halfWidth + (2f * halfWidth) * (i + 1) / WAVE_SEGMENTS;
            // Parabolic bend: 0 at the center, curving back along z toward the ends.
            float dip0 = -x0 * x0 / (halfWidth * halfWidth) * 1.2f;
            // The ends bend back by 1.2 at x = ±4.5; at x = ±2.25 the bend is 0.3.
            float dip1 = -x1 * x1 / (halfWidth * halfWidth) * 1.2f;
            // U advances 0.25 per column, so the 12 columns span three texture widths, shifted by
            // the scroll.
            float u0 = scroll + i * 0.25f;
            float u1 = scroll + (i + 1) * 0.25f;
            // base
            vertex(buffer, m, n, x0, 0f, dip0, u0, 1f, 0.8f);
            vertex(buffer, m, n, x1, 0f, dip1, u1, 1f, 0.8f);
            // top edge, leaning forward
            vertex(buffer, m, n, x1, height, dip1 + 0.4f, u1, 0.15f, 0.8f);
            vertex(buffer, m, n, x0, height, dip0 + 0.4f, u0, 0.15f, 0.8f);
            // crest curling forward and down
            vertex(buffer, m, n, x0, height, dip0 + 0.4f, u0, 0.15f, 0.9f);
            vertex(buffer, m, n, x1, height, dip1 + 0.4f, u1, 0.15f, 0.9f);
            vertex(buffer, m, n, x1, height - 0.3f, dip1 + 1.1f, u1, 0f, 0.9f);
            vertex(buffer, m, n, x0, height - 0.3f, dip0 + 1.1f, u0, 0f, 0.9f);
        }
        poseStack.m_85849_();
    }

    private void renderSalt(CrabSkillEntity entity, float pt, PoseStack poseStack, MultiBufferSource buffers) {
        float rise = entity.getSaltRise(pt);
        if (rise <= 0f) return;
        VertexConsumer buffer = buffers.m_6299_(RenderType.m_110458_(SALT));
        // Spike of three crossed planes sliding up out of the ground, with a per-entity turn and lean.
        poseStack.m_85836_();
        // The turn is a value read from the entity multiplied by 37°, so spikes near one another
        // face different ways.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 37f));
        // At rise 0 the spike sits 2.4 below the origin, so its tip just reaches it; at rise 0.5
        // it is sunk by 1.2; at rise 1 its base sits at the origin.
        poseStack.m_85837_(0f, (rise - 1f) * 2.4f, 0f);
        // For a non-negative value, the remainders 0 to 4 give -6, -3, 0, 3 or 6 degrees.
        poseStack.m_252781_(Axis.f_252403_.m_252977_(entity.m_19879_() % 5 * 3f - 6f)); // ~-6..6° lean
        float half = 0.6f;
        float height = 2.4f;
        for (int i = 0; i < 3; i++) {
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(60f * i)); // 3 planes, 60° apart
            Matrix4f m = poseStack.m_85850_().m_252922_();
            Matrix3f n = poseStack.m_85850_().m_252943_();
            vertex(buffer, m, n, -half, 0f, 0f, 0f, 1f, 1f);
            vertex(buffer, m, n, half, 0f, 0f, 1f, 1f, 1f);
            vertex(buffer, m, n, half, height, 0f, 1f, 0f, 1f);
            vertex(buffer, m, n, -half, height, 0f, 0f, 0f, 1f);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    // ---- helpers ----

    private static void vertex(VertexConsumer buffer, Matrix4f m, Matrix3f n, float x, float y, float z,
                               float u, float v, float alpha) {
        // Colour is white with the given alpha, so the texture's own colours come through. The
        // normal is always straight up in local space before the normal matrix transforms it.
        buffer.m_252986_(m, x, y, z)
                .m_85950_(1f, 1f, 1f, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT)
                .m_252939_(n, 0f, 1f, 0f)
                .m_5752_();
    }
}
