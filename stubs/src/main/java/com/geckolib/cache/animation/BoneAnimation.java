package com.geckolib.cache.animation;

/** Stand-in for GeckoLib's BoneAnimation: one bone's tracks in an animation. */
public record BoneAnimation(String boneName, KeyframeStack rotationKeyFrames, KeyframeStack positionKeyFrames,
        KeyframeStack scaleKeyFrames) {
}
