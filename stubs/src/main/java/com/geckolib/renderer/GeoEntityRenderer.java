package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.state.AnimationPoint;
import com.geckolib.animation.state.AnimationTest;
import com.geckolib.animation.state.ControllerState;
import com.geckolib.cache.model.BakedGeoModel;
import com.geckolib.cache.model.GeoBone;
import com.geckolib.cache.model.GeoCube;
import com.geckolib.constant.DataTickets;
import com.geckolib.loading.math.MathParser;
import com.geckolib.loading.math.value.Variable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.geckolib.util.RenderUtil;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.OrderedSubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for GeckoLib's GeoEntityRenderer. Extraction puts the entity's animation manager (from
 * its instance cache, id = entity id), instance id, tick (age + partial tick) and moving flag into
 * the render state, runs every controller for that tick, and keeps one ControllerState per
 * controller. A controller that switches clips is transitioning for its transition ticks: its
 * state then carries the previous clip's point and the time since the switch (seconds), else -1.
 * Submission turns the model by the body rotation and draws the baked model's bones (none when
 * the model is empty, as it is without model files).
 */
public abstract class GeoEntityRenderer<T extends Entity & GeoAnimatable, R extends EntityRenderState & GeoRenderState>
        extends EntityRenderer<T, R> {
    private static final Variable ANIM_TIME = MathParser.getVariableFor("query.anim_time");
    private static final Variable LIFE_TIME = MathParser.getVariableFor("query.life_time");
    protected final GeoModel<T> model;
    private final Map<AnimationController<?>, Transition> transitions = new WeakHashMap<>();

    protected GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    /** The state for this animatable; GeckoLib renderers make theirs from the animatable. */
    public abstract R createRenderState(T animatable, Void relatedObject);

    @Override
    public R createRenderState() {
        throw new UnsupportedOperationException("A GeckoLib renderer makes its state through createRenderState(animatable, relatedObject)");
    }

    @Override
    public R createRenderState(T entity, float partialTick) {
        R state = createRenderState(entity, null);
        extractRenderState(entity, state, partialTick);
        return state;
    }

    @Override
    public void extractRenderState(T entity, R renderState, float partialTick) {
        super.extractRenderState(entity, renderState, partialTick);
        long instanceId = entity.getId();
        AnimatableManager<T> manager = entity.getAnimatableInstanceCache().getManagerForId(instanceId);
        double tick = entity.tickCount + partialTick;
        renderState.addGeckolibData(DataTickets.ANIMATABLE_INSTANCE_ID, instanceId);
        renderState.addGeckolibData(DataTickets.TICK, tick);
        renderState.addGeckolibData(DataTickets.IS_MOVING, isMoving(entity));
        renderState.addGeckolibData(DataTickets.ANIMATABLE_MANAGER, manager);
        List<AnimationController<T>> controllers = List.copyOf(manager.getAnimationControllers().values());
        ControllerState[] states = new ControllerState[controllers.size()];
        for (int i = 0; i < states.length; i++) {
            AnimationController<T> controller = controllers.get(i);
            AnimationPoint before = controller.getCurrentAnimationPoint();
            controller.process(new AnimationTest<>(entity, renderState, controller), tick);
            states[i] = captureState(controller, before, tick, renderState);
        }
        renderState.addGeckolibData(DataTickets.ANIMATION_CONTROLLER_STATES, states);
    }

    /** Moving as GeckoLib judges it: a living entity's walk speed of 0.15 or more, else any motion since last tick. */
    private static boolean isMoving(Entity entity) {
        if (entity instanceof LivingEntity living) {
            return Math.abs(living.walkAnimationSpeed) >= 0.15F;
        }
        double dx = entity.getX() - entity.xo;
        double dy = entity.getY() - entity.yo;
        double dz = entity.getZ() - entity.zo;
        return dx * dx + dy * dy + dz * dz > 1.0E-7D;
    }

    private ControllerState captureState(AnimationController<T> controller, AnimationPoint before, double tick, R renderState) {
        AnimationPoint point = controller.getCurrentAnimationPoint();
        int transitionTicks = controller.getTransitionTicks();
        if (before != null && point != null && transitionTicks > 0
                && !before.animation().name().equals(point.animation().name())) {
            transitions.put(controller, new Transition(before, tick));
        }
        AnimationPoint previous = null;
        double transitionTime = -1.0D;
        Transition transition = transitions.get(controller);
        if (transition != null) {
            double elapsed = tick - transition.startTick();
            if (point != null && elapsed < transitionTicks) {
                previous = transition.previous();
                transitionTime = elapsed / 20.0D;
            } else {
                transitions.remove(controller);
            }
        }
        Map<Variable, Double> queryValues = new HashMap<>();
        queryValues.put(LIFE_TIME, tick / 20.0D);
        if (point != null) {
            queryValues.put(ANIM_TIME, point.animTime());
        }
        return new ControllerState(point, previous, transitionTime, transitionTicks, false, null, renderState, queryValues);
    }

    @Override
    public void submit(R renderState, PoseStack poseStack, SubmitNodeCollector nodeCollector, CameraRenderState cameraState) {
        BakedGeoModel bakedModel = model.getBakedModel(model.getModelResource(renderState));
        RenderType renderType = model.getRenderType(renderState, model.getTextureResource(renderState));
        poseStack.pushPose();
        RenderPassInfo<R> passInfo = new RenderPassInfo<>(renderState, bakedModel, poseStack, cameraState,
                renderState.lightCoords, OverlayTexture.NO_OVERLAY);
        if (renderState instanceof LivingEntityRenderState living) {
            poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - living.bodyRot));
        }
        submitRenderTasks(passInfo, nodeCollector, renderType);
        poseStack.popPose();
        super.submit(renderState, poseStack, nodeCollector, cameraState);
    }

    /** Draws the posed model's bones as one custom geometry; an empty model submits nothing. */
    public void submitRenderTasks(RenderPassInfo<R> passInfo, OrderedSubmitNodeCollector nodeCollector, RenderType renderType) {
        List<GeoBone> bones = passInfo.model().topLevelBones();
        if (bones.isEmpty()) {
            return;
        }
        passInfo.renderPosed(() -> nodeCollector.submitCustomGeometry(passInfo.poseStack(), renderType, (pose, buffer) -> {
            PoseStack stack = new PoseStack();
            stack.last().set(pose);
            for (GeoBone bone : bones) {
                renderBone(stack, bone, buffer, passInfo.packedLight(), passInfo.packedOverlay());
            }
        }));
    }

    private static void renderBone(PoseStack poseStack, GeoBone bone, VertexConsumer buffer, int packedLight, int packedOverlay) {
        if (bone.isHidden()) {
            return;
        }
        poseStack.pushPose();
        RenderUtil.prepMatrixForBone(poseStack, bone);
        for (GeoCube cube : bone.getCubes()) {
            cube.render(poseStack.last(), buffer, packedLight, packedOverlay);
        }
        for (GeoBone child : bone.getChildBones()) {
            renderBone(poseStack, child, buffer, packedLight, packedOverlay);
        }
        poseStack.popPose();
    }

    private record Transition(AnimationPoint previous, double startTick) {
    }
}
