package com.geckolib.renderer.base;

import com.geckolib.cache.model.BakedGeoModel;
import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.state.level.CameraRenderState;

/**
 * Stand-in for GeckoLib's RenderPassInfo: one render pass of a GeckoLib renderer, with its render
 * state, baked model, pose stack, camera and the pose as it was before the renderer's own
 * transforms (at the entity's origin, relative to the camera).
 */
public class RenderPassInfo<R extends GeoRenderState> {
    private final R renderState;
    private final BakedGeoModel model;
    private final PoseStack poseStack;
    private final CameraRenderState cameraState;
    private final PoseStack.Pose preRenderPose;
    private final int packedLight;
    private final int packedOverlay;

    public RenderPassInfo(R renderState, BakedGeoModel model, PoseStack poseStack, CameraRenderState cameraState,
            int packedLight, int packedOverlay) {
        this.renderState = renderState;
        this.model = model;
        this.poseStack = poseStack;
        this.cameraState = cameraState;
        this.preRenderPose = poseStack.last().copy();
        this.packedLight = packedLight;
        this.packedOverlay = packedOverlay;
    }

    public R renderState() {
        return renderState;
    }

    public BakedGeoModel model() {
        return model;
    }

    public PoseStack poseStack() {
        return poseStack;
    }

    public CameraRenderState cameraState() {
        return cameraState;
    }

    public int packedLight() {
        return packedLight;
    }

    public int packedOverlay() {
        return packedOverlay;
    }

    /** A copy of the pose matrix from before the renderer's transforms. */
    public Matrix4f getPreRenderMatrixState() {
        return new Matrix4f(preRenderPose.pose());
    }

    /** A copy of the whole pose (matrix and normal) from before the renderer's transforms. */
    public PoseStack.Pose getPreRenderMatrixPose() {
        return preRenderPose.copy();
    }

    /**
     * Runs the task with the model posed for this frame; the bones' frame snapshots hold that pose.
     * The stand-in's models have no keyframes, so the pose is the bones' current one.
     */
    public void renderPosed(Runnable task) {
        model.updateFrameSnapshots();
        task.run();
    }
}
