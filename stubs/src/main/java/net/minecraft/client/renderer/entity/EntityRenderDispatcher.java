package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Stand-in for the game's EntityRenderDispatcher: the renderer of each entity type (made from the
 * providers registered for them) and the camera; it extracts an entity and submits its state
 * with the pose moved to the entity's place relative to the camera.
 */
public class EntityRenderDispatcher {
    public final Camera camera = new Camera();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new LinkedHashMap<>();

    /** Makes every registered renderer anew, as a resource reload does. */
    public void createRenderers(Map<EntityType<?>, EntityRendererProvider<?>> providers, EntityModelSet modelSet) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, modelSet);
        renderers.clear();
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) renderers.get(entity.getType());
    }

    public Map<EntityType<?>, EntityRenderer<?, ?>> renderers() {
        return Collections.unmodifiableMap(renderers);
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> boolean shouldRender(T entity, Frustum frustum) {
        EntityRenderer<T, ?> renderer = (EntityRenderer<T, ?>) getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camera.position().x, camera.position().y, camera.position().z);
    }

    /** The entity's render state for this frame. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderState extractEntity(T entity, float partialTick) {
        EntityRenderer<T, ?> renderer = (EntityRenderer<T, ?>) getRenderer(entity);
        if (renderer == null) {
            throw new IllegalArgumentException("No renderer registered for " + entity.getType());
        }
        return renderer.createRenderState(entity, partialTick);
    }

    /** Submits a state through its type's renderer, translated to the entity's position relative to the camera. */
    @SuppressWarnings("unchecked")
    public <S extends EntityRenderState> void submit(S state, CameraRenderState cameraState, PoseStack poseStack,
            SubmitNodeCollector collector) {
        EntityRenderer<?, S> renderer = (EntityRenderer<?, S>) renderers.get(state.entityType);
        if (renderer == null) {
            throw new IllegalArgumentException("No renderer registered for " + state.entityType);
        }
        poseStack.pushPose();
        // No render offset is added, unlike the game, which also shifts by the renderer's offset
        // for the state.
        poseStack.translate(state.x - cameraState.pos.x, state.y - cameraState.pos.y, state.z - cameraState.pos.z);
        renderer.submit(state, poseStack, collector, cameraState);
        poseStack.popPose();
    }
}
