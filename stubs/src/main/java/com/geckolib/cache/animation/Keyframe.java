package com.geckolib.cache.animation;

/** Stand-in for GeckoLib's Keyframe: one value of a bone track at a time. */
public record Keyframe(double length, double value) {
}
