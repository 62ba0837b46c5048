package com.geckolib.cache.animation;

/** Stand-in for GeckoLib's baked Animation: a named clip and its bone tracks. */
public record Animation(String name, double length, boolean loop, BoneAnimation[] boneAnimations) {
}
