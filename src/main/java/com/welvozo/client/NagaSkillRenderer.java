package com.welvozo.client;

import com.welvozo.entity.NagaSkillEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Renders the {@link NagaSkillEntity} family with vanilla block geometry through
 * {@link BlockRenderDispatcher#m_110912_}:
 *
 * <ul>
 *   <li>kind 2 — a spinning, scaled-up boulder.</li>
 *   <li>anything else — a 3-block pillar that slides up out of the ground as its height grows.</li>
 * </ul>
 */
public class NagaSkillRenderer extends EntityRenderer<NagaSkillEntity> {

    private static final BlockState PILLAR_BODY = Blocks.f_152589_.m_49966_();
    private static final BlockState PILLAR_TOP = Blocks.f_152593_.m_49966_();
    private static final BlockState BOULDER = Blocks.f_152551_.m_49966_();

    private final BlockRenderDispatcher blocks;

    public NagaSkillRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        blocks = ctx.m_234597_();
    }

    @Override
    public void m_7392_(NagaSkillEntity entity, float yaw, float pt, PoseStack poseStack,
                        MultiBufferSource buffers, int light) {
        // The boulder draws every frame with no rise check, while the pillar waits for a positive
        // height.
        if (entity.getKind() == 2) {
            float spin = entity.getSpin(pt);
            poseStack.m_85836_();
            poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 41f)); // varied per entity
            poseStack.m_252781_(Axis.f_252529_.m_252977_(spin));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(spin * 0.6f));
            // Scaling happens before the -0.5 translate, so the offset is also scaled and the
            // 1.6-block cube stays centred on the entity.
            poseStack.m_85841_(1.6f, 1.6f, 1.6f);
            poseStack.m_85837_(-0.5, -0.5, -0.5); // centre the unit block on the entity
            blocks.m_110912_(BOULDER, poseStack, buffers, light, OverlayTexture.f_118083_);
            poseStack.m_85849_();
        } else {
            float rise = entity.getPillarHeight(pt);
            if (rise > 0f) {
                poseStack.m_85836_();
                poseStack.m_252781_(Axis.f_252436_.m_252977_(entity.m_19879_() * 23f));
                // starts 3 blocks below the entity and slides up as it grows
                poseStack.m_85837_(0.0, 3.0f * rise - 3.0f, 0.0);
                poseStack.m_85841_(1.2f, 1.0f, 1.2f); // slightly wider than a block
                for (int i = 0; i < 3; i++) {
                    poseStack.m_85836_();
                    // The -0.5 shift centres each block on the entity horizontally, with i
                    // stacking the blocks upward.
                    poseStack.m_85837_(-0.5, i, -0.5);
                    // Only the top block, where i is 2, uses the top state; the lower two use the
                    // body state.
                    BlockState state = (i == 2) ? PILLAR_TOP : PILLAR_BODY;
                    blocks.m_110912_(state, poseStack, buffers, light, OverlayTexture.f_118083_);
                    poseStack.m_85849_();
                }
                poseStack.m_85849_();
            }
        }
        super.m_7392_(entity, yaw, pt, poseStack, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(NagaSkillEntity entity) {
        // The block geometry samples the block atlas.
        return TextureAtlas.f_118259_;
    }

    @Override
    public boolean m_5523_(NagaSkillEntity entity, Frustum frustum,
                           double camX, double camY, double camZ) {
        // Always true disables culling for the pillar, which extends 3 blocks out of the entity's
        // box.
        return true;
    }
}
