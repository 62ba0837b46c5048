package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for the game's EntityRenderer: copies an entity into a render state at extract time
 * (position and turn interpolated by the partial tick), then submits the frame from the state
 * alone. The base submit draws nothing (the stand-in has no name tags or shadows).
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A fresh state filled from the entity. */
    public S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    public void extractRenderState(T entity, S state, float partialTick) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTick, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTick, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.eyeHeight = entity.getEyeHeight();
        state.shadowRadius = shadowRadius;
        // The stub LevelRenderer gives only dark or full-bright. The game packs the block and sky
        // light at the entity's position, and uses block light 15 for a burning entity.
        state.lightCoords = LevelRenderer.getLightCoords(entity.level(), entity.blockPosition());
        if (state instanceof LivingEntityRenderState living && entity instanceof LivingEntity livingEntity) {
            living.bodyRot = rotLerp(partialTick, livingEntity.yBodyRotO, livingEntity.yBodyRot);
            // The difference is not wrapped here, so a head at 170 and a body at -170 give 340.
            // The game wraps this to -20.
            living.yRot = rotLerp(partialTick, livingEntity.yHeadRotO, livingEntity.yHeadRot) - living.bodyRot;
            living.xRot = Mth.lerp(partialTick, livingEntity.xRotO, livingEntity.getXRot());
            living.deathTime = livingEntity.deathTime > 0 ? livingEntity.deathTime + partialTick : 0.0F;
            living.walkAnimationSpeed = livingEntity.walkAnimationSpeed;
        }
    }

    private static float rotLerp(float partialTick, float from, float to) {
        return from + partialTick * Mth.wrapDegrees(to - from);
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
    }

    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return entity.shouldRenderAtSqrDistance(entity.distanceToSqr(cameraX, cameraY, cameraZ))
                && frustum.isVisible(entity.getBoundingBox());
    }
}
