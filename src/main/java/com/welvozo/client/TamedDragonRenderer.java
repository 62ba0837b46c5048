/*
 * Renders the tamed dragon with a GeckoLib model and a larger shadow. Each frame, extraction fills
 * a DragonRenderState with the base entity data, the movement-transition adjustment from
 * DragonRenderer, and the entity's current laser flag and end point. Submission then queues the
 * jaw beam from that state before the model's own render tasks.
 */
package com.welvozo.client;

import com.welvozo.entity.TamedWelvoZoEntity;
import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderType;

public final class TamedDragonRenderer extends GeoEntityRenderer<TamedWelvoZoEntity, DragonRenderState> {

    public TamedDragonRenderer(EntityRendererProvider.Context context) {
        super(context, new DragonModel<>());
        this.shadowRadius = 2F;
    }

    @Override
    public DragonRenderState createRenderState(TamedWelvoZoEntity animatable, Void relatedObject) {
        return new DragonRenderState();
    }

    @Override
    public void extractRenderState(TamedWelvoZoEntity entity, DragonRenderState renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        DragonRenderer.alignMovementTransitions(renderState);
        // Both laser fields are copied on every extraction, so the beam follows the entity's
        // current state each frame.
        renderState.beam = entity.isLaserActive();
        renderState.beamEnd = entity.getLaserEnd();
    }

    @Override
    public void submitRenderTasks(RenderPassInfo<DragonRenderState> pass,
                                  OrderedSubmitNodeCollector renderTasks,
                                  RenderType renderType) {
        // The beam is queued first, then the GeckoLib model.
        DragonRenderer.submitJawBeam(pass, renderTasks);
        super.submitRenderTasks(pass, renderTasks, renderType);
    }
}
