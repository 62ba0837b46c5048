package com.geckolib.util;

import com.geckolib.cache.model.GeoBone;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;

import net.minecraft.world.phys.Vec3;

/** Stand-in for GeckoLib's RenderUtil: pose-stack helpers for bones. */
public final class RenderUtil {
    private RenderUtil() {
    }

    /** Applies one bone's offset, then its rotation (z, y, x) and scale about its pivot, as GeckoLib does. */
    public static void prepMatrixForBone(PoseStack poseStack, GeoBone bone) {
        poseStack.translate(-bone.getPosX() / 16.0F, bone.getPosY() / 16.0F, bone.getPosZ() / 16.0F);
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
        if (bone.getRotZ() != 0.0F) {
            poseStack.mulPose(Axis.ZP.rotation(bone.getRotZ()));
        }
        if (bone.getRotY() != 0.0F) {
            poseStack.mulPose(Axis.YP.rotation(bone.getRotY()));
        }
        if (bone.getRotX() != 0.0F) {
            poseStack.mulPose(Axis.XP.rotation(bone.getRotX()));
        }
        poseStack.scale(bone.getScaleX(), bone.getScaleY(), bone.getScaleZ());
        poseStack.translate(-bone.getPivotX() / 16.0F, -bone.getPivotY() / 16.0F, -bone.getPivotZ() / 16.0F);
    }

    /** Moves the pose stack through the bone's parents and the bone itself, ending at the bone's pivot. */
    public static void transformToBone(PoseStack poseStack, GeoBone bone) {
        Deque<GeoBone> chain = new ArrayDeque<>();
        for (GeoBone current = bone; current != null; current = current.getParent()) {
            chain.addFirst(current);
        }
        for (GeoBone link : chain) {
            prepMatrixForBone(poseStack, link);
        }
        poseStack.translate(bone.getPivotX() / 16.0F, bone.getPivotY() / 16.0F, bone.getPivotZ() / 16.0F);
    }

    /** The bone pose relative to the root pose: the root's inverse times the bone pose. */
    public static Matrix4f extractPoseFromRoot(Matrix4f bonePose, Matrix4f rootPose) {
        return new Matrix4f(rootPose).invert().mul(bonePose);
    }

    /** Where the pose puts its origin, scaled on each axis. */
    public static Vec3 renderPoseToPosition(Matrix4f pose, float scaleX, float scaleY, float scaleZ) {
        return new Vec3(pose.m30() * scaleX, pose.m31() * scaleY, pose.m32() * scaleZ);
    }
}
